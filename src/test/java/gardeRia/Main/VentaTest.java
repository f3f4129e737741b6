/*
 * Drives the point-of-sale screens end to end through Swing: signing in, adding products by code,
 * showing a row's image and description, searching with F1, changing a quantity with F2, deleting
 * with F6 and closing the session with F12. Each test builds or reaches a MainForm, acts on named
 * components on the event thread and checks the grid, the totals or the dialog text. Actions that
 * open a modal dialog go through lanzar, and responder then picks the answer and returns the
 * message shown. The catalogues are synchronised once before all tests, so every test reads the
 * same products and prices.
 */
package gardeRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.security.Permission;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Inicio de sesion y pantalla de venta (trabajos 1, 2, 3, 4, 5, 9 y 12) */
public class VentaTest extends Prueba {

    /**
     * Runs once for the class, before any test reads products or prices.
     */
    @BeforeClass
    public static void catalogos() {
        sincronizar();
    }

    @Test
    public void inicioDeSesion() throws Exception {
        enEdt(() -> new Login().setVisible(true));
        Login login = ventana(Login.class);
        ((JTextField) campo(login, "txtUsuario")).setText("cajero");
        // The wrong password opens a modal error, so the key goes through lanzar rather than
        // enEdt, which would block until the dialog closed.
        lanzar(() -> escribir(login, "txtPassword", "mala"));
        assertEquals("Error: Usuario o contraseña incorrectos.", responder(JOptionPane.OK_OPTION));
        assertTrue(login.isShowing());
        assertNull(ventana(MainForm.class));

        // The right password for the same user closes Login and opens MainForm without any dialog.
        enEdt(() -> escribir(login, "txtPassword", "1234"));
        MainForm venta = ventana(MainForm.class);
        assertFalse(login.isShowing());
        assertEquals(1, venta.getIdUsuario());
        assertEquals("Cajero General", venta.txtUsuario.getText());
        assertEquals("Sucursal Centro", venta.txtSucursal.getText());
        // Expects a dd/MM/yyyy HH:mm stamp, not a fixed date, so the test holds whenever it runs.
        assertTrue(texto(venta, "txtFecha").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void agregarPorCodigo() throws Exception {
        MainForm venta = venta("MART01", "DESA02", "MART01");
        assertEquals(2, grid(venta).getRowCount());
        assertEquals("2", grid(venta).getValueAt(0, 0).toString());
        assertEquals("3", texto(venta, "txtArticulos"));
        // MART01 is 150.00 and DESA02 is 52.20, as the later tests show, so 2 × 150.00 + 52.20 =
        // 352.20. Scanning MART01 again adds to its row instead of making a third one.
        assertEquals("352.20", venta.txtTotal.getText());

        lanzar(() -> escribir(venta, "txtCodigo", "NOEXISTE"));
        assertEquals("Error: Producto no encontrato en el catálogo.", responder(JOptionPane.OK_OPTION));
        // The unknown code leaves the grid unchanged.
        assertEquals(2, grid(venta).getRowCount());
    }

    @Test
    public void imagenYDescripcionDelRenglon() throws Exception {
        MainForm venta = venta("MART01", "DESA02");
        JTable tabla = campo(venta, "tblRowList");
        JLabel imagen = campo(venta, "prodImg");

        enEdt(() -> tabla.setRowSelectionInterval(0, 0));
        assertEquals("Martillo de una 16 oz", ((JTextArea) campo(venta, "txtDescripcion")).getText());
        // The mask drops the alpha byte so only the RGB of the centre pixel is compared.
        assertEquals(0x288C3C, centro(imagen) & 0xFFFFFF);

        // Sin imagen propia: la imagen por defecto de stp_configuracion
        enEdt(() -> tabla.setRowSelectionInterval(1, 1));
        assertEquals("Desarmador plano 1/4", ((JTextArea) campo(venta, "txtDescripcion")).getText());
        assertEquals(0xFFFFFF, centro(imagen) & 0xFFFFFF);
    }

    /**
     * Assumes the label's icon wraps a BufferedImage; any other image type would fail the cast.
     */
    private static int centro(JLabel imagen) {
        BufferedImage img = (BufferedImage) ((ImageIcon) imagen.getIcon()).getImage();
        return img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
    }

    @Test
    public void buscarProductoConF1() throws Exception {
        MainForm venta = entrar();
        enEdt(() -> tecla(venta, KeyEvent.VK_F1));
        BuscarProducto buscar = ventana(BuscarProducto.class);
        assertFalse(venta.isEnabled());
        JTable productos = campo(buscar, "grdProductos");
        // All five catalogue products are listed before a filter is applied.
        assertEquals(5, productos.getRowCount());

        enEdt(() -> escribir(buscar, "txtBuscar", "clavo"));
        assertEquals(1, productos.getRowCount());
        enEdt(() -> {
            productos.setRowSelectionInterval(0, 0);
            clic(buscar, "btnAceptar");
        });
        assertFalse(buscar.isShowing());
        assertTrue(venta.isEnabled());
        // The chosen product becomes the first row of an empty sale.
        assertEquals("CLAV03", grid(venta).getValueAt(0, 1));
    }

    @Test
    public void modificarCantidadConF2() throws Exception {
        MainForm venta = entrar();
        enEdt(() -> {
            escribir(venta, "txtCodigo", "DESA02");
            tecla(venta, KeyEvent.VK_F2);
        });
        ModificarCantidad modificar = ventana(ModificarCantidad.class);
        assertEquals("DESA02", texto(modificar, "txtCodigo"));
        assertEquals("1", texto(modificar, "txtCantidad"));

        // Both zero and non-numeric text are rejected, and the dialog stays open for another try.
        for (String mala : new String[]{"0", "dos"}) {
            lanzar(() -> escribir(modificar, "txtCantidad", mala));
            assertEquals("Error: La cantidad debe ser un número entero mayor que cero.", responder(JOptionPane.OK_OPTION));
            assertTrue(modificar.isShowing());
        }
        enEdt(() -> escribir(modificar, "txtCantidad", "3"));
        assertFalse(modificar.isShowing());
        assertEquals("3", grid(venta).getValueAt(0, 0).toString());
        // The quantity is replaced, not added to: 3 × 52.20 = 156.60.
        assertEquals("156.60", venta.txtTotal.getText());
    }

    @Test
    public void eliminarRenglonConF6() throws Exception {
        MainForm venta = venta("MART01", "DESA02");
        lanzar(() -> tecla(venta, KeyEvent.VK_F6));
        assertEquals("Confirmar: ¿Desea eliminar el producto seleccionado?", responder(JOptionPane.NO_OPTION));
        // Answering NO keeps both rows.
        assertEquals(2, grid(venta).getRowCount());

        lanzar(() -> tecla(venta, KeyEvent.VK_F6));
        responder(JOptionPane.YES_OPTION);
        assertEquals(1, grid(venta).getRowCount());
        assertEquals("MART01", grid(venta).getValueAt(0, 1));
        // Only MART01 is left, so the total drops to its single price.
        assertEquals("150.00", venta.txtTotal.getText());
    }

    @Test
    public void cerrarSesionConF12() throws Exception {
        MainForm venta = entrar();
        int[] salida = {-1};
        // The manager allows everything but exit, so the app cannot end the JVM running the tests.
        // It records the exit status in salida and throws.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            @Override public void checkExit(int status) {
                salida[0] = status;
                throw new SecurityException("salida");
            }
        });
        try {
            lanzar(() -> tecla(venta, KeyEvent.VK_F12));
            responder(JOptionPane.NO_OPTION);
            assertEquals(-1, salida[0]);

            // The exit is expected to throw SecurityException inside the key handler, so it is
            // caught here.
            lanzar(() -> {
                try {
                    tecla(venta, KeyEvent.VK_F12);
                } catch (SecurityException e) {
                    // System.exit detenido por la prueba
                }
            });
            assertEquals("Confirmar: ¿Desea cerrar su sesión de trabajo actual?", responder(JOptionPane.YES_OPTION));
            // Status 0 shows that confirming the logout called System.exit(0).
            assertEquals(0, salida[0]);
        } finally {
            // Restores the default so later tests can exit or change the security manager
            // normally.
            System.setSecurityManager(null);
        }
    }
}
