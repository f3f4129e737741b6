package gardeRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import gardeRia.utils.Format;

/** Reglas de precio de stp_precioProductoNew y de updateTotals (tabulador, mayoreo, oferta, IVA) */
public class PreciosTest extends Prueba {

    @BeforeClass
    public static void catalogos() {
        sincronizar();
    }

    /** precio, precio_mayoreo, cantidad_precio, oferta para la sucursal 1 */
    private static String precio(int producto, int cantidad) throws Exception {
        // Only ints are concatenated into the CALL.
        Object[] fila = consulta("CALL stp_precioProductoNew(1, " + producto + ", " + cantidad + ")").get(0);
        return fila[0] + " " + fila[1] + " " + fila[2] + " " + fila[3];
    }

    @Test
    public void reglasDelProcedimiento() throws Exception {
        // Tabulador N: el de mayor cantidad que no pasa de la pedida; sin tabulador, el precio de venta
        assertEquals("38.00 32.00 1 0", precio(3, 4));
        assertEquals("35.00 32.00 5 0", precio(3, 5));
        assertEquals("32.00 32.00 10 0", precio(3, 25));
        // Oferta vigente gana; la vencida no cuenta
        assertEquals("399.00 399.00 1 1", precio(4, 12));
        assertEquals("230.00 210.00 1 0", precio(5, 1));
    }

    private static void cantidad(MainForm venta, int renglon, int cantidad) throws Exception {
        enEdt(() -> {
            venta.updateGridRow(renglon, cantidad);
            venta.updateTotals();
        });
    }

    @Test
    public void mayoreoEnLaVenta() throws Exception {
        MainForm venta = venta("CLAV03", "DESA02");
        DefaultTableModel grid = grid(venta);
        cantidad(venta, 0, 4);
        // 38.00 × 1.16 = 44.08; this product's price gets IVA added.
        assertEquals("44.08", grid.getValueAt(0, 3));
        // 4 + 6 piezas sin oferta alcanzan la cantidad de mayoreo de la sucursal (10)
        cantidad(venta, 1, 6);
        // 32.00 × 1.16 = 37.12 and 40.00 × 1.16 = 46.40.
        assertEquals("37.12", grid.getValueAt(0, 3));
        assertEquals("46.40", grid.getValueAt(1, 3));
    }

    @Test
    public void lasPiezasEnOfertaNoCuentanParaMayoreo() throws Exception {
        MainForm venta = venta("PINT04", "CLAV03");
        DefaultTableModel grid = grid(venta);
        cantidad(venta, 0, 5);
        cantidad(venta, 1, 5);
        assertEquals("10", ((JTextField) campo(venta, "txtArticulos")).getText());
        // 10 articles, but only the 5 CLAV03 count toward wholesale, so it keeps the tier of 5:
        // 35.00 × 1.16 = 40.60.
        assertEquals("399.00", grid.getValueAt(0, 3));
        assertEquals("40.60", grid.getValueAt(1, 3));

        JTable tabla = campo(venta, "tblRowList");
        // Offer rows are drawn in blue, the rest in black.
        assertEquals(Color.BLUE, tabla.prepareRenderer(tabla.getCellRenderer(0, 0), 0, 0).getForeground());
        assertEquals(Color.BLACK, tabla.prepareRenderer(tabla.getCellRenderer(1, 0), 1, 0).getForeground());
    }

    /**
     * Model indexes in view order, which tells which columns are shown.
     */
    private static List<String> columnas(MainForm venta) throws Exception {
        JTable tabla = campo(venta, "tblRowList");
        List<String> columnas = new ArrayList<>();
        for (int i = 0; i < tabla.getColumnCount(); i++) {
            columnas.add(tabla.getColumnModel().getColumn(i).getModelIndex() + "");
        }
        return columnas;
    }

    @Test
    public void ivaIncluidoONoYDesgloseDelTotal() throws Exception {
        MainForm venta = venta("MART01", "DESA02");
        DefaultTableModel grid = grid(venta);
        // IVA incluido: el precio unitario ya lo trae y se desglosa
        assertEquals("150.00 129.31 129.31 20.69 150.00", renglon(grid, 0));
        // IVA no incluido: se suma al precio
        assertEquals("52.20 45.00 45.00 7.20 52.20", renglon(grid, 1));
        assertEquals("202.20", venta.txtTotal.getText());
        // 129.31 + 45.00 = 174.31; 20.69 + 7.20 = 27.89.
        assertEquals("174.31", ((JTextField) campo(venta, "txtSubtotal")).getText());
        assertEquals("27.89", ((JTextField) campo(venta, "txtIVA")).getText());

        // desglosa_total 0: precio con IVA y total por renglon; sin subtotal ni IVA
        assertEquals("[0, 1, 2, 3, 7]", columnas(venta).toString());
        assertFalse(((JTextField) campo(venta, "txtSubtotal")).isVisible());

        // desglosa_total 1: precio sin IVA e importe; subtotal e IVA a la vista
        actualizar("UPDATE configuracion SET desglosa_total = 1");
        try {
            // A new sale window is opened so it reads the changed setting.
            cerrarVentanas();
            MainForm desglosada = venta("MART01");
            assertEquals("[0, 1, 2, 4, 5]", columnas(desglosada).toString());
            assertTrue(((JTextField) campo(desglosada, "txtSubtotal")).isVisible());
            assertTrue(((JTextField) campo(desglosada, "txtIVA")).isVisible());
        } finally {
            actualizar("UPDATE configuracion SET desglosa_total = 0");
        }
    }

    @Test
    public void importesConFormato() {
        Format format = new Format();
        // Thousands separators are dropped and 1234.567 rounds half up to 1234.57.
        assertEquals("1234.57", format.setAmount("1,234.567", 2, RoundingMode.HALF_UP).toString());
        assertEquals(-1234.5f, format.toFloat("-1,234.50"), 0);
    }

    private static String renglon(DefaultTableModel grid, int i) {
        return grid.getValueAt(i, 3) + " " + grid.getValueAt(i, 4) + " " + grid.getValueAt(i, 5) + " "
                + grid.getValueAt(i, 6) + " " + grid.getValueAt(i, 7);
    }
}
