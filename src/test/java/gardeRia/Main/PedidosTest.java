/*
 * Drives the sale screen through the pedido cycle and checks the database rows, the ticket text
 * and the drawer pulse written to the printer file. Each test starts with empty movimientos tables
 * and builds a sale with venta(). It saves the sale with F4 through a confirm-then-notice dialog
 * pair, then lists, edits or charges it through ListarVentas, CobrarPedido or AplicarCobro.
 * Actions that open a modal dialog are queued with lanzar and answered with responder. All other
 * actions run on the Swing thread with enEdt.
 */
package gardeRia.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pedidos: guardar e imprimir (F4), listar, editar y cobrar (F8), cobrar la venta (F5) */
public class PedidosTest extends Prueba {
    /**
     * Same five bytes that OpenDrawer writes to the printer port; gavetaAbierta looks for them at
     * the end of the printer file.
     */
    private static final byte[] PULSO_GAVETA = {27, 112, 0, 25, (byte) 250};

    /**
     * JUnit 4 runs superclass class-level setup first, so this runs after Prueba.cargarBase and
     * loads the catalogs into the freshly built schema from the running central services.
     */
    @BeforeClass
    public static void catalogos() {
        sincronizar();
    }

    @Before
    public void sinPedidos() throws Exception {
        // Emptying both tables before each test is what lets every test expect its first pedido to
        // be 001-000001.
        actualizar("TRUNCATE TABLE movimientos");
        actualizar("TRUNCATE TABLE detalle_movimientos");
        // Removing the printer file lets later checks tell whether this test printed a ticket or
        // opened the drawer.
        IMPRESORA.delete();
    }

    /** F4 confirmado; devuelve el aviso con la referencia */
    private static String guardar(MainForm venta) throws Exception {
        // F4 opens a modal confirmation, so it is queued with lanzar; enEdt would block until the
        // dialog closed.
        lanzar(() -> tecla(venta, KeyEvent.VK_F4));
        assertEquals("Confirmar: Confirme para guardar venta y generar ticket", responder(JOptionPane.YES_OPTION));
        // The second dialog is the notice carrying the new reference.
        return responder(JOptionPane.OK_OPTION);
    }

    private static String ticket() throws Exception {
        return new String(Files.readAllBytes(IMPRESORA.toPath()), StandardCharsets.UTF_8);
    }

    private static boolean gavetaAbierta() throws Exception {
        byte[] puerto = Files.readAllBytes(IMPRESORA.toPath());
        // The length check keeps copyOfRange from getting a negative start on a file shorter than
        // five bytes. Only the tail is compared, because the ticket text can come before the pulse
        // in the same file.
        return puerto.length >= 5 && Arrays.equals(PULSO_GAVETA, Arrays.copyOfRange(puerto, puerto.length - 5, puerto.length));
    }

    @Test
    public void guardarPedidoEImprimirTicket() throws Exception {
        MainForm venta = venta("MART01", "DESA02", "DESA02");
        // Scanning DESA02 twice gives one line with quantity 2 rather than two lines, as the
        // detail rows below show.
        assertEquals("Aviso: La venta se guardó correctamente.\n\nNo. de Referencia = 001-000001", guardar(venta));

        assertEquals(0, grid(venta).getRowCount());
        assertEquals("0.00", venta.txtTotal.getText());
        List<Object[]> pedido = consulta("SELECT referencia, subtotal, iva, total, id_usuario, cobrado FROM movimientos");
        // Totals are sums of the detail rows: subtotal 129.31 + 90.00 = 219.31, IVA 20.69 + 14.40
        // = 35.09, total 219.31 + 35.09 = 254.40. Cobrado stays 0 until a payment is applied.
        assertEquals("[001-000001, 219.31, 35.09, 254.40, 1, 0]", Arrays.toString(pedido.get(0)));
        List<Object[]> detalle = consulta("SELECT id_producto, cantidad, precio, importe, iva, total FROM detalle_movimientos ORDER BY id_producto");
        // MART01 includes IVA, so 150.00 splits into 129.31 plus 20.69. DESA02 adds IVA to 45.00,
        // so two pieces give 2 × 45.00 = 90.00 and 2 × 7.20 = 14.40.
        assertEquals("[1, 1, 150.00, 129.31, 20.69, 150.00]", Arrays.toString(detalle.get(0)));
        assertEquals("[2, 2, 52.20, 90.00, 14.40, 104.40]", Arrays.toString(detalle.get(1)));

        String ticket = ticket();
        // Item and total lines are right-aligned in fixed-width columns, so any change to the
        // ticket layout must keep these exact spacings.
        assertTrue(ticket.startsWith("gardeRia Pruebas\nCalle Uno 1\nCol. Dos\nC.P. 33333\nTel. 44 4444 4444\n"));
        assertTrue(ticket.contains("Referencia: 001-000001\n"));
        assertTrue(ticket.contains("   1 Martillo de una 16 oz        129.31\n"));
        assertTrue(ticket.contains("   2 Desarmador plano 1/4          90.00\n"));
        assertTrue(ticket.contains("Subtotal                          219.31\n"));
        assertTrue(ticket.contains("I.V.A.                             35.09\n"));
        assertTrue(ticket.contains("Total                             254.40\n"));

        // Sin productos no se guarda nada
        lanzar(() -> tecla(venta, KeyEvent.VK_F4));
        // A dialog still appears on an empty sale and is answered Yes. hayDialogo then confirms no
        // notice or error follows, and the row count stays at one.
        responder(JOptionPane.YES_OPTION);
        assertFalse(hayDialogo());
        assertEquals(1, consulta("SELECT * FROM movimientos").size());
    }

    private static ListarVentas listar(MainForm venta, int renglon) throws Exception {
        // F8 opens ListarVentas without blocking, so enEdt is enough; a negative renglon leaves
        // the list with no selection.
        enEdt(() -> tecla(venta, KeyEvent.VK_F8));
        ListarVentas lista = ventana(ListarVentas.class);
        if (renglon >= 0) {
            enEdt(() -> ((JTable) campo(lista, "grdVentas")).setRowSelectionInterval(renglon, renglon));
        }
        return lista;
    }

    @Test
    public void listarYEditarUnPedido() throws Exception {
        MainForm venta = venta("MART01", "DESA02");
        guardar(venta);
        enEdt(() -> escribir(venta, "txtCodigo", "CLAV03"));
        guardar(venta);

        ListarVentas lista = listar(venta, -1);
        // Two pedidos were saved: MART01 plus DESA02 (150.00 + 52.20 = 202.20), then CLAV03. Row 0
        // is the first one, checked by reference, user name, total and count.
        assertEquals(2, lista.tblModel.getRowCount());
        assertArrayEquals(new Object[]{"001-000001", "Cajero General", "202.20", "2"},
                new Object[]{lista.tblModel.getValueAt(0, 0), lista.tblModel.getValueAt(0, 2),
                        lista.tblModel.getValueAt(0, 5).toString(), lista.tblModel.getValueAt(0, 6).toString()});
        lanzar(() -> clic(lista, "btnEditar"));
        // Editing with nothing selected gives this error and leaves the list open.
        assertEquals("Error: Seleccione un pedido de la lista.", responder(JOptionPane.OK_OPTION));

        // Editar el primero: vuelve a la venta como se guardo
        enEdt(() -> {
            ((JTable) campo(lista, "grdVentas")).setRowSelectionInterval(0, 0);
            clic(lista, "btnEditar");
        });
        // Editing closes the list, re-enables the sale screen and reloads both lines and the
        // 202.20 total.
        assertFalse(lista.isShowing());
        assertTrue(venta.isEnabled());
        assertEquals(2, grid(venta).getRowCount());
        assertEquals("150.00", grid(venta).getValueAt(0, 3));
        assertEquals("202.20", venta.txtTotal.getText());

        // Si no se puede guardar (cantidad fuera de rango) se avisa y se sigue editando el mismo pedido
        enEdt(() -> {
            // A quantity of 1000000000 makes the save fail while the sale keeps its lines. The
            // quantity is then set back to 1 before the real edit.
            venta.updateGridRow(0, 1000000000);
            venta.updateTotals();
        });
        lanzar(() -> tecla(venta, KeyEvent.VK_F4));
        responder(JOptionPane.YES_OPTION);
        assertTrue(responder(JOptionPane.OK_OPTION).startsWith("Error: No se pudo guardar la venta:"));
        enEdt(() -> {
            venta.updateGridRow(0, 1);
            venta.updateTotals();
        });

        // Un cambio y F4 guardan el mismo pedido
        enEdt(() -> escribir(venta, "txtCodigo", "DESA02"));
        // Scanning DESA02 again raises its quantity to 2, and saving keeps reference 001-000001
        // instead of creating a new pedido.
        assertEquals("Aviso: La venta se guardó correctamente.\n\nNo. de Referencia = 001-000001", guardar(venta));
        assertEquals(2, consulta("SELECT * FROM movimientos").size());
        assertEquals("254.40", consulta("SELECT total FROM movimientos WHERE referencia = '001-000001'").get(0)[0].toString());
        assertEquals("2", consulta("SELECT d.cantidad FROM detalle_movimientos d JOIN movimientos m USING (id_movimiento) "
                + "WHERE m.referencia = '001-000001' AND d.id_producto = 2").get(0)[0].toString());
        // Three detail rows means the edit left the first pedido with two lines rather than adding
        // new ones. The third row belongs to the CLAV03 pedido.
        assertEquals(3, consulta("SELECT * FROM detalle_movimientos").size());

        // La venta siguiente es un pedido nuevo
        enEdt(() -> escribir(venta, "txtCodigo", "MART01"));
        // 001-000002 already belongs to the CLAV03 pedido, so the next new save gets 001-000003.
        assertTrue(guardar(venta).endsWith("001-000003"));
    }

    private static void cobrar(Object ventana, String recibido) throws Exception {
        // setText fires no focus event, so each focus listener is called by hand; the change shown
        // in txtCambio depends on that.
        JTextField cobrado = campo(ventana, "txtCobrado");
        enEdt(() -> {
            cobrado.setText(recibido);
            for (FocusListener l : cobrado.getFocusListeners()) {
                l.focusLost(new FocusEvent(cobrado, FocusEvent.FOCUS_LOST));
            }
            ((JCheckBox) campo(ventana, "chkFactura")).setSelected(true);
        });
    }

    /** Un importe menor que el total no se cobra ni abre la gaveta */
    private static void noCubreElTotal(Object cobro) throws Exception {
        // Callers delete the printer file first, otherwise the last check would fail on the ticket
        // printed by the save.
        cobrar(cobro, "100");
        lanzar(() -> clic(cobro, "btnGuardar"));
        assertEquals("Error: El importe recibido no cubre el total de la venta.", responder(JOptionPane.OK_OPTION));
        // IFNULL covers an empty table. A 0 means no pedido was marked cobrado, and a missing
        // printer file means the drawer was not opened.
        assertEquals("0", consulta("SELECT IFNULL(MAX(cobrado), 0) FROM movimientos").get(0)[0].toString());
        assertFalse(IMPRESORA.exists());
    }

    @Test
    public void cobrarUnPedidoDeLaLista() throws Exception {
        MainForm venta = venta("MART01", "DESA02");
        guardar(venta);
        // Saving printed a ticket, so the file is removed before the payment is checked.
        IMPRESORA.delete();

        ListarVentas lista = listar(venta, 0);
        enEdt(() -> clic(lista, "btnCobrar"));
        CobrarPedido cobro = ventana(CobrarPedido.class);
        assertEquals("202.20", texto(cobro, "txtTotal"));
        // El boton de cerrar de la ventana no termina el programa
        enEdt(() -> cobro.dispatchEvent(new WindowEvent(cobro, WindowEvent.WINDOW_CLOSING)));
        // The window-closing event must leave the payment window open.
        assertTrue(cobro.isShowing());
        noCubreElTotal(cobro);
        cobrar(cobro, "250");
        // Change is 250 - 202.20 = 47.80.
        assertEquals("47.80", texto(cobro, "txtCambio"));

        lanzar(() -> clic(cobro, "btnGuardar"));
        assertEquals("Aviso: Pago aplicado correctamente.", responder(JOptionPane.OK_OPTION));
        assertFalse(cobro.isShowing());
        // A charged pedido leaves the pending list. Cobrado, requiere_factura (from the checkbox)
        // and the charging user's id all read 1.
        assertEquals(0, lista.tblModel.getRowCount());
        assertEquals("[1, 1, 1]", Arrays.toString(consulta("SELECT cobrado, requiere_factura, id_usuario_cobro FROM movimientos").get(0)));
        assertTrue(gavetaAbierta());
    }

    @Test
    public void cobrarLaVentaEnPantallaConF5() throws Exception {
        // Un pedido guardado, vuelto a la venta con Editar y cobrado con F5
        MainForm venta = venta("MART01");
        guardar(venta);
        ListarVentas lista = listar(venta, 0);
        enEdt(() -> clic(lista, "btnEditar"));
        // This path charges a pedido reopened with Editar. Scanning DESA02 after reopening brings
        // the total to 150.00 + 52.20 = 202.20.
        enEdt(() -> {
            escribir(venta, "txtCodigo", "DESA02");
            tecla(venta, KeyEvent.VK_F5);
        });
        AplicarCobro cobro = ventana(AplicarCobro.class);
        assertEquals("202.20", texto(cobro, "txtTotal"));
        // The file is deleted after F5 opens AplicarCobro, so it holds only what the payment
        // itself writes.
        IMPRESORA.delete();
        noCubreElTotal(cobro);
        cobrar(cobro, "250");
        assertEquals("47.80", texto(cobro, "txtCambio"));

        lanzar(() -> clic(cobro, "btnGuardar"));
        // Charging from the sale screen keeps the reopened pedido's reference and prints a ticket
        // with it, with the drawer pulse written last.
        assertTrue(responder(JOptionPane.OK_OPTION).endsWith("No. de Referencia = 001-000001"));
        assertFalse(cobro.isShowing());
        assertTrue(venta.isEnabled());
        // The saved pedido now holds the 202.20 total and is marked charged, with a factura and
        // with the charging user.
        assertEquals("[202.20, 1, 1, 1]", Arrays.toString(consulta("SELECT total, cobrado, requiere_factura, id_usuario_cobro FROM movimientos").get(0)));
        assertTrue(ticket().contains("Referencia: 001-000001\n"));
        assertTrue(gavetaAbierta());

        // La venta siguiente es un pedido nuevo
        enEdt(() -> escribir(venta, "txtCodigo", "CLAV03"));
        // After charging, the screen starts a fresh pedido, numbered 001-000002.
        assertTrue(guardar(venta).endsWith("001-000002"));
    }
}
