package gardeRia.utils;

public class SyncData {
    private String syncSucursales;
    private String syncProductos;
    private String syncPrecios;
    private String SyncUsuarios;

    public String getSyncSucursales() {
        return syncSucursales;
    }

    public void setSyncSucursales(String syncSucursales) {
        this.syncSucursales = syncSucursales;
    }

    public String getSyncProductos() {
        return syncProductos;
    }

    public void setSyncProductos(String syncProductos) {
        this.syncProductos = syncProductos;
    }

    public String getSyncPrecios() {
        return syncPrecios;
    }

    public void setSyncPrecios(String syncPrecios) {
        this.syncPrecios = syncPrecios;
    }

    public String getSyncUsuarios() {
        return SyncUsuarios;
    }

    public void setSyncUsuarios(String SyncUsuarios) {
        this.SyncUsuarios = SyncUsuarios;
    }
    
    
    public SyncData(){
        try{
            // Leer las fechas de sincronizacion desde la base de datos
            // Objeto para acceso a base de datos
            DBO db = new DBO();
            db.prepare("{CALL stp_sincronizacion()}");
            db.execute();
            
            // Leer el resultado
            db.first();
            Object[] row = db.fetchRow();

            //Cerrar conexión
            db.close();

            this.setSyncSucursales(row[0].toString());
            this.setSyncProductos(row[1].toString());
            this.setSyncPrecios(row[2].toString());
            this.setSyncUsuarios(row[3].toString());
            
        }catch(Exception e){
            System.out.println("Error al leer la configuracion para sincronizaciones: " 
                                    + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("Error al leer las fechas de sincronizacion: " + e.getMessage(), e);
        }
    }
    
}
