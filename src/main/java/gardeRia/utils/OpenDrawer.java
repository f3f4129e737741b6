package gardeRia.utils;

import java.io.FileOutputStream;

/**
 * Writes the drawer pulse to the printer port named in GeneralConfig; on failure it logs and shows
 * an error dialog.
 */
public class OpenDrawer {
    // Pulso ESC/POS para abrir la gaveta conectada a la impresora de tickets
    private static final byte[] PULSO = {27, 112, 0, 25, (byte) 250};

    public void open() {
        GeneralConfig config = new GeneralConfig();
        // Append mode keeps the ticket already written to the port, so the pulse lands after it as
        // the last five bytes.
        try (FileOutputStream port = new FileOutputStream(config.getPuertoImpresora(), true)) {
            port.write(PULSO);
        } catch (Exception e) {
            System.out.println("Error al abrir la gaveta: " + e.getMessage());
            new DialogBox().Error("No se pudo abrir la gaveta: " + e.getMessage());
        }
    }
}
