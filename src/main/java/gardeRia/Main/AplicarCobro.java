/*
 * Takes payment for the sale open in MainForm. The constructor disables the parent and copies its
 * total, stripped of display formatting, into a read-only field; leaving the received-amount field
 * recalculates the change. Guardar checks that the amount covers the total, has the parent save
 * the sale and return a movement id, and calls stp_cobroPedido with that id, the invoice flag and
 * the user id. It then opens the cash drawer. Regresar, Escape and a successful Guardar all leave
 * through btnRegresarActionPerformed, which re-enables the parent before disposing this frame.
 */
package gardeRia.Main;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;
import gardeRia.utils.Format;
import gardeRia.utils.OpenDrawer;

/**
 * Cobro de la venta en pantalla: se guarda como pedido (igual que F4) y se cobra
 */
public class AplicarCobro extends JFrame
{
	/**
	 * Parent sale form. It stays disabled while this frame is open and supplies the total, the
	 * save step and the user id.
	 */
	private MainForm frmParent;

	private JButton btnGuardar;
	private JButton btnRegresar;
	private JComboBox cboFormaPago;
	private JCheckBox chkFactura;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JTextField txtCambio;
	private JTextField txtCobrado;
	private JTextField txtTotal;

	public AplicarCobro(MainForm parent)
	{
		frmParent = parent;
		// While disabled, the parent takes no input, so the sale cannot be edited during payment.
		// It is enabled again only in btnRegresarActionPerformed.
		frmParent.setEnabled(false);
		initComponents();

		// Runs after initComponents, which creates txtTotal. The total is unformatted because the
		// change calculation and btnGuardarActionPerformed both read this field with
		// Float.parseFloat.
		txtTotal.setText(new Format().unformatNumber(frmParent.txtTotal.getText()));

		txtCobrado.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as switching to another window, or a blank field
				// leaves the change as it is. Example: a total of 150.00 and 200 received give a
				// change of 50.00. Receiving 120 gives -30.00, and text that is not a number
				// clears the change.
				if (!e.isTemporary() && !txtCobrado.getText().trim().equals(""))
				{
					try {
						Float Total = Float.parseFloat(txtTotal.getText());
						Float Cobrado = Float.parseFloat(txtCobrado.getText());
						txtCambio.setText(String.format("%.2f", Cobrado - Total));
					} catch (NumberFormatException ex) {
						txtCambio.setText("");
					}
				}
			}
		});

		ActionListener escListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRegresarActionPerformed(e);
			}
		};
		// Escape anywhere in the window acts like Regresar.
		getRootPane().registerKeyboardAction(escListener,
		                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		                                     JComponent.WHEN_IN_FOCUSED_WINDOW);
		txtCobrado.requestFocus();
	}
	private void initComponents()
	{
		btnGuardar = new JButton();
		btnRegresar = new JButton();
		txtTotal = new JTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		txtCobrado = new JTextField();
		cboFormaPago = new JComboBox();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		txtCambio = new JTextField();
		chkFactura = new JCheckBox();

		// Closing from the title bar does nothing; leaving through btnRegresarActionPerformed is
		// what re-enables the parent.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Aplicar Cobro");
		setResizable(false);

		btnGuardar.setFont(new Font("Tahoma", 0, 18));
		btnGuardar.setText("Guardar");
		btnGuardar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnGuardarActionPerformed(evt);
			}
		});
		btnRegresar.setFont(new Font("Tahoma", 0, 18));
		btnRegresar.setText("Regresar");
		btnRegresar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRegresarActionPerformed(evt);
			}
		});
		txtTotal.setEditable(false);
		txtTotal.setFont(new Font("Tahoma", 0, 18));
		txtTotal.setHorizontalAlignment(JTextField.RIGHT);
		txtTotal.setFocusable(false);
		jLabel2.setFont(new Font("Tahoma", 0, 18));
		jLabel2.setText("Importe Total de la Venta");
		jLabel3.setFont(new Font("Tahoma", 0, 18));
		jLabel3.setText("Importe recibido");
		txtCobrado.setFont(new Font("Tahoma", 0, 18));
		txtCobrado.setHorizontalAlignment(JTextField.RIGHT);
		cboFormaPago.setFont(new Font("Tahoma", 0, 18));
		cboFormaPago.setModel(new DefaultComboBoxModel(new String[] { "Efectivo" }));
		jLabel4.setFont(new Font("Tahoma", 0, 18));
		jLabel4.setText("Forma de pago");
		jLabel5.setFont(new Font("Tahoma", 0, 18));
		jLabel5.setText("Cambio a devolver");
		txtCambio.setEditable(false);
		txtCambio.setFont(new Font("Tahoma", 0, 18));
		txtCambio.setHorizontalAlignment(JTextField.RIGHT);
		txtCambio.setFocusable(false);
		chkFactura.setFont(new Font("Tahoma", 0, 18));
		chkFactura.setText("¿Requiere Factura?");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Labels form a left column and the inputs a right column; the flexible gap pushes the
		// button row to the right edge.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE).addComponent(btnGuardar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnRegresar))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabel2).addComponent(jLabel4)
												.addComponent(jLabel5).addComponent(jLabel3))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addComponent(cboFormaPago, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtCobrado, GroupLayout.Alignment.LEADING)
												.addComponent(txtCambio, GroupLayout.Alignment.LEADING)
												.addComponent(chkFactura, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(txtTotal)))).addContainerGap()));

		// Rows run top to bottom: total, payment form, received amount, change, invoice checkbox,
		// then the buttons.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel2).addComponent(txtTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(cboFormaPago).addComponent(jLabel4))
				.addGap(6, 6, 6)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtCobrado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel3))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtCambio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel5))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(chkFactura).addGap(7, 7, 7)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnGuardar).addComponent(btnRegresar))
				.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Re-enables the parent first and then disposes this frame. The event is not read, so callers
	 * may pass any value.
	 */
	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	private void btnGuardarActionPerformed(ActionEvent evt)
	{
		// An empty or non-numeric amount stays at 0 and so fails the check below against any
		// positive total, and nothing is saved. Example: with a total of 150.00, receiving 120
		// shows the error and leaves the window open.
		Float Cobrado = 0f;
		try { Cobrado = Float.parseFloat(txtCobrado.getText()); } catch (NumberFormatException e) {}
		if (Cobrado < Float.parseFloat(txtTotal.getText()))
		{
			new DialogBox().Error("El importe recibido no cubre el total de la venta.");
			return;
		}
		// Guardar la venta como pedido (imprime el ticket) y cobrarlo
		int idMovimiento = frmParent.guardarPedido();
		// The charge runs only when guardarPedido returns a positive movement id. Zero or less
		// leaves this window open, with nothing charged here.
		if (idMovimiento > 0)
		{
			DBO dbP = new DBO();
			// The charge must follow the save because stp_cobroPedido receives the id the save
			// produced. Its parameters are the movement id, 1 or 0 from the invoice checkbox, and
			// the user id held by the parent.
			dbP.prepare("{CALL stp_cobroPedido(?,?,?)}");
			dbP.bindInt(1, idMovimiento);
			dbP.bindInt(2, chkFactura.isSelected() ? 1 : 0);
			dbP.bindInt(3, frmParent.getIdUsuario());
			dbP.execute();
			dbP.close();

			//Se abre la gaveta
			new OpenDrawer().open();
			// Runs after the drawer opens, closing the frame and handing control back to the
			// parent.
			btnRegresarActionPerformed(evt);
		}
	}
}
