/*
 * Fetches this store's branch records from a central HTTP service and writes them into the local
 * database through stored procedures, logging progress to an optional text area. The constructor
 * does all the work: it posts the store id, parses the reply as a JSON array, calls
 * stp_updateSucursal once per element, then stp_updateSync. Any exception ends the run, closes the
 * connection if one was opened, and is only reported in the log.
 */
package gardeRia.utils;

import javax.swing.JTextArea;

import org.json.JSONArray;

public class SyncSucursal
{
    private JTextArea txtLog;

    public SyncSucursal(JTextArea log)
    {
      txtLog = log;

      addLog("Iniciando proceso de actualización de datos de la sucursal...\n");
      DBO dbh = null;
      try
      {
	GeneralConfig gConfig = new GeneralConfig();
        ConnectionsConfig config = new ConnectionsConfig();
        HttpConnect oHttp = new HttpConnect();
        
        addLog("Comunicando con módulos centrales...\n");
        // The request body carries just the store id, as a single form field.
        String serialization = "SucursalId="+gConfig.getIdTienda();

	String retVal = oHttp.HTTPPostRequest(config.getURLSyncSucursal(),serialization);

        addLog("Actualizando información de la sucursal...\n");

        JSONArray jsonArray = new JSONArray(retVal);

        dbh = new DBO();

        // The call is prepared once and rebound for each element; all 15 placeholders are set on
        // every pass, so no value carries over between rows.
        dbh.prepare("{CALL stp_updateSucursal(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

        for (int i=0;i<jsonArray.length();i++)
        {
          dbh.bindInt(1,jsonArray.getJSONObject(i).getInt("id_sucursal"));
          dbh.bindString(2,jsonArray.getJSONObject(i).getString("nombre"));
          dbh.bindString(3,jsonArray.getJSONObject(i).getString("calle"));
          dbh.bindString(4,jsonArray.getJSONObject(i).getString("colonia"));
          dbh.bindString(5,jsonArray.getJSONObject(i).getString("codigo_postal"));
          dbh.bindInt(6,jsonArray.getJSONObject(i).getInt("id_estado"));
	  dbh.bindInt(7,jsonArray.getJSONObject(i).getInt("id_municipio"));
          dbh.bindString(8,jsonArray.getJSONObject(i).getString("telefonos"));
          // The "tasa" value arrives as a string and is parsed here; a non-numeric value throws
          // and skips every remaining row and the sync stamp.
          dbh.bindFloat(9,Float.parseFloat(jsonArray.getJSONObject(i).getString("tasa")));
          dbh.bindInt(10,jsonArray.getJSONObject(i).getInt("activo"));
          dbh.bindInt(11,jsonArray.getJSONObject(i).getInt("matriz"));
          dbh.bindString(12,jsonArray.getJSONObject(i).getString("num_ext"));
          dbh.bindString(13,jsonArray.getJSONObject(i).getString("num_int"));
          dbh.bindString(14,jsonArray.getJSONObject(i).getString("mensaje_ticket"));
	  dbh.bindInt(15,jsonArray.getJSONObject(i).getInt("cantidad_mayoreo"));

          dbh.execute();
        }
        addLog("Actualizando fecha última sincronización...\n");
        // This is reached only after every row succeeded; an empty array still records the sync.
        dbh.prepare("{CALL stp_updateSync(?)}");
        dbh.bindString(1,"sucursales");
        dbh.execute();

        dbh.close();

        addLog("Actualización de datos de la sucursal completa.\n\n");

      }
      catch (Exception e)
      {
        if (dbh != null)
        {
          dbh.close();
        }
        addLog("\nSe detectó un problema en la actualización de sucursal:\n"+e.getMessage()+"\n");
      }
    }

    private void addLog(String linea)
    {
	if (txtLog!=null)
	{
	    txtLog.append(linea);
	    // Repaints at once so each message shows while the caller's thread is still busy in the
	    // constructor.
	    txtLog.update(txtLog.getGraphics());
	}
    }
}
