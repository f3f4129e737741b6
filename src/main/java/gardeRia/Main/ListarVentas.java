/*
 * Lists the store's orders that are waiting for payment. The grid is filled from stp_listarVentas
 * for the store id in the parent's configuration. The eighth column, the movement id, stays in the
 * model but is removed from the view. Cobrar opens CobrarPedido with this window as its parent and
 * leaves the list open. Editar reads the hidden id, closes the list and has the parent load that
 * sale.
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
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;

public class ListarVentas extends JFrame
{
	/**
	 * Sale form that is disabled while the list is open and that receives the order chosen for
	 * editing.
	 */
	MainForm frmParent;
	/**
	 * Rows as returned by stp_listarVentas are added by position, so the eight column names must
	 * follow the procedure's column order.
	 */
	DefaultTableModel tblModel;
	private DialogBox dialog = new DialogBox();

	private JButton btnCobrar;
	private JButton btnEditar;
	private JButton btnRegresar;
	private JTable grdVentas;
	private JScrollPane jScrollPane1;

	public ListarVentas(MainForm parent)
	{
		frmParent = parent;
		frmParent.setEnabled(false);
		initComponents();
		this.setIconImage(frmParent.getIconImage());

		tblModel = new DefaultTableModel() {
			@Override public boolean isCellEditable(int row, int column) { return false; }
		};
		tblModel.setColumnIdentifiers(new Object[]{"Referencia", "Fecha", "Vendedor", "Subtotal", "I.V.A.", "Total", "Artículos", "id_movimiento"});
		grdVentas.setModel(tblModel);
		// removeColumn drops the column only from the table's view. The model still holds it at
		// index 7, which btnEditarActionPerformed reads.
		grdVentas.removeColumn(grdVentas.getColumnModel().getColumn(7));
		// Runs after tblModel is assigned, because getRows clears and fills it.
		getRows();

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
		jScrollPane1 = new JScrollPane();
		grdVentas = new JTable();
		btnCobrar = new JButton();
		btnEditar = new JButton();
		btnRegresar = new JButton();

		// Closing from the title bar does nothing; leaving through btnRegresarActionPerformed is
		// what re-enables the parent.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Pedidos pendientes de cobro");

		grdVentas.setFont(new Font("Tahoma", 0, 18));
		grdVentas.setRowHeight(24);
		grdVentas.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 18));
		jScrollPane1.setViewportView(grdVentas);
		btnCobrar.setFont(new Font("Tahoma", 0, 18));
		btnCobrar.setText("Cobrar");
		btnCobrar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCobrarActionPerformed(evt);
			}
		});
		btnEditar.setFont(new Font("Tahoma", 0, 18));
		btnEditar.setText("Editar");
		btnEditar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnEditarActionPerformed(evt);
			}
		});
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
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(btnCobrar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnEditar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnRegresar)))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnCobrar)
						.addComponent(btnEditar)
						.addComponent(btnRegresar))
				.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Index of the selected grid row, or -1 when nothing is selected.
	 */
	int getGrdRow()
	{
		return grdVentas.getSelectedRow();
	}

	/**
	 * Volver a leer los pedidos pendientes de la sucursal
	 */
	void getRows()
	{
		// Clearing first makes each call replace the list, so it can be called again after an
		// order changes.
		tblModel.setRowCount(0);
		DBO dbh = new DBO();
		dbh.prepare("{CALL stp_listarVentas(?)}");
		// The store id comes from the parent's configuration, so only that store's orders are
		// listed.
		dbh.bindInt(1, frmParent.config.getIdTienda());
		dbh.execute();
		while (dbh.next()) {
			tblModel.addRow(dbh.fetchRow());
		}
		dbh.close();
	}

	private void btnRegresarActionPerformed(ActionEvent evt)
	{
		frmParent.setEnabled(true);
		dispose();
	}
	/**
	 * Needs a selected row. CobrarPedido gets this window as its parent, and the list stays open
	 * behind it.
	 */
	private void btnCobrarActionPerformed(ActionEvent evt)
	{
		if (getGrdRow() < 0)
		{
			dialog.Error("Seleccione un pedido de la lista.");
			return;
		}
		CobrarPedido frmCobrar = new CobrarPedido(this);
		frmCobrar.setIconImage(getIconImage());
		frmCobrar.setVisible(true);
	}
	private void btnEditarActionPerformed(ActionEvent evt)
	{
		if (getGrdRow() < 0)
		{
			dialog.Error("Seleccione un pedido de la lista.");
			return;
		}
		// The id comes from model column 7, which is hidden from the view but kept in the model.
		// Example: a row whose last value is 42 loads sale 42. The id is read before the window is
		// disposed.
		int id = Integer.parseInt(tblModel.getValueAt(getGrdRow(), 7).toString());
		// Re-enables the parent before loadVentaDetail fills it with the order.
		btnRegresarActionPerformed(evt);
		frmParent.loadVentaDetail(id);
	}
}
