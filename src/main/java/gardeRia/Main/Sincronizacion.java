/*
 * Opens a catalog-sync window over a MainForm and keeps that parent disabled until the user leaves
 * with Regresar or Escape. Sincronizar clears the read-only log, then constructs SyncSucursal,
 * SyncProductos and SyncPrecios in that order, each handed the same text area. Configurar opens a
 * ConfiguracionSync window with this frame as its parent. The window's own close button is
 * ignored, so Regresar and Escape are the only ways out that restore the parent.
 */
package gardeRia.Main;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import gardeRia.utils.SyncPrecios;
import gardeRia.utils.SyncProductos;
import gardeRia.utils.SyncSucursal;

public class Sincronizacion extends JFrame
{
	/**
	 * Disabled in the constructor and re-enabled only in btnRegresarActionPerformed, so every exit
	 * from this window must go through that method.
	 */
	private JFrame frmParent;

	private JButton btnConfigurar;
	private JButton btnRegresar;
	private JButton btnSincronizar;
	private JScrollPane jScrollPane1;
	private JTextArea txtLog;

	public Sincronizacion(MainForm parent)
	{
		frmParent = parent;
		// Disabling the parent blocks input to it while this window is open, which gives a
		// modal-like effect without a modal dialog.
		frmParent.setEnabled(false);
		initComponents();
		// Runs after initComponents so the frame exists before it takes the parent's icon.
		this.setIconImage(frmParent.getIconImage());

		ActionListener escListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRegresarActionPerformed(e);
			}
		};
		// Escape anywhere in the focused window goes to the same handler as the Regresar button,
		// so it also re-enables the parent.
		getRootPane().registerKeyboardAction(escListener,
		                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		                                     JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	private void initComponents()
	{
		jScrollPane1 = new JScrollPane();
		txtLog = new JTextArea();
		btnSincronizar = new JButton();
		btnConfigurar = new JButton();
		btnRegresar = new JButton();

		// Ignoring the close box keeps the window from disposing while the parent stays disabled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Sincronización de catálogos");

		txtLog.setEditable(false);
		txtLog.setFont(new Font("Tahoma", 0, 14));
		txtLog.setColumns(50);
		txtLog.setRows(15);
		jScrollPane1.setViewportView(txtLog);
		btnSincronizar.setFont(new Font("Tahoma", 0, 14));
		btnSincronizar.setText("Sincronizar");
		btnSincronizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSincronizarActionPerformed(evt);
			}
		});
		btnConfigurar.setFont(new Font("Tahoma", 0, 14));
		btnConfigurar.setText("Configurar");
		btnConfigurar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnConfigurarActionPerformed(evt);
			}
		});
		btnRegresar.setFont(new Font("Tahoma", 0, 14));
		btnRegresar.setText("Regresar");
		btnRegresar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRegresarActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(jScrollPane1)
						.addGroup(layout.createSequentialGroup()
								.addComponent(btnSincronizar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnConfigurar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnRegresar)))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addComponent(jScrollPane1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnSincronizar)
						.addComponent(btnConfigurar)
						.addComponent(btnRegresar))
				.addContainerGap()));

		// Sizes the frame to its preferred size, which follows from the text area's 50 columns and
		// 15 rows, then centers it on the screen because the argument is null.
		pack();
		setLocationRelativeTo(null);
	}

	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	private void btnSincronizarActionPerformed(ActionEvent evt)
	{
		// The log is cleared first so it shows only the current run; the three sync objects are
		// only constructed, and none of them is stored.
		txtLog.setText("");
		new SyncSucursal(txtLog);
		new SyncProductos(txtLog);
		new SyncPrecios(txtLog);
	}
	private void btnConfigurarActionPerformed(ActionEvent evt)
	{
		// Gets this frame rather than the main form as its parent.
		ConfiguracionSync frmConfig = new ConfiguracionSync(this);
		frmConfig.setVisible(true);
	}
}
