/*
 * Edits four catalog synchronization URLs. The constructor loads the current values from
 * ConnectionsConfig into the text fields. Save passes all four values to a stored procedure and
 * then closes through the same handler as the return button. The parent frame is disabled while
 * this window is open and re-enabled on close. The close button does nothing, so the only ways out
 * are the return button, Escape and save.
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
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import gardeRia.utils.ConnectionsConfig;
import gardeRia.utils.DBO;

public class ConfiguracionSync extends JFrame
{
	/**
	 * Held only to disable and re-enable it and to copy its icon.
	 */
	private JFrame frmParent;
	
	private JButton btnGuardar;
	private JButton btnRegresar;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JTextField txtUrlExistencias;
	private JTextField txtUrlPrecios;
	private JTextField txtUrlProductos;
	private JTextField txtUrlSucursales;


	/**
	 * Disables the parent before building the form; initComponents must run before the fields are
	 * filled.
	 */
	public ConfiguracionSync(JFrame parent)
	{
		frmParent = parent;
		frmParent.setEnabled(false);
		initComponents();
		
		// Each field shows whatever the configuration currently returns for its URL.
		ConnectionsConfig config = new ConnectionsConfig();
		txtUrlSucursales.setText(config.getURLSyncSucursal());
		txtUrlProductos.setText(config.getURLSyncProductos());
		txtUrlPrecios.setText(config.getURLSyncPrecios());
		txtUrlExistencias.setText(config.getURLExistencias());

		// Uses the parent's icon so this window looks like part of the same application.
		this.setIconImage(frmParent.getIconImage());
		
		ActionListener escListener = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	btnRegresarActionPerformed(e);
		    }
		};

		// With WHEN_IN_FOCUSED_WINDOW, Escape triggers the return action whichever component in
		// this window has focus.
		getRootPane().registerKeyboardAction(escListener,
		                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		                                     JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	private void initComponents()
	{
		txtUrlSucursales = new JTextField();
		btnRegresar = new JButton();
		txtUrlProductos = new JTextField();
		txtUrlPrecios = new JTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		btnGuardar = new JButton();
		jLabel5 = new JLabel();
		txtUrlExistencias = new JTextField();

		// The window-close button is ignored, so closing always goes through the return handler
		// that re-enables the parent.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Configuración para sincronización de catálogos");

		txtUrlSucursales.setFont(new Font("Tahoma", 0, 14));
		btnRegresar.setFont(new Font("Tahoma", 0, 14));
		btnRegresar.setText("Regresar");
		btnRegresar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRegresarActionPerformed(evt);
			}
		});
		txtUrlProductos.setFont(new Font("Tahoma", 0, 14));

		txtUrlPrecios.setFont(new Font("Tahoma", 0, 14));
		jLabel2.setFont(new Font("Tahoma", 0, 14));
		jLabel2.setText("URL Sucursales");
		jLabel3.setFont(new Font("Tahoma", 0, 14));
		jLabel3.setText("URL Productos");
		jLabel4.setFont(new Font("Tahoma", 0, 14));
		jLabel4.setText("URL Precios");
		btnGuardar.setFont(new Font("Tahoma", 0, 14));
		btnGuardar.setText("Guardar");
		btnGuardar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnGuardarActionPerformed(evt);
			}
		});
		jLabel5.setFont(new Font("Tahoma", 0, 14));
		jLabel5.setText("URL Existencias");
		txtUrlExistencias.setFont(new Font("Tahoma", 0, 14));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The leading gap (minimum 0, preferred 453, growing without limit) pushes both buttons to
		// the right edge. Labels form a left column, with the first two indented 10 pixels, and
		// the text fields share the right column.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(0, 453, Short.MAX_VALUE).addComponent(btnGuardar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnRegresar))
						.addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup().addGap(10, 10, 10)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(jLabel2).addComponent(jLabel3)))
										.addGroup(layout.createSequentialGroup().addContainerGap()
												.addComponent(jLabel4))
										.addGroup(layout.createSequentialGroup().addContainerGap()
												.addComponent(jLabel5))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(txtUrlSucursales).addComponent(txtUrlProductos)
										.addComponent(txtUrlPrecios)
										.addComponent(txtUrlExistencias, GroupLayout.Alignment.TRAILING))))
				.addContainerGap()));

		// Rows are stacked top to bottom as sucursales, productos, precios and existencias, then
		// the buttons, with a bottom gap that can stretch.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtUrlSucursales, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtUrlProductos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel3))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtUrlPrecios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel4))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtUrlExistencias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel5))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnRegresar)
						.addComponent(btnGuardar))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Sizes the frame from the layout's preferred sizes, including the 453-pixel gap.
		pack();
	}

	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	/**
	 * Saves all four fields unvalidated, so an empty field is sent as an empty string.
	 */
	private void btnGuardarActionPerformed(ActionEvent evt)
	{
		DBO dbh = new DBO();
		dbh.prepare("{CALL stp_updateUrls(?,?,?,?)}");
		
		// Bind positions 1 to 4 follow the procedure's parameter order: sucursales, productos,
		// precios, existencias.
		dbh.bindString(1, txtUrlSucursales.getText());
		dbh.bindString(2, txtUrlProductos.getText());
		dbh.bindString(3, txtUrlPrecios.getText());
		dbh.bindString(4, txtUrlExistencias.getText());
		dbh.execute();
		dbh.close();

		// Reuses the return handler, so the parent is re-enabled and this window is disposed once
		// the update has run.
		btnRegresarActionPerformed(evt);
	}
}
