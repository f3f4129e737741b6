/*
 * Checks the F11 sync window, the sync URL settings and the F3 stock lookup against the central
 * services started by Prueba. Each sync test reads the window's log right after the button click,
 * then counts rows in sucursales, productos and precios to see what arrived or survived. Failure
 * cases stop the server, or restart it on a corrupted copy of its data. Every case that stops it
 * restarts it on the normal data in a finally block, so later tests find it on port 8095.
 */
package gardeRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import centrales.ServiciosCentrales;
import gardeRia.utils.SyncPrecios;

/** Sincronizacion de catalogos y configuracion de URLs (F11), existencias (F3) */
public class SincronizacionTest extends Prueba {

    /**
     * The log is read as soon as the click returns, so the sync must finish inside the button
     * handler.
     */
    private static String sincronizarConF11(MainForm venta) throws Exception {
        enEdt(() -> tecla(venta, KeyEvent.VK_F11));
        Sincronizacion sync = ventana(Sincronizacion.class);
        enEdt(() -> clic(sync, "btnSincronizar"));
        return ((JTextArea) campo(sync, "txtLog")).getText();
    }

    private static void reiniciarCentrales() throws Exception {
        // Replaces the shared server on the same port; callers stop the old one first.
        centrales = new ServiciosCentrales(8095, "stubs/centrales/datos.json");
    }

    @Test
    public void sincronizarCatalogos() throws Exception {
        // This test never calls sincronizar(), so the catalogs arrive only through the F11 button.
        String log = sincronizarConF11(entrar());
        assertTrue(log.contains("Actualización de datos de la sucursal completa."));
        assertTrue(log.contains("Actualización de productos completa."));
        assertTrue(log.contains("Actualización de precios completa."));
        // Sucursal name and a mayoreo quantity of 10 come from the central data.
        assertEquals("[Sucursal Centro, 10]", Arrays.toString(consulta("SELECT nombre, cantidad_mayoreo FROM sucursales").get(0)));
        assertEquals(5, consulta("SELECT * FROM productos").size());
        assertEquals("", consulta("SELECT imagen FROM productos WHERE codigo = 'DESA02'").get(0)[0]);
        assertEquals(6, consulta("SELECT * FROM precios WHERE id_sucursal = 1").size());
        // Each column compares a last-sync time with one minute ago. The three synced catalogs
        // read 0 (recent), while usuarios reads 1 because F11 leaves it alone.
        assertEquals("[0, 0, 0, 1]", Arrays.toString(consulta("SELECT sucursales < NOW() - INTERVAL 1 MINUTE, "
                + "productos < NOW() - INTERVAL 1 MINUTE, precios < NOW() - INTERVAL 1 MINUTE, "
                + "usuarios < NOW() - INTERVAL 1 MINUTE FROM sincronizacion").get(0)));

        // La venta usa lo sincronizado
        cerrarVentanas();
        // A fresh login shows the synced sucursal name, and PINT04 gets its synced price of
        // 399.00.
        MainForm venta = entrar();
        assertEquals("Sucursal Centro", venta.txtSucursal.getText());
        enEdt(() -> escribir(venta, "txtCodigo", "PINT04"));
        assertEquals("399.00", grid(venta).getValueAt(0, 3));

        // La segunda vez solo llegan los productos cambiados desde la primera
        actualizar("UPDATE productos SET descripcion = 'Cambio local' WHERE codigo = 'MART01'");
        cerrarVentanas();
        // The local description survives because MART01 did not change centrally since the first
        // sync. Precios stays at 6, so repeating the sync does not duplicate rows.
        sincronizarConF11(entrar());
        assertEquals("Cambio local", consulta("SELECT descripcion FROM productos WHERE codigo = 'MART01'").get(0)[0]);
        assertEquals(6, consulta("SELECT * FROM precios").size());

        // Sin los servicios centrales: el log dice el problema y no se pierde nada
        centrales.detener();
        try {
            // With the server down, each catalog logs its own problem and the row counts stay at 5
            // and 6.
            cerrarVentanas();
            log = sincronizarConF11(entrar());
            assertTrue(log.contains("Se detectó un problema en la actualización de sucursal:"));
            assertTrue(log.contains("Se detectó un problema en la actualización de productos:"));
            assertTrue(log.contains("Se detectó un problema en la actualización de precios:"));
            assertEquals(5, consulta("SELECT * FROM productos").size());
            assertEquals(6, consulta("SELECT * FROM precios").size());
        } finally {
            reiniciarCentrales();
        }
    }

    @Test
    public void unErrorNoBorraLosPrecios() throws Exception {
        // Loads good data first, so there are six prices that the bad sync must not remove.
        sincronizar();
        // Un precio mal escrito en la lista central: se conservan los precios anteriores
        Path malos = Path.of("target/datos-malos.json");
        // Turns one price into a comma decimal; the replace only takes effect if the data file has
        // that exact spacing.
        Files.writeString(malos, Files.readString(Path.of("stubs/centrales/datos.json"))
                .replace("\"precio\": \"32.00\"", "\"precio\": \"32,00\""));
        centrales.detener();
        // The old server is stopped first because the new one takes the same port.
        centrales = new ServiciosCentrales(8095, malos.toString());
        try {
            assertTrue(sincronizarConF11(entrar()).contains("Se detectó un problema en la actualización de precios:"));
            assertEquals(6, consulta("SELECT * FROM precios").size());
        } finally {
            centrales.detener();
            reiniciarCentrales();
        }

        // general.properties ilegible: no se piden ni se borran precios como sucursal 0
        Path propiedades = Path.of("target/test-classes/resources/config/general.properties");
        // Edits the properties copy under target/test-classes, which is the copy on the test
        // classpath, and restores the original text in finally.
        String original = Files.readString(propiedades);
        // IVA=16% cannot be read as a number; the test expects the six prices to remain after a
        // sync with it.
        Files.writeString(propiedades, original.replace("IVA=16", "IVA=16%"));
        try {
            new SyncPrecios(null);
            assertEquals(6, consulta("SELECT * FROM precios").size());
        } finally {
            Files.writeString(propiedades, original);
        }
    }

    @Test
    public void configurarUrls() throws Exception {
        MainForm venta = entrar();
        enEdt(() -> tecla(venta, KeyEvent.VK_F11));
        Sincronizacion sync = ventana(Sincronizacion.class);
        enEdt(() -> clic(sync, "btnConfigurar"));
        ConfiguracionSync config = ventana(ConfiguracionSync.class);
        // The sync window stays disabled while its configuration dialog is open and is enabled
        // again on save.
        assertFalse(sync.isEnabled());
        // The defaults point at the server Prueba starts on port 8095.
        assertEquals("http://localhost:8095/sucursal", texto(config, "txtUrlSucursales"));
        assertEquals("http://localhost:8095/productos", texto(config, "txtUrlProductos"));
        assertEquals("http://localhost:8095/precios", texto(config, "txtUrlPrecios"));
        assertEquals("http://localhost:8095/existencias", texto(config, "txtUrlExistencias"));

        enEdt(() -> {
            ((JTextField) campo(config, "txtUrlPrecios")).setText("http://localhost:8095/precios2");
            clic(config, "btnGuardar");
        });
        assertFalse(config.isShowing());
        assertTrue(sync.isEnabled());
        enEdt(() -> clic(sync, "btnConfigurar"));
        ConfiguracionSync otra = ventana(ConfiguracionSync.class);
        // Reopening reads back the saved prices URL, while the other URLs keep their values.
        assertEquals("http://localhost:8095/precios2", texto(otra, "txtUrlPrecios"));
        assertEquals("http://localhost:8095/productos", texto(otra, "txtUrlProductos"));
        // Resets the stored prices URL in the configuracion table so later syncs reach the server
        // again.
        actualizar("UPDATE configuracion SET url_sync_precios = 'http://localhost:8095/precios'");
    }

    @Test
    public void existenciasConF3() throws Exception {
        sincronizar();
        MainForm venta = entrar();
        enEdt(() -> {
            escribir(venta, "txtCodigo", "DESA02");
            // Lines go in scan order, so the selected row 0 is DESA02, the product that F3 looks
            // up.
            escribir(venta, "txtCodigo", "MART01");
            ((JTable) campo(venta, "tblRowList")).setRowSelectionInterval(0, 0);
            tecla(venta, KeyEvent.VK_F3);
        });
        VerificarExistencias existencias = ventana(VerificarExistencias.class);
        assertEquals("DESA02", texto(existencias, "txtCodigo"));
        assertEquals("Desarmador plano 1/4", ((JTextArea) campo(existencias, "txtDescripcion")).getText());
        JTable sucursales = campo(existencias, "grdExistencias");
        // Three sucursales come from the central data; Sucursal Norte has 0 and the total across
        // them is 140.
        assertEquals(3, sucursales.getRowCount());
        assertEquals("Sucursal Norte", sucursales.getValueAt(1, 0));
        assertEquals("0", sucursales.getValueAt(1, 1));
        assertEquals("140", texto(existencias, "txtTotal"));
        // Escape closes the stock window and re-enables the sale screen.
        enEdt(() -> tecla(existencias, KeyEvent.VK_ESCAPE));
        assertTrue(venta.isEnabled());

        centrales.detener();
        try {
            // A failed lookup opens a modal notice, so F3 is queued with lanzar; row 0 is still
            // selected from before.
            lanzar(() -> tecla(venta, KeyEvent.VK_F3));
            assertEquals("Aviso: No se pudo obtener la existencia del producto!\nVerifique la conexión a Internet y/o al servidor.",
                    responder(JOptionPane.OK_OPTION));
        } finally {
            reiniciarCentrales();
        }
    }
}
