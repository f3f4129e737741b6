/*
 * Wraps JOptionPane in screen-centered dialogs with no owner: an information notice, an error
 * message, and a yes/no confirmation that returns the chosen option, or CLOSED_OPTION if
 * dismissed.
 */
package gardeRia.utils;

import javax.swing.JOptionPane;

public class DialogBox {

    public void Notify(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Aviso", JOptionPane.INFORMATION_MESSAGE);
    }

    public void Error(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Pregunta de confirmacion
     * @return JOptionPane.YES_OPTION o JOptionPane.NO_OPTION
     */
    public int Confirm(String msg) {
        return JOptionPane.showConfirmDialog(null, msg, "Confirmar", JOptionPane.YES_NO_OPTION);
    }
}
