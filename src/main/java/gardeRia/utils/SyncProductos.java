package gardeRia.utils;

import javax.swing.JTextArea;

import org.json.JSONArray;

public class SyncProductos {
    private JTextArea txtLog;
    
    public SyncProductos(JTextArea log){
        txtLog = log;
        
        addLog("Iniciando proceso de actualización de productos...\n");
        
        DBO dbh = null;
        try {
            // Leer configuracion estandar
            new GeneralConfig();
            
            // Leer los URLs de los WebServices
            ConnectionsConfig config = new ConnectionsConfig();
            // Leer las fechas de ultima sincronizacion
            SyncData syncs = new SyncData();
            // Objeto de conexion HTTP
            HttpConnect oHttp = new HttpConnect();
            
            addLog("Comunicando con módulos centrales...\n");
            
            // Pedir los productos agregados / editados desde la ultima fecha
            String serialization = "LastSync=" + syncs.getSyncProductos();
            String retVal = oHttp.HTTPPostRequest(config.getURLSyncProductos(), serialization);
            
            addLog("Actualizando catálogo de productos...\n");
            
            // Formatear la salida
            JSONArray jsonArray = new JSONArray(retVal);
            
            // Conectar a la base de datos
            dbh = new DBO();
            
            // Solicitudes de insercion / actualizacion de los productos
            dbh.prepare("{CALL stp_updateProducto(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            for (int i=0; i < jsonArray.length(); i++) {
                dbh.bindInt(1,jsonArray.getJSONObject(i).getInt("id_producto"));
                dbh.bindString(2,jsonArray.getJSONObject(i).getString("codigo"));
                dbh.bindString(3,jsonArray.getJSONObject(i).getString("nombre"));
                dbh.bindString(4,jsonArray.getJSONObject(i).getString("descripcion"));
                dbh.bindFloat(5,Float.parseFloat(jsonArray.getJSONObject(i).getString("precio_venta")));
		dbh.bindFloat(6,Float.parseFloat(jsonArray.getJSONObject(i).getString("tasa_iva")));
		dbh.bindString(7,jsonArray.getJSONObject(i).getString("peso"));
		dbh.bindString(8,jsonArray.getJSONObject(i).getString("longitud"));
		dbh.bindString(9,jsonArray.getJSONObject(i).getString("superficie"));
		dbh.bindString(10,jsonArray.getJSONObject(i).getString("volumen"));
                dbh.bindInt(11,jsonArray.getJSONObject(i).getInt("id_unidad_medida"));
                dbh.bindInt(12,jsonArray.getJSONObject(i).getInt("tipo_producto"));
                dbh.bindInt(13,jsonArray.getJSONObject(i).getInt("iva_incluido"));
                // La imagen puede venir nula; en ese caso se envia vacia
                if (jsonArray.getJSONObject(i).get("imagen").equals(null)) {
                    dbh.bindString(14,"");
                } else {
                    dbh.bindString(14,jsonArray.getJSONObject(i).getString("imagen"));                    
                }
                
                dbh.execute();
            }
            
            addLog("Actualizando fecha última sincronización...\n");
            
            // Almacenar la fecha de ultima actualizacion
            dbh.prepare("{CALL stp_updateSync(?)}");
            dbh.bindString(1, "productos");
            dbh.execute();

            //Cerrar conexión
            dbh.close();
            
            addLog("Actualización de productos completa.\n\n");
            
        } catch(Exception e) {
            if (dbh != null) {
                dbh.close();
            }
            addLog("\nSe detectó un problema en la actualización de productos:\n"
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
