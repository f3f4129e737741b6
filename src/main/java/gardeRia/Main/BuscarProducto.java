/*
 * Product lookup window for the parent sale form. On opening it disables the parent and fills the
 * grid from stp_buscarProducto using the search field, which starts empty; Enter in that field
 * repeats the query. Choosing a row with Aceptar, Enter in the grid or a double click closes the
 * window and hands the row's code to the parent's findProductByCode. Escape or Regresar close it
 * without choosing anything.
 */
package gardeRia.Main;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import gardeRia.utils.DBO;

public class BuscarProducto extends JFrame
{
	private MainForm frmParent;
	/**
	 * Grid rows as returned by the search. Column 0 holds the code that is passed to the parent.
	 */
	private DefaultTableModel tblModel;

	private JButton btnAceptar;
	private JButton btnRegresar;
	private JTable grdProductos;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JTextField txtBuscar;

	public BuscarProducto(MainForm parent)
	{
		frmParent = parent;
		frmParent.setEnabled(false);
		initComponents();
		this.setIconImage(frmParent.getIconImage());

		// Cells are read-only, so a double click does not open a cell editor.
		tblModel = new DefaultTableModel() {
			@Override public boolean isCellEditable(int row, int column) { return false; }
		};
		// fetchRow rows are added by position, so these headers must follow the column order
		// stp_buscarProducto returns.
		tblModel.setColumnIdentifiers(new Object[]{"Código", "Descripción", "Precio"});
		grdProductos.setModel(tblModel);
		// Widens the description column.
		grdProductos.getColumnModel().getColumn(1).setPreferredWidth(300);
		// Must run after tblModel is set, because buscar clears and fills it.
		buscar();

		ActionListener escListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRegresarActionPerformed(e);
			}
		};
		// Escape anywhere in the window acts like Regresar.
		getRootPane().registerKeyboardAction(escListener,
		                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		                                     JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Enter o doble clic en la grilla agregan el producto seleccionado
		grdProductos.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAceptarActionPerformed(e);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		grdProductos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click accepts; a single click just selects the row. The event is
				// passed as null, which the handlers allow because they do not read it.
				if (e.getClickCount() == 2) {
					btnAceptarActionPerformed(null);
				}
			}
		});
	}
	private void initComponents()
	{
		jLabel1 = new JLabel();
		txtBuscar = new JTextField();
		jScrollPane1 = new JScrollPane();
		grdProductos = new JTable();
		btnAceptar = new JButton();
		btnRegresar = new JButton();

		// Closing from the title bar does nothing; leaving through btnRegresarActionPerformed is
		// what re-enables the parent.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Buscar Producto");

		jLabel1.setFont(new Font("Tahoma", 0, 18));
		jLabel1.setText("Buscar");
		txtBuscar.setFont(new Font("Tahoma", 0, 18));
		// Enter in the search field reruns the query with the field's current text.
		txtBuscar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buscar();
			}
		});
		grdProductos.setFont(new Font("Tahoma", 0, 18));
		grdProductos.setRowHeight(24);
		jScrollPane1.setViewportView(grdProductos);
		btnAceptar.setFont(new Font("Tahoma", 0, 18));
		btnAceptar.setText("Aceptar");
		btnAceptar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAceptarActionPerformed(evt);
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
						.addGroup(layout.createSequentialGroup()
								.addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(txtBuscar))
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(btnAceptar)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnRegresar)))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1)
						.addComponent(txtBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnAceptar)
						.addComponent(btnRegresar))
				.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	private void buscar()
	{
		// Clears the previous results so each search replaces the rows shown instead of adding to
		// them.
		tblModel.setRowCount(0);
		DBO dbh = new DBO();
		dbh.prepare("{CALL stp_buscarProducto(?)}");
		// The text is trimmed, so "  abc " searches for "abc".
		dbh.bindString(1, txtBuscar.getText().trim());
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
	private void btnAceptarActionPerformed(ActionEvent evt)
	{
		int row = grdProductos.getSelectedRow();
		// With no row selected nothing happens and the window stays open.
		if (row >= 0)
		{
			// The window is closed and the parent re-enabled before findProductByCode runs. The
			// code is read from tblModel, which is still usable after dispose.
			btnRegresarActionPerformed(evt);
			frmParent.findProductByCode(tblModel.getValueAt(row, 0).toString());
		}
	}
}
