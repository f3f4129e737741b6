/*
 * Dialog for changing the quantity of one line in the parent sale grid. The constructor takes the
 * row index from frmParent.selectedRow() and shows that line's code, description and quantity from
 * the given model, read through the MainForm.IDX_ column indexes. Only the quantity can be edited.
 * Aceptar, or Enter in the quantity field, checks for a whole number above zero, writes it with
 * updateGridRow, recalculates with updateTotals and closes. Escape and Regresar close without
 * changes, and all of these ways out re-enable the parent.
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
import javax.swing.table.DefaultTableModel;

import gardeRia.utils.DialogBox;

public class ModificarCantidad extends JFrame
{
	private MainForm frmParent;
	private DialogBox dialog = new DialogBox();
	/**
	 * Grid row fixed when the dialog opens; Aceptar updates this row even if the parent's
	 * selection changes later.
	 */
	private int row;

	private JButton btnAceptar;
	private JButton btnRegresar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JTextField txtCantidad;
	private JTextField txtCodigo;
	private JTextField txtDescripcion;

	/**
	 * grid must be the parent's line model, because the row index used to read it comes from the
	 * parent, not from this argument.
	 */
	public ModificarCantidad(MainForm parent, DefaultTableModel grid)
	{
		frmParent = parent;
		frmParent.setEnabled(false);
		initComponents();
		this.setIconImage(frmParent.getIconImage());

		// Producto y cantidad del renglon seleccionado
		row = frmParent.selectedRow();
		// Code and description are for display only. The quantity is shown as text and parsed
		// again on Aceptar.
		txtCodigo.setText(grid.getValueAt(row, MainForm.IDX_CLAVE).toString());
		txtDescripcion.setText(grid.getValueAt(row, MainForm.IDX_DESCRIPCION).toString());
		txtCantidad.setText(grid.getValueAt(row, MainForm.IDX_CANTIDAD).toString());
		// Selecting the current quantity lets typing replace it rather than add to it.
		txtCantidad.selectAll();

		ActionListener escListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRegresarActionPerformed(e);
			}
		};
		getRootPane().registerKeyboardAction(escListener,
		                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		                                     JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	private void initComponents()
	{
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		txtCodigo = new JTextField();
		txtDescripcion = new JTextField();
		txtCantidad = new JTextField();
		btnAceptar = new JButton();
		btnRegresar = new JButton();

		// Closing from the title bar does nothing; leaving through btnRegresarActionPerformed is
		// what re-enables the parent.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Modificar Cantidad");
		setResizable(false);

		jLabel1.setFont(new Font("Tahoma", 0, 18));
		jLabel1.setText("Código de Producto");
		jLabel2.setFont(new Font("Tahoma", 0, 18));
		jLabel2.setText("Descripción");
		jLabel3.setFont(new Font("Tahoma", 0, 18));
		jLabel3.setText("Cantidad");
		// Code and description are neither editable nor focusable, so tabbing moves only among the
		// quantity and the buttons.
		txtCodigo.setEditable(false);
		txtCodigo.setFocusable(false);
		txtCodigo.setFont(new Font("Tahoma", 0, 18));
		txtDescripcion.setEditable(false);
		txtDescripcion.setFocusable(false);
		txtDescripcion.setFont(new Font("Tahoma", 0, 18));
		txtCantidad.setFont(new Font("Tahoma", 0, 18));
		txtCantidad.setHorizontalAlignment(JTextField.RIGHT);
		// Shared by the button and Enter in the quantity field.
		ActionListener aceptarListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAceptarActionPerformed(evt);
			}
		};
		txtCantidad.addActionListener(aceptarListener);
		btnAceptar.setFont(new Font("Tahoma", 0, 18));
		btnAceptar.setText("Aceptar");
		btnAceptar.addActionListener(aceptarListener);
		btnRegresar.setFont(new Font("Tahoma", 0, 18));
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
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(txtCodigo, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtDescripcion, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtCantidad, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
						.addGroup(layout.createSequentialGroup()
								.addComponent(btnAceptar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnRegresar)))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1).addComponent(txtCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel2).addComponent(txtDescripcion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel3).addComponent(txtCantidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnAceptar).addComponent(btnRegresar))
				.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	private void btnAceptarActionPerformed(ActionEvent evt)
	{
		// Text that is not a whole number leaves cantidad at 0, which the check below rejects.
		// Example: "2.5", "abc" or an empty field all show the error, while " 3 " is trimmed and
		// accepted as 3.
		int cantidad = 0;
		try
		{
			cantidad = Integer.parseInt(txtCantidad.getText().trim());
		}
		catch (NumberFormatException e) {}

		// Zero and negative quantities are refused. The dialog stays open and the grid is left
		// untouched.
		if (cantidad <= 0)
		{
			dialog.Error("La cantidad debe ser un número entero mayor que cero.");
			return;
		}
		// The row is updated before updateTotals so the totals include the new quantity.
		frmParent.updateGridRow(row, cantidad);
		frmParent.updateTotals();
		// Closes only after a successful update.
		btnRegresarActionPerformed(evt);
	}
}
