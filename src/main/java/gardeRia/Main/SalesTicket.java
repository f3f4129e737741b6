/*
 * Prints the receipt for one sale when its action fires; setIdVenta must be called first, since
 * the id starts at 0. The text holds the store name and four address lines from GeneralConfig,
 * then the sale's reference and date from stp_movimiento. One line per item follows from
 * stp_detalleMovimiento, then the subtotal, tax and total. Everything is appended to the
 * configured printer port as UTF-8.
 */
package gardeRia.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;
import gardeRia.utils.Format;
import gardeRia.utils.GeneralConfig;

/**
 * Ticket de venta: se escribe como texto en el puerto de la impresora de tickets
 */
public class SalesTicket implements ActionListener {

    private int idVenta = 0;
    private Format format = new Format();

    public void setIdVenta(int idVenta) {
        this.idVenta = idVenta;
    }

    public void actionPerformed(ActionEvent evt) {
        GeneralConfig config = new GeneralConfig();
        StringBuilder ticket = new StringBuilder();
        ticket.append(config.getNombreTienda()).append("\n")
              .append(config.getDir_l1()).append("\n")
              .append(config.getDir_l2()).append("\n")
              .append(config.getDir_l3()).append("\n")
              .append(config.getDir_l4()).append("\n\n");

        // Both queries run on this one connection, which is closed after the detail lines are
        // read. fetchRow builds a new array, so venta stays usable after the second query runs.
        DBO db = new DBO();
        // Encabezado: referencia, fecha y totales
        db.prepare("{CALL stp_movimiento(?)}");
        db.bindInt(1, idVenta);
        db.execute();
        db.first();
        Object[] venta = db.fetchRow();
        ticket.append("Referencia: ").append(venta[0]).append("\n")
              .append("Fecha: ").append(venta[1]).append("\n")
              .append("----------------------------------------\n");

        // Una linea por producto: cantidad, descripcion, importe
        db.prepare("{CALL stp_detalleMovimiento(?)}");
        db.bindInt(1, idVenta);
        db.execute();
        while (db.next()) {
            Object[] row = db.fetchRow();
            // Fields of 4, 24 and 10 characters plus two spaces make 40, the width of the dashed
            // rule. Descriptions longer than 24 characters are cut off.
            ticket.append(String.format("%4s %-24.24s %10s\n", row[0], row[2], format.formatNumber(row[5])));
        }
        db.close();

        // "%-29s %10s" also gives 29 + 1 + 10 = 40 characters, so these amounts line up under the
        // item amounts. The blank lines after the total end the ticket.
        ticket.append("----------------------------------------\n")
              .append(String.format("%-29s %10s\n", "Subtotal", format.formatNumber(venta[2])))
              .append(String.format("%-29s %10s\n", "I.V.A.", format.formatNumber(venta[3])))
              .append(String.format("%-29s %10s\n\n\n", "Total", format.formatNumber(venta[4])));

        // With append set to true, the text is written after anything already in the target
        // instead of replacing it. A failure is reported on the console and in an error dialog,
        // and is not rethrown.
        try (FileOutputStream port = new FileOutputStream(config.getPuertoImpresora(), true)) {
            port.write(ticket.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("Error al imprimir el ticket: " + e.getMessage());
            new DialogBox().Error("No se pudo imprimir el ticket: " + e.getMessage());
        }
    }
}
