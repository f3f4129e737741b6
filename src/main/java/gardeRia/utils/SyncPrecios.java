package gardeRia.utils;

import javax.swing.JTextArea;

import org.json.JSONArray;

public class SyncPrecios {
    private JTextArea txtLog;
    
    
    public SyncPrecios(JTextArea log){
        txtLog = log;
        
        addLog("Iniciando proceso de actualización de precios...\n");
        
        DBO dbh = null;
        try{
            // Leer configuracion estandar
            GeneralConfig gConfig = new GeneralConfig();
            
            // Establecer conexion con el WebService de intercambio
            ConnectionsConfig config = new ConnectionsConfig();
            HttpConnect oHttp = new HttpConnect();
            
            addLog("Comunicando con módulos centrales...\n");
            
            // Pedir los precios para la sucursal
            String serialization = "SucursalId=" + gConfig.getIdTienda();
            String retVal = oHttp.HTTPPostRequest(config.getURLSyncPrecios(), serialization);
            
            addLog("Actualizando listas de precios...\n");

            // Formatear la salida
            JSONArray jsonArray = new JSONArray(retVal);

            // Conectar a la base de datos
            dbh = new DBO();
            // Todo o nada: si algo falla, los precios anteriores se conservan
            dbh.beginTransaction();

            // Limpiar precios antes de cargar nuevos precios
            dbh.prepare("{CALL stp_limpiarPrecios()}");
            dbh.execute();

            // Solicitudes de insercion / actualizacion de precios
            dbh.prepare("{CALL stp_updatePrecio(?,?,?,?,?,?,?)}");
            for (int i=0; i < jsonArray.length(); i++) {
                dbh.bindString(1,jsonArray.getJSONObject(i).getString("tipo").trim());
                dbh.bindInt(2,jsonArray.getJSONObject(i).getInt("id_sucursal"));
                dbh.bindInt(3,jsonArray.getJSONObject(i).getInt("id_producto"));
                dbh.bindFloat(4,Float.parseFloat(jsonArray.getJSONObject(i).getString("precio")));
                dbh.bindInt(5,jsonArray.getJSONObject(i).getInt("cantidad"));
                dbh.bindString(6,jsonArray.getJSONObject(i).getString("fecha_desde"));
                dbh.bindString(7,jsonArray.getJSONObject(i).getString("fecha_hasta"));
                dbh.execute(); 
            }
            
            addLog("Actualizando fecha última sincronización...\n");
            
            // Almacenar la fecha de ultima actualizacion
            dbh.prepare("{CALL stp_updateSync(?)}");
            dbh.bindString(1, "precios");
            dbh.execute();

            dbh.commit();

            //Cerrar conexión
            dbh.close();
            
            addLog("Actualización de precios completa.\n\n");
            
            
        } catch(Exception e) {
            if (dbh != null) {
                dbh.close();
            }
            addLog("\nSe detectó un problema en la actualización de precios:\n"
                                    + e.getMessage()+"\n");
        }
    }
    
    
    /**
     * Agregar linea a la bitacora del mensajero
     * @param linea String a agregar al final del textarea
     */
    private void addLog(String linea){
        if (txtLog != null) {
            txtLog.append(linea);
            txtLog.update(txtLog.getGraphics());
        }
    }
}
