package gardeRia.utils;

public class Sucursal {
    private String nombre = "";
    private int cantidad_mayoreo = 0;

    public String getNombre() {
        return nombre;
    }

    public int getCantidad_mayoreo() {
        return cantidad_mayoreo;
    }

    /**
     * Leer los datos de la sucursal desde la base de datos
     * @param id Id de la sucursal
     */
    public void loadSucursal(int id) {
        DBO db = new DBO();
        db.prepare("{CALL stp_sucursal(?)}");
        db.bindInt(1, id);
        db.execute();
        if (db.first()) {
            Object[] row = db.fetchRow();
            nombre = row[0].toString();
            cantidad_mayoreo = Integer.parseInt(row[1].toString());
        }
        db.close();
    }
}
