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
        String serialization = "SucursalId="+gConfig.getIdTienda();

	String retVal = oHttp.HTTPPostRequest(config.getURLSyncSucursal(),serialization);

        addLog("Actualizando información de la sucursal...\n");

        JSONArray o1 = new JSONArray(retVal);

        dbh = new DBO();

        dbh.prepare("{CALL stp_updateSucursal(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

        for (int z=0;z<o1.length();z++)
        {
          dbh.bindInt(1,o1.getJSONObject(z).getInt("id_sucursal"));
          dbh.bindString(2,o1.getJSONObject(z).getString("nombre"));
          dbh.bindString(3,o1.getJSONObject(z).getString("calle"));
          dbh.bindString(4,o1.getJSONObject(z).getString("colonia"));
          dbh.bindString(5,o1.getJSONObject(z).getString("codigo_postal"));
          dbh.bindInt(6,o1.getJSONObject(z).getInt("id_estado"));
	  dbh.bindInt(7,o1.getJSONObject(z).getInt("id_municipio"));
          dbh.bindString(8,o1.getJSONObject(z).getString("telefonos"));
          dbh.bindFloat(9,Float.parseFloat(o1.getJSONObject(z).getString("tasa")));
          dbh.bindInt(10,o1.getJSONObject(z).getInt("activo"));
          dbh.bindInt(11,o1.getJSONObject(z).getInt("matriz"));
          dbh.bindString(12,o1.getJSONObject(z).getString("num_ext"));
          dbh.bindString(13,o1.getJSONObject(z).getString("num_int"));
          dbh.bindString(14,o1.getJSONObject(z).getString("mensaje_ticket"));
	  dbh.bindInt(15,o1.getJSONObject(z).getInt("cantidad_mayoreo"));

          dbh.execute();
        }
        addLog("Actualizando fecha última sincronización...\n");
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
	    txtLog.update(txtLog.getGraphics());
	}
    }
}
