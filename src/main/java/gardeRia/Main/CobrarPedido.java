/*
 * Takes payment for the sale selected in the parent sales list. The total comes from column 5 of
 * the parent's table model at the selected row, and the cashier types the amount received. The
 * change is shown when that field loses focus. The parent stays disabled while this window is
 * open, and only the return button or a successful save re-enables it and disposes the window.
 * Saving checks that the amount received covers the total, then calls a stored procedure,
 * refreshes the parent's rows and opens the drawer.
 */
package gardeRia.Main;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;
import gardeRia.utils.OpenDrawer;

public class CobrarPedido extends JFrame
{
	/**
	 * Parent list that supplies the table model, the selected row, the row refresh and, through
	 * its own parent, the user id for the charge.
	 */
	ListarVentas frmParent;
	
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
	
	/**
	 * The parent is disabled first so the list cannot change its selection while this payment is
	 * in progress; initComponents must run before the fields below are filled or used.
	 */
	CobrarPedido(ListarVentas parent)
	{
		frmParent = parent;
		frmParent.setEnabled(false);
		initComponents();
		
		// The total is kept as text and parsed again each time it is needed, both for the change
		// and for the coverage check on save.
		txtTotal.setText(frmParent.tblModel.getValueAt(frmParent.getGrdRow(), 5).toString());
		
		this.txtCobrado.addFocusListener(new FocusListener()
        {
                public void focusGained(FocusEvent e){}
                // Nothing is recalculated on a temporary focus loss such as switching windows,
                // while the frame is disabled, or when the field is blank. For example, a total of
                // "150.00" and a received amount of "200" show "50.00".
                public void focusLost(FocusEvent e){
                	if(!e.isTemporary() && isEnabled() && !txtCobrado.getText().trim().equals(""))
                	{
                		try {
                			Float Total = Float.parseFloat(txtTotal.getText());
                			Float Cobrado = Float.parseFloat(txtCobrado.getText());
                			Float Cambio = Cobrado-Total;
                			txtCambio.setText(String.format("%.2f", Cambio));
                		} catch (NumberFormatException ex) {
                			txtCambio.setText("");
                		}
                	}
                }
        });
		// Puts the cursor in the received-amount field so the cashier can type straight away.
		txtCobrado.requestFocus();
	}
	private void initComponents()
	{
		this.btnGuardar = new JButton();
		this.btnRegresar = new JButton();
		this.txtTotal = new JTextField();
		this.jLabel2 = new JLabel();
		this.jLabel3 = new JLabel();
		this.txtCobrado = new JTextField();
		this.cboFormaPago = new JComboBox();
		this.jLabel4 = new JLabel();
		this.jLabel5 = new JLabel();
		this.txtCambio = new JTextField();
		this.chkFactura = new JCheckBox();

		// The title-bar close does nothing, so the window cannot be closed in a way that leaves
		// the parent disabled.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Excludes this window from blocking by application-modal dialogs.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setResizable(false);

		this.btnGuardar.setFont(new Font("Tahoma", 0, 18));
		this.btnGuardar.setText("Guardar");
		this.btnGuardar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnGuardarActionPerformed(evt);
			}
		});
		this.btnRegresar.setFont(new Font("Tahoma", 0, 18));
		this.btnRegresar.setText("Regresar");
		this.btnRegresar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRegresarActionPerformed(evt);
			}
		});
		// Total and change are read-only and not focusable, so keyboard focus only moves between
		// the editable controls.
		this.txtTotal.setEditable(false);
		this.txtTotal.setFont(new Font("Tahoma", 0, 18));
		this.txtTotal.setHorizontalAlignment(JTextField.RIGHT);
		this.txtTotal.setFocusable(false);
		this.jLabel2.setFont(new Font("Tahoma", 0, 18));
		this.jLabel2.setText("Importe Total de la Venta");
		this.jLabel3.setFont(new Font("Tahoma", 0, 18));
		this.jLabel3.setText("Importe recibido");

		this.txtCobrado.setFont(new Font("Tahoma", 0, 18));
		this.txtCobrado.setHorizontalAlignment(JTextField.RIGHT);
		this.txtCobrado.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtCobradoActionPerformed(evt);
			}
		});
		this.cboFormaPago.setFont(new Font("Tahoma", 0, 18));
		// The payment method list has the single option "Efectivo", and the selection is not sent
		// to the stored procedure.
		this.cboFormaPago.setModel(new DefaultComboBoxModel(new String[] { "Efectivo" }));
		this.cboFormaPago.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cboFormaPagoActionPerformed(evt);
			}
		});
		this.jLabel4.setFont(new Font("Tahoma", 0, 18));
		this.jLabel4.setText("Forma de pago");
		this.jLabel5.setFont(new Font("Tahoma", 0, 18));
		this.jLabel5.setText("Cambio a devolver");
		this.txtCambio.setEditable(false);
		this.txtCambio.setFont(new Font("Tahoma", 0, 18));
		this.txtCambio.setHorizontalAlignment(JTextField.RIGHT);
		this.txtCambio.setFocusable(false);
		this.chkFactura.setFont(new Font("Tahoma", 0, 18));
		this.chkFactura.setText("¿Requiere Factura?");
		this.chkFactura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chkFacturaActionPerformed(evt);
			}
		});
		// Labels form the left column and their fields the right column, with the combo box fixed
		// at 175 pixels wide; both buttons sit at the bottom right.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE).addComponent(this.btnGuardar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.btnRegresar))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jLabel2).addComponent(this.jLabel4)
												.addComponent(this.jLabel5).addComponent(this.jLabel3))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addComponent(this.cboFormaPago, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
												.addComponent(this.txtCobrado, GroupLayout.Alignment.LEADING)
												.addComponent(this.txtCambio, GroupLayout.Alignment.LEADING)
												.addComponent(this.chkFactura, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(this.txtTotal)))).addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.jLabel2).addComponent(this.txtTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.cboFormaPago).addComponent(this.jLabel4))
				.addGap(6, 6, 6)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.txtCobrado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel3))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.txtCambio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel5))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(this.chkFactura).addGap(7, 7, 7)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.btnGuardar).addComponent(this.btnRegresar))
				.addContainerGap()));

		// Sizes the frame to its preferred layout; because resizing is off, that size stays.
		pack();
	}
	private void cboFormaPagoActionPerformed(ActionEvent evt) {}
	private void chkFacturaActionPerformed(ActionEvent evt) {}

	/**
	 * Re-enables the parent before disposing, so the sales list is usable again.
	 */
	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	private void txtCobradoActionPerformed(ActionEvent evt) {}
	private void btnGuardarActionPerformed(ActionEvent evt)
	{
		// Movement id from column 7 of the same selected row that supplied the total.
		int idMovimiento = Integer.parseInt(frmParent.tblModel.getValueAt(frmParent.getGrdRow(), 7).toString());
		Float Cobrado = 0f;
		// A blank or unparseable entry counts as 0. With a total of 150, for example, it fails the
		// check below.
		try { Cobrado = Float.parseFloat(txtCobrado.getText()); } catch (NumberFormatException e) {}
		// Only an amount strictly below the total is rejected; an exact amount passes with zero
		// change.
		if (Cobrado < Float.parseFloat(txtTotal.getText()))
		{
			new DialogBox().Error("El importe recibido no cubre el total de la venta.");
			return;
		}
		// The invoice checkbox becomes 1 or 0 for the procedure's integer parameter.
		int requiereFactura = (chkFactura.isSelected() ? 1 : 0);
		try
		{
			DBO dbP = new DBO();
			// Parameters in order are the movement id, the invoice flag and the id of the user
			// taken from the parent's parent frame.
			dbP.prepare("{CALL stp_cobroPedido(?,?,?)}");
			dbP.bindInt(1, idMovimiento);
			dbP.bindInt(2, requiereFactura);
			dbP.bindInt(3, frmParent.frmParent.getIdUsuario());
			dbP.execute();
			dbP.close();
			// The rows are refreshed after the procedure has run and the handle is closed, so the
			// list shows the charged sale.
			frmParent.getRows();
			
			//Se abre la gaveta
			new OpenDrawer().open();
			
			// Success message; only after it is dismissed is the parent re-enabled and this window
			// closed.
			JOptionPane.showMessageDialog(null, "Pago aplicado correctamente.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
			frmParent.setEnabled(true);
			dispose();
		}
		catch (Exception e)
		{
			// On any exception the window stays open and the parent stays disabled, so the cashier
			// can try again or use the return button.
			System.out.println("Error en la consulta:\n" + e.getMessage());
			new DialogBox().Error("No se pudo aplicar el pago:\n" + e.getMessage());
		}
	}
}
