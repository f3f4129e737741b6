/*
 * Shared base for the sale-screen tests. It rebuilds the garderia_prueba database from the schema
 * script, starts a ServiciosCentrales server on port 8095 for the sync code to call, and disposes
 * every window after each test. The helpers drive Swing as a user would. enEdt runs an action on
 * the event thread and waits, lanzar queues an action that opens a modal dialog, and responder
 * answers that dialog from the test thread. Private widgets and models are reached by field name
 * through reflection, and each database call uses a fresh JDBC connection.
 */
package gardeRia.Main;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import centrales.ServiciosCentrales;
import gardeRia.utils.SyncPrecios;
import gardeRia.utils.SyncProductos;
import gardeRia.utils.SyncSucursal;

/**
 * Base de las pruebas: base de datos garderia_prueba cargada del esquema, los servicios
 * centrales (stand-in) en el puerto de las URLs iniciales, y el manejo de las ventanas
 * como lo hace el usuario.
 */
public abstract class Prueba {
    static ServiciosCentrales centrales;
    /**
     * Printer output file; tests delete it, then read it back to inspect tickets and drawer
     * pulses.
     */
    static final File IMPRESORA = new File("target/impresora-prueba.txt");

    @BeforeClass
    public static void cargarBase() throws Exception {
        // Dropping the database first means every test class starts from the schema alone, with no
        // rows left by a previous class.
        ejecutar("mariadb", "-h127.0.0.1", "-uroot", "-e",
                "DROP DATABASE IF EXISTS garderia_prueba; CREATE DATABASE garderia_prueba");
        ProcessBuilder carga = new ProcessBuilder("mariadb", "-h127.0.0.1", "-uroot", "garderia_prueba");
        // inheritIO sets all three streams, so redirectInput must come after it to feed the schema
        // script to the client's standard input.
        carga.inheritIO().redirectInput(new File("src/main/sql/garderia.sql"));
        if (carga.start().waitFor() != 0) {
            throw new IllegalStateException("No se cargó el esquema");
        }
        // Port 8095 is the one in the default sync URLs that the configuration test expects.
        centrales = new ServiciosCentrales(8095, "stubs/centrales/datos.json");
        IMPRESORA.delete();
    }

    @AfterClass
    public static void detenerCentrales() {
        centrales.detener();
    }

    @After
    public void cerrarVentanas() throws Exception {
        // Disposing every window, Login included, keeps ventana() from finding screens left over
        // from an earlier test.
        enEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    static void ejecutar(String... comando) throws Exception {
        if (new ProcessBuilder(comando).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", comando));
        }
    }

    static void sincronizar() {
        // Each Sync object gets a null argument; callers rely on construction alone to pull the
        // sucursal, products and prices from the central services.
        new SyncSucursal(null);
        new SyncProductos(null);
        new SyncPrecios(null);
    }

    private static Connection conexion() throws Exception {
        // Opens a new connection on every call; each caller closes it with try-with-resources.
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/garderia_prueba", "root", "");
    }

    static List<Object[]> consulta(String sql) throws Exception {
        List<Object[]> filas = new ArrayList<>();
        try (Connection c = conexion();
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                Object[] fila = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < fila.length; i++) {
                    // JDBC columns are 1-based, hence i + 1. Values keep their JDBC types, so
                    // callers compare them through toString.
                    fila[i] = rs.getObject(i + 1);
                }
                filas.add(fila);
            }
        }
        return filas;
    }

    static void actualizar(String sql) throws Exception {
        try (Connection c = conexion()) {
            c.createStatement().executeUpdate(sql);
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so reflection-based helpers fit in a
     * lambda.
     */
    interface Accion {
        void run() throws Exception;
    }

    /** Ejecuta en el hilo de Swing y espera */
    static void enEdt(Accion accion) throws Exception {
        // A single-element array is used because the lambda cannot assign a local variable. The
        // captured exception is rethrown on the test thread so it fails the test. invokeAndWait
        // cannot be called from the event thread, so enEdt must never be nested inside another
        // enEdt or lanzar.
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                accion.run();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Ejecuta en el hilo de Swing sin esperar (la accion abre un dialogo) */
    static void lanzar(Accion accion) {
        SwingUtilities.invokeLater(() -> {
            try {
                accion.run();
            } catch (Exception e) {
                // The wrapped failure surfaces on the event thread, not in the test; the test only
                // sees a missing or different dialog.
                throw new RuntimeException(e);
            }
        });
    }

    /** Contesta el dialogo de DialogBox / JOptionPane que esta abierto; devuelve "titulo: mensaje" */
    static String responder(int opcion) throws Exception {
        // Polls up to 200 times at 50 ms intervals, about ten seconds, for the first showing
        // dialog.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JDialog dialogo = (JDialog) w;
                    // Assumes the dialog's first content component is a JOptionPane; any other
                    // dialog would fail this cast.
                    JOptionPane pane = (JOptionPane) dialogo.getContentPane().getComponent(0);
                    String texto = dialogo.getTitle() + ": " + pane.getMessage();
                    // Setting the value on the event thread closes the option dialog with that
                    // answer, as a button press would.
                    SwingUtilities.invokeLater(() -> pane.setValue(opcion));
                    while (dialogo.isShowing()) {
                        Thread.sleep(20);
                    }
                    // Once the dialog hides, an empty enEdt waits for events already queued by the
                    // answer's handling, so the next check sees their effect.
                    enEdt(() -> {});
                    return texto;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No apareció ningún diálogo");
    }

    static boolean hayDialogo() throws Exception {
        // The pause gives an action queued just before time to open its dialog.
        Thread.sleep(300);
        enEdt(() -> {});
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object objeto, String nombre) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = objeto.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return (T) f.get(objeto);
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T ventana(Class<T> clase) {
        for (Window w : Window.getWindows()) {
            // Returns the first showing window of that class, or null when none is open.
            if (clase.isInstance(w) && w.isShowing()) {
                return (T) w;
            }
        }
        return null;
    }

    /** Tecla de funcion de la ventana (F1..F12, Esc) */
    static void tecla(JFrame ventana, int codigo) {
        // The key must be bound without modifiers on the root pane; the action receives the frame
        // as its source.
        ventana.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(codigo, 0))
                .actionPerformed(new ActionEvent(ventana, ActionEvent.ACTION_PERFORMED, ""));
    }

    static void clic(Object ventana, String boton) throws Exception {
        ((JButton) campo(ventana, boton)).doClick();
    }

    static void escribir(Object ventana, String campo, String texto) throws Exception {
        JTextField f = campo(ventana, campo);
        f.setText(texto);
        // postActionEvent fires the field's action listeners as pressing Enter would, which is how
        // codes and the password are submitted.
        f.postActionEvent();
    }

    /** Inicia sesion como cajero / 1234 y devuelve la pantalla de venta */
    static MainForm entrar() throws Exception {
        enEdt(() -> {
            Login login = new Login();
            login.setVisible(true);
            ((JTextField) campo(login, "txtUsuario")).setText("cajero");
            // Submitting the password logs in. The MainForm is looked up after enEdt returns, and
            // the result is null if login did not open it.
            escribir(login, "txtPassword", "1234");
        });
        return ventana(MainForm.class);
    }

    /** Inicia sesion y teclea los codigos en la pantalla de venta */
    static MainForm venta(String... codigos) throws Exception {
        MainForm venta = entrar();
        enEdt(() -> {
            for (String codigo : codigos) {
                // Codes are submitted in order; the same code twice raises one line's quantity, as
                // the pedido tests show.
                escribir(venta, "txtCodigo", codigo);
            }
        });
        return venta;
    }

    static DefaultTableModel grid(MainForm venta) throws Exception {
        // Model behind the sale grid; the tests read column 3 as the unit price.
        return campo(venta, "tblModel");
    }

    static String texto(Object ventana, String campo) throws Exception {
        return ((JTextField) campo(ventana, campo)).getText();
    }
}
