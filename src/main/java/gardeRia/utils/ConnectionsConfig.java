package gardeRia.utils;

public class ConnectionsConfig {
    // Donde se almacenaran todas las CONFIGURACIONES de conexion para los
    // mecanismos de comunicacion con servicios internos y externos.
    // Los valores se leen de la base de datos (stp_configuracion).
    
    private String URLExistencias;
    private String URLSyncSucursal;
    private String URLSyncProductos;
    private String URLSyncPrecios;
    private String URLSyncUsuarios;
    
    
    /**
     * Helper para el URL de intercambio DE Sucursales
     * @return El URL del WebService para sincronizar las tiendas
     */
    public String getURLSyncSucursal() {
        return URLSyncSucursal;
    }

    /**
     * Cambiar el WebService de Sucursales
     * @param URLSyncSucursal String con el URL del webservice para sincronizacion de Sucursales
     */
    public void setURLSyncSucursal(String URLSyncSucursal) {
        this.URLSyncSucursal = URLSyncSucursal;
    }

    /**
     * Helper para el URL de intercambio de Productos  
     * (Incluye IVA y Unidad de Medida)
     * @return El URL del WebService para sincronizar los Productos
     */
    public String getURLSyncProductos() {
        return URLSyncProductos;
    }

    /**
     * Cambiar el WebService de Productos
     * @param URLSyncProductos String con el URL del webservice para sincronizacion de Productos
     */
    public void setURLSyncProductos(String URLSyncProductos) {
        this.URLSyncProductos = URLSyncProductos;
    }

    /**
     * Cambiar el WebServices para la consulta de Existencias
     * @param URLExistencias String con el URL del WebServices para la consulta de existencias por tienda
     */
    public void setURLExistencias(String URLExistencias) {
        this.URLExistencias = URLExistencias;
    }

    /**
     * Helper para el URL de consulta de existencias, para comprobar disponibilidad
     * de productos en cada tienda / almacen.
     */
    public String getURLExistencias() {
        return URLExistencias;
    }

    public String getURLSyncPrecios() {
        return URLSyncPrecios;
    }

    public void setURLSyncPrecios(String URLSyncPrecios) {
        this.URLSyncPrecios = URLSyncPrecios;
    }

    
    public String getURLSyncUsuarios() {
        return URLSyncUsuarios;
    }

    public void setURLSyncUsuarios(String URLSyncUsuarios) {
        this.URLSyncUsuarios = URLSyncUsuarios;
    }
    
    /**
     * Constructor de la clase
     */
    public  ConnectionsConfig(){
        
        try{
            
            // Objeto para acceso a base de datos
            DBO db = new DBO();
            db.prepare("{CALL stp_configuracion()}");
            db.execute();
            
            // Leer el resultado
            db.first();
            Object[] row = db.fetchRow();

            //Cerrar conexión
            db.close();
            
            this.setURLExistencias(row[4].toString());
            this.setURLSyncSucursal(row[5].toString());
            this.setURLSyncProductos(row[6].toString());
            this.setURLSyncPrecios(row[7].toString());
            this.setURLSyncUsuarios(row[8].toString());
            
        }catch(Exception e){
            System.out.println("Error al leer la configuracion para sincronizaciones: " 
                                    + e.getMessage());
        }
    }
    
}
