/*
 * Runs a point-of-sale sales window. A product code typed into the code field is looked up with
 * the stored procedure stp_producto_x_codigo and either appended to the grid or merged into the
 * row with the same code. updateTotals then reprices every row through findProductPrice and
 * recomputes VAT, line amounts and the footer totals. All grid state lives in tblModel, whose
 * fifteen columns are addressed by the IDX_ constants and follow the row layout the procedures
 * return, while formatGrid hides most of them from the view. guardarPedido turns the grid and
 * footer text into one movement header plus one detail row per line, prints a ticket and clears
 * the grid, and loadVentaDetail refills the grid from a stored movement and sets idVenta so the
 * next save passes that id. The constructor must create config before formatGrid runs, because the
 * later steps read the branch id or the breakdown flag from it.
 */
package gardeRia.Main;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;
import gardeRia.utils.Format;
import gardeRia.utils.GeneralConfig;
import gardeRia.utils.Sucursal;

/**
 * Top-level sales frame. The dialogs it opens (AplicarCobro, BuscarProducto, ModificarCantidad,
 * VerificarExistencias, ListarVentas, Sincronizacion) receive this frame, and ModificarCantidad
 * and VerificarExistencias also receive tblModel. The package-private and protected members here
 * are therefore the surface those dialogs can reach.
 */
public class MainForm extends javax.swing.JFrame {

    /**
     * Movement type bound as the third parameter of stp_insertarMovimiento when guardarPedido
     * saves a sale.
     */
    private static final int TIPO_MOVIMIENTO_VENTA = 1;
    private static final int TIPO_MOVIMIENTO_RETIRO = 2;
    // Indices de columnas del grid de resultados
    static final int IDX_CANTIDAD = 0;
    /**
     * Model column holding the product code, which findProductInGrid matches on. findProductByCode
     * and loadVentaDetail add fetched rows unchanged, so each IDX_ value is also the position of
     * that field in the rows the stored procedures return.
     */
    static final int IDX_CLAVE = 1;
    static final int IDX_DESCRIPCION = 2;
    /**
     * Unit price shown to the user. updateTotals first resets it to the base price from
     * findProductPrice, may then swap in the wholesale price, and for prices that exclude VAT
     * rewrites it with VAT added.
     */
    private static final int IDX_PRECIO_UNITARIO = 3;
    /**
     * Unit price without VAT, written by updateTotals and saved as preciosin_iva.
     */
    private static final int IDX_PRECIO_VENTA = 4;
    /**
     * Line amount without VAT, derived from price and quantity by updateTotals.
     */
    private static final int IDX_SUBTOTAL = 5;
    /**
     * VAT amount of the line, rounded half up to two decimals.
     */
    private static final int IDX_IVA = 6;
    /**
     * Line total: the line amount plus its VAT.
     */
    private static final int IDX_TOTAL = 7;
    /**
     * VAT rate as a percentage; updateTotals turns a stored 16 into 0.16 with movePointLeft(2).
     */
    private static final int IDX_TASA_IVA = 8;
    /**
     * Holds 1 when the stored price already includes VAT; any other value is treated as a price
     * without VAT.
     */
    private static final int IDX_IVA_INCLUIDO = 9;
    /**
     * Base64 image data for the product; a null or blank value makes onRowSelection fall back to
     * config.defaultImage.
     */
    private static final int IDX_IMAGEN = 10;
    /**
     * Product id used for price lookups, the stock check dialog and the saved detail rows.
     */
    static final int IDX_ID_PRODUCTO = 11;
    /**
     * Quantity tier returned by the price procedure. A row switches to wholesale price only while
     * this tier is below the branch's wholesale quantity.
     */
    private static final int IDX_CANTIDAD_PRECIO = 12;
    /**
     * A value of 1 marks an offer. Such a row is drawn in blue, its units are counted apart from
     * wholesale units, and it never gets the wholesale price.
     */
    private static final int IDX_OFERTA = 13;
    /**
     * Wholesale price returned by the price procedure, used only when the wholesale conditions in
     * updateTotals hold.
     */
    private static final int IDX_PRECIO_MAYOREO = 14;

    /**
     * Window passed to the constructor; this frame reuses its icon.
     */
    public javax.swing.JFrame frmLogin;
    /**
     * Read-only model created by formatGrid. It keeps all fifteen columns even though the table
     * view shows only five.
     */
    private DefaultTableModel tblModel;

    /**
     * Renderer installed for every grid cell. It styles each row from the model's offer column,
     * which stays readable even though it is hidden from the view.
     */
    private class customRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets the cell text and default colours, and the lines below then
            // override those colours on every call.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Aplicación de fuentes
            if (Integer.parseInt(table.getModel().getValueAt(row, IDX_OFERTA).toString()) == 1) {
                // The offer flag goes through toString and parseInt, so the cell must hold a
                // number; a row whose flag is 1 gets blue text. The view row is used directly as
                // the model row, which holds because the table has no sorter or filter.
                this.setForeground(Color.BLUE);
            } else {
                this.setForeground(Color.BLACK);
            }

            // Color de Fondo de la fila
            if (isSelected) {
                // A selected row gets a pale amber background whatever its offer state.
                this.setBackground(new Color(0xFCDB77));
            } else {
                // Unselected rows alternate by view position: row 0 white, row 1 light gray, row 2
                // white, and so on.
                this.setBackground((row % 2 == 1) ? new Color(0xF0F0F0) : Color.WHITE);
            }
            
            // Alineación de contenidos
            this.setHorizontalAlignment(SwingConstants.LEFT);
           
            // column is the view index, not the model index. After formatGrid hides ten columns,
            // the visible ones sit at view 0 to 4, so the cases for 3 and 4 right-align the two
            // money columns. With the breakdown on, view 3 holds model column 4 and view 4 holds
            // model column 5.
            switch (column) {
                case IDX_CANTIDAD:
                case IDX_CLAVE:
                    this.setHorizontalAlignment(SwingConstants.CENTER);
                    break;
                case IDX_PRECIO_UNITARIO:
                case IDX_PRECIO_VENTA:
                case IDX_SUBTOTAL:
                case IDX_IVA:
                case IDX_TOTAL:
                    this.setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
            }
            // The same renderer instance is returned for every cell, so each colour and alignment
            // must be set on every call, as the branches above do.
            return this;
        }
    }
    /**
     * Shared message helper; handlers compare its Confirm result with JOptionPane.YES_OPTION.
     */
    public DialogBox dialog = new DialogBox();
    /**
     * Number helper used to parse cells (toInt, setAmount) and to format and unformat amounts for
     * display.
     */
    private Format format = new Format();
    /**
     * Stays null until the constructor assigns it. formatGrid, updateTotals, guardarPedido and
     * onRowSelection all read it.
     */
    protected GeneralConfig config = null;
    /**
     * Branch data, loaded in the constructor for the header and reloaded by every updateTotals
     * call to get the wholesale quantity.
     */
    protected Sucursal sucursal = new Sucursal();
    // Variables de Sesión
    private int IdUsuario = 0;

    /**
     * User id sent as the seventh parameter of stp_insertarMovimiento; it stays 0 until
     * setIdUsuario is called.
     */
    public int getIdUsuario() {
        return IdUsuario;
    }

    public void setIdUsuario(int IdUsuario) {
        this.IdUsuario = IdUsuario;
    }

    /**
     * Id of the sale being edited, or null for a new sale. loadVentaDetail sets it after a
     * successful load, guardarPedido passes it as the first parameter of stp_insertarMovimiento,
     * and only a successful save clears it.
     */
    private Object idVenta = null;

    /**
     * Builds the frame in a fixed order: components, configuration, header data, then grid model,
     * initial selection state, listeners, focus and clock.
     */
    public MainForm(javax.swing.JFrame parentWindow) {

        // Inicilización
        initComponents();
        // The charge button is hidden here and onRowSelection also keeps it disabled, so only the
        // F5 binding reaches its handler.
        btnAplicarCobro.setVisible(false);

        // Cargar configuración de la aplicación
        config = new GeneralConfig();

        // Establecer nombre de sucursal en el header del formulario
        sucursal.loadSucursal(config.getIdTienda());
        // The branch name comes from the configured store id loaded just above.
        txtSucursal.setText(sucursal.getNombre());

        // Desglosar total de venta?
        lblSubtotal.setVisible(config.getDesglosaTotal() == 1);
        // The same breakdown flag also decides which price and amount columns formatGrid leaves
        // visible.
        txtSubtotal.setVisible(config.getDesglosaTotal() == 1);
        lblIVA.setVisible(config.getDesglosaTotal() == 1);
        txtIVA.setVisible(config.getDesglosaTotal() == 1);

        // parentWindow must not be null, since its icon is read here.
        setIconImage(parentWindow.getIconImage());
        setLocationRelativeTo(null);
        // The ticket button beside the code panel stays hidden.
        btnPrintTicket.setVisible(false);
        frmLogin = parentWindow;
        // formatGrid must run before onRowSelection and setListeners, which use tblModel and the
        // final column layout.
        formatGrid();
        // With the grid still empty, this clears the description and image and disables the row
        // buttons.
        onRowSelection();
        setListeners();
        // Focus starts in the code field so the first scan lands there.
        txtCodigo.requestFocus();
        // Starts the clock that fills the date field.
        setTimers();
    }

    /*<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents*/
    private void initComponents() {

        // Generated layout code. It creates every component, sets fonts and sizes, and wires each
        // button's action listener to its ActionPerformed handler; the keyboard shortcuts are
        // added later in setListeners.
        jScrollPane1 = new JScrollPane();
        tblRowList = new JTable();
        prodImg = new JLabel();
        jScrollPane2 = new JScrollPane();
        txtDescripcion = new JTextArea();
        btnPrintTicket = new JButton();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        txtSucursal = new JTextField();
        lblUsuario = new JLabel();
        txtUsuario = new JTextField();
        lblFecha = new JLabel();
        txtFecha = new JTextField();
        jPanel2 = new JPanel();
        btnBuscarProducto = new JButton();
        btnModificaCantidad = new JButton();
        btnVerificarExistencias = new JButton();
        btnGuardarPedido = new JButton();
        btnAplicarCobro = new JButton();
        btnEliminarProducto = new JButton();
        btnListarVentas = new JButton();
        btnCerrarSesión = new JButton();
        btnSync = new JButton();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        txtCodigo = new JTextField();
        lblArticulos = new JLabel();
        txtArticulos = new JTextField();
        jPanel4 = new JPanel();
        lblSubtotal = new JLabel();
        txtSubtotal = new JTextField();
        lblIVA = new JLabel();
        txtIVA = new JTextField();
        jLabel5 = new JLabel();
        txtTotal = new JTextField();

        // The window's close box does nothing; the exit path in this class is the Cerrar Sesión
        // handler.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("gardeRia v1.0");
        setMinimumSize(new Dimension(980, 600));
        setName("frmMain"); // NOI18N
        setResizable(false);

        tblRowList.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        // Placeholder four-column model, replaced in formatGrid before any row is added.
        tblRowList.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Auto-resize is off so the preferred widths set in formatGrid are kept as given.
        tblRowList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Row height of 24 pixels fits the 18-point grid font.
        tblRowList.setRowHeight(24);
        jScrollPane1.setViewportView(tblRowList);

        prodImg.setBackground(new Color(255, 255, 255));
        prodImg.setHorizontalAlignment(SwingConstants.CENTER);
        prodImg.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        prodImg.setFocusable(false);
        prodImg.setOpaque(true);

        txtDescripcion.setEditable(false);
        txtDescripcion.setColumns(20);
        txtDescripcion.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        txtDescripcion.setRows(5);
        jScrollPane2.setViewportView(txtDescripcion);

        btnPrintTicket.setText("Abrir");
        btnPrintTicket.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPrintTicketActionPerformed(evt);
            }
        });

        jLabel3.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel3.setText("Sucursal");

        txtSucursal.setEditable(false);
        txtSucursal.setFont(new Font("Tahoma", 0, 14)); // NOI18N

        lblUsuario.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        lblUsuario.setText("Usuario");

        txtUsuario.setEditable(false);
        txtUsuario.setFont(new Font("Tahoma", 0, 14)); // NOI18N

        lblFecha.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        lblFecha.setText("Fecha/Hora");

        txtFecha.setEditable(false);
        txtFecha.setFont(new Font("Tahoma", 0, 14)); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtSucursal)
                .addGap(35, 35, 35)
                .addComponent(lblUsuario)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtUsuario, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE)
                .addGap(36, 36, 36)
                .addComponent(lblFecha)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtFecha, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblUsuario)
                .addComponent(jLabel3)
                .addComponent(lblFecha)
                .addComponent(txtSucursal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFecha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        btnBuscarProducto.setFont(new Font("Dialog", 0, 12)); // NOI18N
        // HTML text lets the label span three centred lines with the function key in bold; the
        // matching keys are bound in setListeners.
        btnBuscarProducto.setText("<html><center><b> F1</b><br>Buscar<br>Producto</center></html>");
        btnBuscarProducto.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnBuscarProducto.setHorizontalTextPosition(SwingConstants.CENTER);
        btnBuscarProducto.setIconTextGap(0);
        btnBuscarProducto.setMargin(new Insets(0, 0, 0, 0));
        btnBuscarProducto.setMaximumSize(new Dimension(90, 59));
        btnBuscarProducto.setMinimumSize(new Dimension(90, 0));
        btnBuscarProducto.setPreferredSize(new Dimension(90, 66));
        btnBuscarProducto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBuscarProductoActionPerformed(evt);
            }
        });

        btnModificaCantidad.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnModificaCantidad.setText("<html><center><b> F2</b><br>Modificar<br>Cantidad</center></html>");
        btnModificaCantidad.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnModificaCantidad.setHorizontalTextPosition(SwingConstants.CENTER);
        btnModificaCantidad.setIconTextGap(0);
        btnModificaCantidad.setMargin(new Insets(0, 0, 0, 0));
        btnModificaCantidad.setMaximumSize(new Dimension(90, 59));
        btnModificaCantidad.setMinimumSize(new Dimension(90, 0));
        btnModificaCantidad.setPreferredSize(new Dimension(90, 66));
        btnModificaCantidad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnModificaCantidadActionPerformed(evt);
            }
        });

        btnVerificarExistencias.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnVerificarExistencias.setText("<html><center><b> F3</b><br>Verificar<br>Existencias</center></html>");
        btnVerificarExistencias.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnVerificarExistencias.setHorizontalTextPosition(SwingConstants.CENTER);
        btnVerificarExistencias.setIconTextGap(0);
        btnVerificarExistencias.setMargin(new Insets(0, 0, 0, 0));
        btnVerificarExistencias.setMaximumSize(new Dimension(90, 60));
        btnVerificarExistencias.setMinimumSize(new Dimension(90, 60));
        btnVerificarExistencias.setPreferredSize(new Dimension(90, 66));
        btnVerificarExistencias.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVerificarExistenciasActionPerformed(evt);
            }
        });

        btnGuardarPedido.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnGuardarPedido.setText("<html><center><b> F4</b><br>Guardar<br>Pedido</center></html>");
        btnGuardarPedido.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnGuardarPedido.setHorizontalTextPosition(SwingConstants.CENTER);
        btnGuardarPedido.setIconTextGap(0);
        btnGuardarPedido.setMargin(new Insets(0, 0, 0, 0));
        btnGuardarPedido.setMaximumSize(new Dimension(90, 59));
        btnGuardarPedido.setMinimumSize(new Dimension(90, 0));
        btnGuardarPedido.setPreferredSize(new Dimension(90, 66));
        btnGuardarPedido.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnGuardarPedidoActionPerformed(evt);
            }
        });

        btnAplicarCobro.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnAplicarCobro.setText("<html><center><b> F5</b><br>Aplicar<br>Cobro</center></html>");
        btnAplicarCobro.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnAplicarCobro.setHorizontalTextPosition(SwingConstants.CENTER);
        btnAplicarCobro.setIconTextGap(0);
        btnAplicarCobro.setMargin(new Insets(0, 0, 0, 0));
        btnAplicarCobro.setMaximumSize(new Dimension(90, 59));
        btnAplicarCobro.setMinimumSize(new Dimension(90, 0));
        btnAplicarCobro.setPreferredSize(new Dimension(90, 66));
        btnAplicarCobro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAplicarCobroActionPerformed(evt);
            }
        });

        btnEliminarProducto.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnEliminarProducto.setText("<html><center><b> F6</b><br>Eliminar<br>Producto</center></html>");
        btnEliminarProducto.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnEliminarProducto.setHorizontalTextPosition(SwingConstants.CENTER);
        btnEliminarProducto.setIconTextGap(0);
        btnEliminarProducto.setMargin(new Insets(0, 0, 0, 0));
        btnEliminarProducto.setMaximumSize(new Dimension(90, 60));
        btnEliminarProducto.setMinimumSize(new Dimension(90, 60));
        btnEliminarProducto.setPreferredSize(new Dimension(90, 66));
        btnEliminarProducto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEliminarProductoActionPerformed(evt);
            }
        });

        btnListarVentas.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnListarVentas.setText("<html><center><b> F8</b><br>Listar<br> Pedidos</center></html>");
        btnListarVentas.setActionCommand("<html><b> F1</b><br>Aplicar<br>Cobro</html>");
        btnListarVentas.setHorizontalTextPosition(SwingConstants.CENTER);
        btnListarVentas.setIconTextGap(0);
        btnListarVentas.setMargin(new Insets(0, 0, 0, 0));
        btnListarVentas.setMaximumSize(new Dimension(90, 60));
        btnListarVentas.setMinimumSize(new Dimension(90, 60));
        btnListarVentas.setPreferredSize(new Dimension(90, 66));
        btnListarVentas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnListarVentasActionPerformed(evt);
            }
        });

        btnCerrarSesión.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnCerrarSesión.setText("<html><center><b> F12</b><br> Cerrar<br>Sesión</center></html>");
        btnCerrarSesión.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCerrarSesión.setIconTextGap(0);
        btnCerrarSesión.setMargin(new Insets(0, 0, 0, 0));
        btnCerrarSesión.setPreferredSize(new Dimension(90, 66));
        btnCerrarSesión.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCerrarSesiónActionPerformed(evt);
            }
        });

        btnSync.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnSync.setText("<html><center><b> F11</b><br>Sincronizar<br>Catálogos</center></html>");
        btnSync.setActionCommand("<html><center><b> F11</b><br>Sincronizar<br>Info</center></html>");
        btnSync.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSync.setIconTextGap(0);
        btnSync.setMargin(new Insets(0, 0, 0, 0));
        btnSync.setPreferredSize(new Dimension(90, 66));
        btnSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSyncActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(btnBuscarProducto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnModificaCantidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnVerificarExistencias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnGuardarPedido, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnAplicarCobro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEliminarProducto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnListarVentas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSync, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCerrarSesión, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btnModificaCantidad, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnGuardarPedido, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnAplicarCobro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnVerificarExistencias, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnEliminarProducto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnBuscarProducto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnListarVentas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnCerrarSesión, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(btnSync, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jLabel1.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        jLabel1.setText("Código de Producto");

        // Pressing Enter in this field fires two listeners: the empty generated one and the lookup
        // added in setListeners.
        txtCodigo.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        txtCodigo.setHorizontalAlignment(JTextField.CENTER);
        txtCodigo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtCodigoActionPerformed(evt);
            }
        });

        lblArticulos.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        lblArticulos.setText("No. de Articulos");

        // Read-only count of units in the sale, filled by updateTotals.
        txtArticulos.setEditable(false);
        txtArticulos.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        txtArticulos.setHorizontalAlignment(JTextField.CENTER);
        txtArticulos.setText("0");
        txtArticulos.setMargin(new Insets(2, 2, 2, 4));
        txtArticulos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtArticulosActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtCodigo, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 114, Short.MAX_VALUE)
                .addComponent(lblArticulos)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtArticulos, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(txtArticulos, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblArticulos))
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(txtCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1))
        );

        lblSubtotal.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        lblSubtotal.setText("Subtotal");

        txtSubtotal.setEditable(false);
        txtSubtotal.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        txtSubtotal.setHorizontalAlignment(JTextField.RIGHT);
        // The footer totals start at 0.00 and are rewritten by updateTotals; guardarPedido later
        // parses them back.
        txtSubtotal.setText("0.00");
        txtSubtotal.setMargin(new Insets(2, 2, 2, 4));
        txtSubtotal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSubtotalActionPerformed(evt);
            }
        });

        lblIVA.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        lblIVA.setText("I.V.A.");

        txtIVA.setEditable(false);
        txtIVA.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        txtIVA.setHorizontalAlignment(JTextField.RIGHT);
        txtIVA.setText("0.00");
        txtIVA.setMargin(new Insets(2, 2, 2, 4));
        txtIVA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtIVAActionPerformed(evt);
            }
        });

        jLabel5.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        jLabel5.setText("Total Venta");

        txtTotal.setEditable(false);
        txtTotal.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        txtTotal.setHorizontalAlignment(JTextField.RIGHT);
        txtTotal.setText("0.00");
        txtTotal.setMargin(new Insets(2, 2, 2, 4));
        txtTotal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtTotalActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblSubtotal)
                    .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblIVA))
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txtIVA, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtSubtotal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtTotal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSubtotal)
                    .addComponent(txtSubtotal))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblIVA)
                    .addComponent(txtIVA))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtTotal)))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jScrollPane1)
                            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(9, 9, 9)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jScrollPane2)
                                    .addComponent(prodImg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(btnPrintTicket)
                                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addGap(7, 7, 7))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(prodImg, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnPrintTicket))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sets the initial size to 1024 by 720, above the 980 by 600 minimum set earlier.
        setBounds(0, 0, 1024, 720);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Ends the program after the user confirms; declining leaves the current sale on screen.
     */
    private void btnCerrarSesiónActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCerrarSesiónActionPerformed
        // Cerrar Sesiòn
        if (dialog.Confirm("¿Desea cerrar su sesión de trabajo actual?") == JOptionPane.YES_OPTION) {
            // System.exit also stops the clock timer thread started in setTimers.
            System.exit(0);
        }
    }//GEN-LAST:event_btnCerrarSesiónActionPerformed

    private void btnAplicarCobroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAplicarCobroActionPerformed
        // Opens the charge dialog only when the grid has at least one row.
        if (rowCount() > 0) {
            AplicarCobro apc = new AplicarCobro(this);
            apc.setIconImage(getIconImage());
            apc.setVisible(true);
        }
    }//GEN-LAST:event_btnAplicarCobroActionPerformed

    private void btnGuardarPedidoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGuardarPedidoActionPerformed
        // The confirmation is asked first; with an empty grid the user can confirm and nothing is
        // saved.
        if (dialog.Confirm("Confirme para guardar venta y generar ticket") == JOptionPane.YES_OPTION) {
            if (rowCount() > 0) {
                // Guardar Pedido (limpia IdVenta si se guarda; si falla, se conserva el pedido que se edita)
                guardarPedido();
            }
        }
    }//GEN-LAST:event_btnGuardarPedidoActionPerformed

    /**
     * Opens the product search dialog with this frame as owner.
     */
    private void btnBuscarProductoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBuscarProductoActionPerformed
        BuscarProducto frmBuscaProducto = new BuscarProducto(this);
        frmBuscaProducto.setVisible(true);
    }//GEN-LAST:event_btnBuscarProductoActionPerformed

    private void txtSubtotalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtSubtotalActionPerformed
    }//GEN-LAST:event_txtSubtotalActionPerformed

    /**
     * Left empty; the lookup on Enter is done by the listener added in setListeners.
     */
    private void txtCodigoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtCodigoActionPerformed
    }//GEN-LAST:event_txtCodigoActionPerformed

    private void btnModificaCantidadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnModificaCantidadActionPerformed
        // Needs a selected row. The dialog receives tblModel, so it works on the same rows the
        // grid shows.
        if (selectedRow() >= 0) {
            ModificarCantidad frmModificaCantidad = new ModificarCantidad(this, tblModel);
            frmModificaCantidad.setVisible(true);
        }
    }//GEN-LAST:event_btnModificaCantidadActionPerformed

    private void btnEliminarProductoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnEliminarProductoActionPerformed
        // Eliminar fila de la grilla
        int row = selectedRow();
        // Does nothing without a selection; deleteRow also recomputes totals.
        if (row >= 0) {
            if (dialog.Confirm("¿Desea eliminar el producto seleccionado?") == JOptionPane.YES_OPTION) {
                deleteRow(row);
            }
        }
    }//GEN-LAST:event_btnEliminarProductoActionPerformed

    private void btnVerificarExistenciasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVerificarExistenciasActionPerformed
        // Verificar existencias de articulo en sucursales
        int row = selectedRow();
        if (row >= 0) {
            // Reads the product id from a hidden model column, using the view row as the model
            // row.
            int prodId = Integer.parseInt(tblModel.getValueAt(row, IDX_ID_PRODUCTO).toString());
            VerificarExistencias frmVerificaExistencias = new VerificarExistencias(this, prodId, tblModel);
            frmVerificaExistencias.setVisible(true);
        }
    }//GEN-LAST:event_btnVerificarExistenciasActionPerformed

    private void txtIVAActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtIVAActionPerformed
    }//GEN-LAST:event_txtIVAActionPerformed

    private void txtTotalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtTotalActionPerformed
    }//GEN-LAST:event_txtTotalActionPerformed

    private void btnListarVentasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnListarVentasActionPerformed
        // Opens the saved-orders list with this frame as owner.
        ListarVentas frmListarPedidos = new ListarVentas(this);
        frmListarPedidos.setVisible(true);
    }//GEN-LAST:event_btnListarVentasActionPerformed

    private void btnSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSyncActionPerformed
        // Opens the synchronisation dialog with this frame as owner.
        Sincronizacion frmSync = new Sincronizacion(this);
        frmSync.setVisible(true);
    }//GEN-LAST:event_btnSyncActionPerformed

    private void txtArticulosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtArticulosActionPerformed
    }//GEN-LAST:event_txtArticulosActionPerformed

    private void btnPrintTicketActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnPrintTicketActionPerformed
        SalesTicket ticket = new SalesTicket();
        ticket.setIdVenta(3);
        ticket.actionPerformed(null);
    }//GEN-LAST:event_btnPrintTicketActionPerformed

    /**
     * Decodes the Base64 text to bytes, reads them as an image, scales it to a square that fits
     * the label, and shows it. Decoding and read errors are printed to standard output and the
     * previous icon stays.
     */
    private void showProductImage(String imgBase64) {
        try {
            byte[] btDataFile = Base64.decode(imgBase64);
            BufferedImage image = resizeImage(ImageIO.read(new ByteArrayInputStream(btDataFile)));
            prodImg.setIcon(new ImageIcon(image));
        } catch (Base64DecodingException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    protected BufferedImage resizeImage(BufferedImage originalImage) {
        // A new BufferedImage cannot be created with TYPE_CUSTOM (0), so images of that type are
        // drawn into an ARGB buffer instead.
        int type = (originalImage.getType() == 0) ? BufferedImage.TYPE_INT_ARGB : originalImage.getType();
        // The side of the square is the smaller label dimension. A 250 by 300 label gives 250 by
        // 250, and the original aspect ratio is not kept.
        int size = (prodImg.getWidth() < prodImg.getHeight()) ? prodImg.getWidth() : prodImg.getHeight();
        BufferedImage resizedImage = new BufferedImage(size, size, type);
        Graphics2D g = resizedImage.createGraphics();
        // Drawing with a target width and height scales the whole source into the square.
        g.drawImage(originalImage, 0, 0, size, size, null);
        g.dispose();

        return resizedImage;
    }

    /**
     * Builds the same square, label-sized copy of the image as resizeImage.
     */
    private BufferedImage resizeImageWithHint(BufferedImage originalImage) {
        int type = (originalImage.getType() == 0) ? BufferedImage.TYPE_INT_ARGB : originalImage.getType();
        int size = (prodImg.getWidth() < prodImg.getHeight()) ? prodImg.getWidth() : prodImg.getHeight();
        BufferedImage resizedImage = new BufferedImage(size, size, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, size, size, null);
        g.dispose();
        g.setComposite(AlphaComposite.Src);

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        return resizedImage;
    }

    /**
     * Replaces the placeholder model with the real one, installs the renderer, sets column widths,
     * and hides the columns that are not displayed while keeping their data in the model.
     */
    private void formatGrid() {
        // No cell can be edited from the table; values change only through code here and the
        // dialogs that receive tblModel.
        tblModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // Header order must match the IDX_ constants and the procedures' row layout, since fetched
        // rows are added unchanged.
        tblModel.setColumnIdentifiers(new Object[]{"Cant.", "Código", "Descripción", "P. Unitario", "P. Unitario", "Importe", "I.V.A.", "Importe", "tasa_iva", "iva_incluido", "Image", "ID_Producto", "Cant-Precio", "Oferta", "P. Mayoreo"});
        tblRowList.setModel(tblModel);
        // DefaultTableModel reports Object as every column class, so this renderer handles every
        // cell.
        tblRowList.setDefaultRenderer(Object.class, new customRenderer());

        // Configuración del encabezado de columnas de Resultados
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) tblRowList.getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
        tblRowList.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 18));

        // Array con los tamaños correspondientes al contenido de ambos tipos de vista
        int[] w = {60, 120, 253, 120, 0, 0, 0, 120};
        // Widths cover only the first eight columns. Without breakdown the visible ones get
        // quantity 60, code 120, description 253, unit price 120 and total 120. With breakdown,
        // the price without VAT and the amount take the two 120 widths instead.
        if (config.getDesglosaTotal() == 1) {
            w = new int[]{60, 120, 253, 0, 120, 120, 0, 0};
        }

        // Establecer dimensiones de columnas
        for (int t = 0; t < w.length; t++) {
            // Widths are set while all fifteen columns are still in the view, so t equals the
            // model index.
            tblRowList.getColumnModel().getColumn(t).setPreferredWidth(w[t]);
        }

        // Columns are removed from the highest index down. Each removal shifts the view indices
        // after it, so going from 14 to 8 leaves 0 to 7 at their model positions and the IDX_
        // constants still address the right columns.
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_PRECIO_MAYOREO));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_OFERTA));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_CANTIDAD_PRECIO));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_ID_PRODUCTO));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_IMAGEN));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_IVA_INCLUIDO));
        tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_TASA_IVA));

        if (config.getDesglosaTotal() == 1) {
            // Again removed in descending order (7, 6, 3), leaving quantity, code, description,
            // price without VAT and amount.
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_TOTAL));
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_IVA));
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_PRECIO_UNITARIO));
        } else {
            // Removed in descending order (6, 5, 4), leaving quantity, code, description, unit
            // price and total.
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_IVA));
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_SUBTOTAL));
            tblRowList.removeColumn(tblRowList.getColumnModel().getColumn(IDX_PRECIO_VENTA));
        }
    } // formatGrid

    /**
     * Adds the listeners that drive the form. Selection updates the detail pane, Enter in the code
     * field runs the lookup, typed letters become capitals, and the function keys call the button
     * handlers.
     */
    private void setListeners() {
        // Selección de rengong en grilla de resultados
        tblRowList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Any selection change, including one caused by removing rows, refreshes the
                // description, image and button states.
                onRowSelection();
            }
        });

        // Evento para ingreso de código de producto
        txtCodigo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The trimmed text goes to findProductByCode, which clears the field after a hit.
                findProductByCode(txtCodigo.getText().trim());
            }
        });

        txtCodigo.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
                // Capitalización del codigo de producto
                char key = Character.toUpperCase(e.getKeyChar());
                // Changing the key char before it is inserted makes the field hold upper-case
                // codes. findProductInGrid compares codes with equals, which is case-sensitive.
                e.setKeyChar(key);
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        // Listeners de funciones de teclado
        AbstractAction af1 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnBuscarProductoActionPerformed(e);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW lets the key work from whichever component in the frame has
        // focus.
        getRootPane().registerKeyboardAction(af1, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af2 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnModificaCantidadActionPerformed(e);
            }
        };
        getRootPane().registerKeyboardAction(af2, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // JTable binds F2 to start editing in its own input map. This WHEN_FOCUSED binding on the
        // table takes precedence, so F2 still opens the quantity dialog while the grid has focus.
        tblRowList.registerKeyboardAction(af2, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_FOCUSED);

        AbstractAction af3 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnVerificarExistenciasActionPerformed(e);
            }
        };
        getRootPane().registerKeyboardAction(af3, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af4 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnGuardarPedidoActionPerformed(e);
            }
        };
        // F4 calls the save handler directly, so it works even while onRowSelection has disabled
        // the save button.
        getRootPane().registerKeyboardAction(af4, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af5 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnAplicarCobroActionPerformed(e);
            }
        };
        // F5 reaches the charge handler even though the button is hidden.
        getRootPane().registerKeyboardAction(af5, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af6 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnEliminarProductoActionPerformed(e);
            }
        };
        getRootPane().registerKeyboardAction(af6, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af8 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnListarVentasActionPerformed(e);
            }
        };
        getRootPane().registerKeyboardAction(af8, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af11 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnSyncActionPerformed(e);
            }
        };
        getRootPane().registerKeyboardAction(af11, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction af12 = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                btnCerrarSesiónActionPerformed(e);
            }
        };
        // F12 leads to the exit confirmation.
        getRootPane().registerKeyboardAction(af12, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Looks up a code with stp_producto_x_codigo and uses only the first row. A database error
     * shows a message and returns with the grid unchanged. When no row comes back, an error
     * message is shown and the typed code stays in the field.
     */
    protected void findProductByCode(String productCode) {
        Object[] data = null;

        try {
            DBO dbHandler = new DBO();
            dbHandler.prepare("{CALL stp_producto_x_codigo(?)}");
            dbHandler.bindString(1, productCode);
            dbHandler.execute();

            // DBO.rs is static, so the result is read from the result set shared by every DBO
            // instance, right after this execute.
            if (DBO.rs.first()) {
                data = dbHandler.fetchRow();
            }
            dbHandler.close();
        } catch (Exception e) {
            System.out.println("Error en busqueda de código de producto.\n" + e.getMessage());
            dialog.Error("Error en busqueda de código de producto.\n" + e.getMessage());
            return;
        }

       int idx;

        if (data != null) {
            // Grid codes are trimmed before comparing; the fetched code is compared as returned.
            idx = findProductInGrid(data[IDX_CLAVE].toString());

            if (idx == -1) {
                // New products go to the end of the model, and that last index is selected below.
                tblModel.addRow(data);
                idx = tblModel.getRowCount() - 1;
            } else {
                // Merging adds the fetched quantity to the one already in the grid: a fetched 1 on
                // a row holding 2 gives 3. updateGridRow copies only quantity, description, VAT
                // flag and image, and the prices come from updateTotals.
                data[IDX_CANTIDAD] = format.toInt(data[IDX_CANTIDAD]) + format.toInt(tblModel.getValueAt(idx, IDX_CANTIDAD));
                updateGridRow(idx, data);
            }

            // Totals are recomputed before selecting so the row shows the price for its new
            // quantity.
            updateTotals();

            // Clearing the field readies it for the next scan.
            txtCodigo.setText("");
            // Selecting the row fires onRowSelection, which shows its description and image.
            tblRowList.setRowSelectionInterval(idx, idx);
        } else {
            dialog.Error("Producto no encontrato en el catálogo.");
        }
    }

    /**
     * Linear scan that returns the first row whose trimmed code equals productCode, or -1. The
     * view row count equals the model's because the table has no filter.
     */
    private int findProductInGrid(String productCode) {
        // Buscar si el producto ya está en el grid
        int index = -1;
        int n = tblRowList.getRowCount();
        for (int i = 0; i < n; i++) {
            String gridCode = tblModel.getValueAt(i, IDX_CLAVE).toString().trim();
            if (gridCode.equals(productCode)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Copies four fields of a fetched row into an existing row; price, amount and tier columns are
     * left for updateTotals.
     */
    protected void updateGridRow(int row, Object[] data) {
        tblModel.setValueAt(data[IDX_CANTIDAD], row, IDX_CANTIDAD);
        tblModel.setValueAt(data[IDX_DESCRIPCION], row, IDX_DESCRIPCION);
        tblModel.setValueAt(data[IDX_IVA_INCLUIDO], row, IDX_IVA_INCLUIDO);
        tblModel.setValueAt(data[IDX_IMAGEN], row, IDX_IMAGEN);
    }

    /**
     * Sets only the quantity; prices and totals stay stale until updateTotals is called.
     */
    protected void updateGridRow(int row, int cantidad) {
        tblModel.setValueAt(cantidad, row, IDX_CANTIDAD);
    }

    /**
     * Reprices the grid in two passes. The first asks the database for each row's prices at its
     * current quantity and counts offer and non-offer units. The second chooses base or wholesale
     * price, splits or adds VAT, and writes line and footer amounts. With VAT included, price
     * 116.00, rate 16 and quantity 3, the row shows price without VAT 100.00, amount 300.00, VAT
     * 48.00 and total 348.00.
     */
    protected void updateTotals() {
        // Actualizar valores de totales por producto (si corresponde) y los totales generales
        RoundingMode HALF_UP = RoundingMode.HALF_UP;
        // All running sums start at 0.00 with two decimals.
        BigDecimal ZERO = new BigDecimal("0.00").setScale(2, HALF_UP);
        BigDecimal subtotal = ZERO, iva = ZERO, total = ZERO;


        // Variables auiliares
        BigDecimal tasaIVA = ZERO;
        BigDecimal precioVenta = ZERO;
        BigDecimal precioProducto = ZERO;
        BigDecimal importe = ZERO;
        BigDecimal _iva = ZERO;
        int idProducto = 0;
        Boolean oferta = false;

        // Cargar datos de la sucursal
        sucursal.loadSucursal(config.getIdTienda());
        // Threshold of non-offer units that unlocks wholesale prices; a value of 0 or less
        // disables them.
        int cantidadMayoreo = sucursal.getCantidad_mayoreo();

        // Recalcular precios en base a cantidades
        int n = tblRowList.getRowCount();
        int nMayoreo = 0;
        int nOferta = 0;
        for (int i = 0; i < n; i++) {
            idProducto = format.toInt(tblModel.getValueAt(i, IDX_ID_PRODUCTO));
            int cantidad = format.toInt(tblModel.getValueAt(i, IDX_CANTIDAD));
            Object[] precios = findProductPrice(idProducto, cantidad);
            // Resetting the unit price from the database on each call matters. The second pass may
            // overwrite it with a VAT-added value, which would otherwise be taxed again on the
            // next call.
            tblModel.setValueAt(precios[0], i, IDX_PRECIO_UNITARIO);
            tblModel.setValueAt(precios[1], i, IDX_PRECIO_MAYOREO);
            tblModel.setValueAt(precios[2], i, IDX_CANTIDAD_PRECIO);
            tblModel.setValueAt(precios[3], i, IDX_OFERTA);

            // Offer and non-offer units are counted separately; only the non-offer count is
            // compared with the wholesale threshold.
            oferta = (format.toInt(precios[3]) == 1);
            nOferta += (oferta) ? cantidad : 0;
            nMayoreo += (!oferta) ? cantidad : 0;
        }

        // Actualizar contador de articulos
        txtArticulos.setText(Integer.toString(nMayoreo + nOferta));

        for (int i = 0; i < n; i++) {
            // Verificar si hay que aplicar precio de mayoreo
            int cantidad = format.toInt(tblModel.getValueAt(i, IDX_CANTIDAD));
            // Starts from the base price just written in the first pass.
            precioVenta = format.setAmount(tblModel.getValueAt(i, IDX_PRECIO_UNITARIO), 2, HALF_UP);
            oferta = (format.toInt(tblModel.getValueAt(i, IDX_OFERTA)) == 1);
            int cantidadTabulador = format.toInt(tblModel.getValueAt(i, IDX_CANTIDAD_PRECIO));
            // Wholesale applies to a non-offer row only when the branch threshold is positive, the
            // grid's non-offer units reach it, and the row's own tier is below it. With a
            // threshold of 10 and 12 non-offer units across rows, every non-offer row with a tier
            // under 10 switches.
            if (!oferta && (cantidadMayoreo > 0) && (nMayoreo >= cantidadMayoreo) && (cantidadTabulador < cantidadMayoreo)) {
                // Cargar precio de mayoreo
                precioVenta = format.setAmount(tblModel.getValueAt(i, IDX_PRECIO_MAYOREO), 2, HALF_UP);
            }

            tblModel.setValueAt(format.formatNumber(precioVenta), i, IDX_PRECIO_UNITARIO);

            // A stored rate of 16.00 becomes 0.1600.
            tasaIVA = format.setAmount(tblModel.getValueAt(i, IDX_TASA_IVA), 2, HALF_UP).movePointLeft(2);
            // Desglose del IVA
            int IVAIncluido = format.toInt(tblModel.getValueAt(i, IDX_IVA_INCLUIDO));
            if (IVAIncluido == 1) {
                // Desglosar Impuesto
               BigDecimal _factorDesglose = tasaIVA.add(BigDecimal.ONE);
               // Price without VAT is the gross price divided by (1 + rate), rounded half up to
               // cents: 116.00 / 1.16 = 100.00.
               precioVenta = precioVenta.divide(_factorDesglose, 2, HALF_UP);
            } else {
                // Calcular importe del IVA
                BigDecimal _precioIVA = precioVenta.multiply(tasaIVA).setScale(2, HALF_UP);

                // Agregar IVA al precio de Venta
                _precioIVA = _precioIVA.add(precioVenta);
                // For prices that exclude VAT, the displayed unit price becomes price plus VAT:
                // 100.00 at 16 percent gives 16.00 + 100.00 = 116.00.
                tblModel.setValueAt(format.formatNumber(_precioIVA), i, IDX_PRECIO_UNITARIO);
            }

            // The price without VAT is stored for both kinds of price.
            tblModel.setValueAt(format.formatNumber(precioVenta), i, IDX_PRECIO_VENTA);

            // Obtener precio sin IVA
            precioProducto = format.setAmount(tblModel.getValueAt(i, IDX_PRECIO_VENTA), 2, HALF_UP);

            // Amount without VAT is the price without VAT times the quantity.
            importe = precioProducto.multiply(new BigDecimal(Integer.toString(cantidad)));

            // Aplicar método dependiendo del tipo de amuento IVA
            if (IVAIncluido == 1) {
                // For VAT-included prices the amount is recomputed from the gross line total and
                // rounded once. Three units at 9.99 and 16 percent give 29.97 / 1.16 = 25.84,
                // where rounding per unit (8.61 × 3) would give 25.83.
                precioProducto = format.setAmount(tblModel.getValueAt(i, IDX_PRECIO_UNITARIO), 2, HALF_UP);
                // Desglosar IVA, calcular subtotal sin impuesto
                BigDecimal _factorDesglose = tasaIVA.add(BigDecimal.ONE);
                importe = precioProducto.multiply(new BigDecimal(Integer.toString(cantidad))).divide(_factorDesglose, 2, RoundingMode.HALF_UP);
            }

            // The subtotal sums the amounts without VAT.
            subtotal = subtotal.add(importe);
            // Calcular importe del IVA
            _iva = importe.multiply(tasaIVA).setScale(2, HALF_UP);

            // Pasar al grid
            iva = iva.add(_iva);
            // Line VAT is the amount times the rate, rounded to cents, and the footer total adds
            // amount plus that VAT for each row.
            total = total.add(importe).add(_iva);

            tblModel.setValueAt(format.formatNumber(importe), i, IDX_SUBTOTAL);
            tblModel.setValueAt(format.formatNumber(_iva), i, IDX_IVA);
            // The line total written to the grid is the same amount plus VAT that was added to the
            // footer total.
            tblModel.setValueAt(format.formatNumber(importe.add(_iva)), i, IDX_TOTAL);

        } // for

        // Pasar totales a los textfields de la parte inferior del formulario
        txtSubtotal.setText(format.formatNumber(subtotal));
        txtIVA.setText(format.formatNumber(iva));
        // The footer fields hold formatted text, which guardarPedido later unformats and parses.
        txtTotal.setText(format.formatNumber(total));

    }

    /**
     * Calls stp_precioProductoNew with branch, product and quantity and returns the first row.
     * updateTotals reads its elements 0 to 3 as base price, wholesale price, tier quantity and
     * offer flag. There is no error handling in this method.
     */
    private Object[] findProductPrice(int IdProducto, int Cantidad) {
        // Obtener precios del producto según la cantidad
        DBO dbH = new DBO();
        dbH.prepare("{CALL stp_precioProductoNew(?,?,?)}");
        dbH.bindInt(1, config.getIdTienda());
        dbH.bindInt(2, IdProducto);
        dbH.bindInt(3, Cantidad);
        dbH.execute();
        // Moves to the first result row before fetchRow reads it.
        dbH.first();
        Object[] price = dbH.fetchRow();
        dbH.close();
        return price;
    } // findProductPrice

    private void calc() {   // Función de pruebas
        int cantidad = 756;
        float tasaIVA = 16.00F, precio = 1000.00F, subtotal = 0.00F, iva = 0.00F, total = 0.00F;
        subtotal = (cantidad * precio) / (1 + (tasaIVA / 100));
        iva = (subtotal * tasaIVA / 100);
        total = subtotal + iva;
        System.out.println("Subtotal = " + subtotal);
        System.out.println("IVA = " + iva);
        System.out.println("Total = " + total);
    }

    /**
     * Returns the view index of the selection, or -1. Callers use it as a model index, which holds
     * while the table has no sorter.
     */
    protected int selectedRow() {
        // Delevuve número de fila selecionada
        return tblRowList.getSelectedRow();
    }

    /**
     * View row count; the save and charge handlers use it to skip an empty grid.
     */
    protected int rowCount() {
        // Devuelve el nùmero de filas del grid
        return tblRowList.getRowCount();
    }

    /**
     * Removing the row changes the selection and so triggers onRowSelection; totals are recomputed
     * afterwards.
     */
    protected void deleteRow(int row) {
        tblModel.removeRow(row);
        updateTotals();
    }

    /* Evento que se produce al seleccionar un artículo de la grilla de resultados */
    private void onRowSelection() {
        // Poner imagen y descripcion del producto
        Boolean isRowSelected = selectedRow() > -1;

        // With a selection, shows the row's description and image; otherwise clears both.
        if (isRowSelected) {
            // Reads through the table's model with the view row, which is the same as the model
            // row here.
            txtDescripcion.setText(tblRowList.getModel().getValueAt(tblRowList.getSelectedRow(), IDX_DESCRIPCION).toString()); // Descripción del producto
            Object imgData = tblRowList.getModel().getValueAt(tblRowList.getSelectedRow(), IDX_IMAGEN);    // Imagen

            // A null or blank image cell shows config.defaultImage instead.
            if (imgData == null || imgData.toString().trim().equals("")) {
                // Poner imagen por defecto
                showProductImage(config.defaultImage);
            } else {
                // Mostrar imagen del resultado seleccionado
                showProductImage(imgData.toString());
            }
        } else {
            // Limpiar datos
            txtDescripcion.setText("");
            // Clearing the icon leaves the empty bordered label.
            prodImg.setIcon(null);
        }

        // Row-dependent buttons follow the selection; the charge button stays disabled in every
        // case.
        btnModificaCantidad.setEnabled(isRowSelected);
        btnAplicarCobro.setEnabled(false);
        btnEliminarProducto.setEnabled(isRowSelected);
        btnVerificarExistencias.setEnabled(isRowSelected);
        btnGuardarPedido.setEnabled(isRowSelected);

    }

    /**
     * Saves the grid as one sale and returns its movement id, or 0 on any error. Header totals are
     * parsed from the footer text, a header row is inserted with idVenta (null for a new sale),
     * and each grid row is inserted as a detail linked to the returned id. On success the grid is
     * emptied, the ticket printed, the reference shown and idVenta cleared. On failure the grid
     * and idVenta keep their values.
     */
    int guardarPedido() {
        // unformatNumber strips the display formatting so parseFloat accepts the text.
        float subtotal = Float.parseFloat(format.unformatNumber(txtSubtotal.getText()));
        float iva = Float.parseFloat(format.unformatNumber(txtIVA.getText()));
        float total = Float.parseFloat(format.unformatNumber(txtTotal.getText()));
        
        try {
            DBO dbHandler = new DBO();
            dbHandler.prepare("{CALL stp_insertarMovimiento(?,?,?,?,?,?,?)}");
            // null marks a new sale; an edited sale passes the id stored by loadVentaDetail.
            if (idVenta == null)  {
                dbHandler.bindString(1, null);
            } else  {
                dbHandler.bindInt(1, Integer.parseInt(idVenta.toString()));
            }
            dbHandler.bindInt(2, config.getIdTienda());
            dbHandler.bindInt(3, TIPO_MOVIMIENTO_VENTA);
            dbHandler.bindFloat(4, subtotal);
            dbHandler.bindFloat(5, iva);
            dbHandler.bindFloat(6, total);
            dbHandler.bindInt(7, getIdUsuario());
            dbHandler.execute();
            // The first result row of the header procedure carries the new id_movimiento and its
            // referencia.
            DBO.rs.first();
            int IdMovimiento = DBO.rs.getInt("id_movimiento");
            String RefMovimiento = DBO.rs.getString("referencia");

            // Guardar detalle de Pedido
            int n = tblRowList.getRowCount();

            // The same handler is prepared again for the detail procedure and executed once per
            // row with fresh bindings.
            dbHandler.prepare("{CALL stp_insertarDetalleMovimiento(?,?,?,?,?,?,?,?,?,?)}");

            for (int i = 0; i < n; i++) {
                dbHandler.bindInt(1, IdMovimiento); // id_movimiento
                dbHandler.bindInt(2, Integer.parseInt(tblModel.getValueAt(i, IDX_ID_PRODUCTO).toString().trim()));                           // id_producto
                dbHandler.bindInt(3, Integer.parseInt(tblModel.getValueAt(i, IDX_CANTIDAD).toString().trim()));                           // cantidad
                // The saved precio is the displayed unit price, which for prices excluding VAT
                // already has VAT added by updateTotals.
                dbHandler.bindFloat(4, Float.parseFloat(format.unformatNumber(tblModel.getValueAt(i, IDX_PRECIO_UNITARIO).toString().trim())));           // precio
                dbHandler.bindInt(5, Integer.parseInt(tblModel.getValueAt(i, IDX_IVA_INCLUIDO).toString().trim()));                            // iva_incluido
                // The VAT rate is parsed as it stands in the model, without unformatting.
                dbHandler.bindFloat(6, Float.parseFloat(tblModel.getValueAt(i, IDX_TASA_IVA).toString().trim()));                             // tasa_iva
                dbHandler.bindFloat(7, Float.parseFloat(format.unformatNumber(tblModel.getValueAt(i, IDX_PRECIO_VENTA).toString().trim())));           // preciosin_iva
                dbHandler.bindFloat(8, Float.parseFloat(format.unformatNumber(tblModel.getValueAt(i, IDX_SUBTOTAL).toString().trim())));             // importe
                dbHandler.bindFloat(9, Float.parseFloat(format.unformatNumber(tblModel.getValueAt(i, IDX_IVA).toString().trim())));                 // iva
                dbHandler.bindFloat(10, Float.parseFloat(format.unformatNumber(tblModel.getValueAt(i, IDX_TOTAL).toString().trim())));                // total 
                dbHandler.execute();
            }
            dbHandler.close();

            // Limpiar grilla
            for (int i = n; i > 0; i--) {
                // Rows are removed from the end so the remaining indices stay valid: with 3 rows,
                // indices 2, 1 and 0 are removed in that order.
                tblModel.removeRow(i - 1);
            }
            // With an empty grid, this resets the unit counter and the footer totals to zero.
            updateTotals();

            // Imprimir ticket
            SalesTicket ticket = new SalesTicket();
            ticket.setIdVenta(IdMovimiento);
            // The ticket uses the id just returned by the header insert.
            ticket.actionPerformed(null);
            dialog.Notify("La venta se guardó correctamente.\n\nNo. de Referencia = " + RefMovimiento);
            // idVenta is cleared only here, after every earlier step has succeeded.
            idVenta = null;
            return IdMovimiento;
        } catch (Exception e) {
            System.out.println("Error de SQL:\n" + e.getMessage());
            dialog.Error("No se pudo guardar la venta:\n" + e.getMessage());
        }
        return 0;
    }

    /**
     * Refreshes the date field once right away and then every 60000 ms, on the Timer's own thread.
     * new Timer() creates a non-daemon thread, so the process ends through System.exit.
     */
    private void setTimers() {
        // Fecha-Hora
        Timer clockUpdate = new Timer();
        clockUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                // Actualizar Fecha-Hora en el formulario
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date = new Date();
                // The format is day/month/year with 24-hour time to the minute.
                txtFecha.setText(dateFormat.format(date));
            }
        }, new Date(), 60000);  // 1 min.
    }

    /**
     * Loads a stored sale for editing. It fetches the detail rows with stp_detalleMovimiento,
     * replaces the grid with them, reprices, and remembers the id so guardarPedido sends it. On an
     * error the message is shown and idVenta keeps its old value, while any rows removed before
     * the error stay removed.
     */
    public void loadVentaDetail(int id) {
        try {
            DBO dbP = new DBO();
            dbP.prepare("{CALL stp_detalleMovimiento(?)}"); // Cargar detalle de venta para editar
            dbP.bindInt(1, id);
            dbP.execute();
            // Positions the shared result set before its first row so the next() loop reads every
            // row.
            DBO.rs.beforeFirst();

            // Limpiar grilla
            int n = tblModel.getRowCount();
            for (int i = n; i > 0; i--) {
                tblModel.removeRow(i - 1);
            }

            while (dbP.next()) {
                // Each row is added unchanged, so its columns must follow the IDX_ layout.
                tblModel.addRow(dbP.fetchRow());
            }
            dbP.close();

            // Prices are recomputed by updateTotals, which resets each unit price from the current
            // branch prices rather than keeping the stored one.
            updateTotals();

            // The id is stored only after the rows and totals have loaded.
            idVenta = id;
        } catch (Exception e) {
            System.out.println("Error en la consulta:\n" + e.getMessage());
            dialog.Error("No se pudo cargar el pedido:\n" + e.getMessage());
        }

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAplicarCobro;
    private JButton btnBuscarProducto;
    private JButton btnCerrarSesión;
    private JButton btnEliminarProducto;
    private JButton btnGuardarPedido;
    private JButton btnListarVentas;
    private JButton btnModificaCantidad;
    private JButton btnPrintTicket;
    private JButton btnSync;
    private JButton btnVerificarExistencias;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel lblIVA;
    private JLabel lblSubtotal;
    private JLabel lblArticulos;
    public javax.swing.JLabel lblUsuario;
    public javax.swing.JLabel lblFecha;
    private JLabel prodImg;
    /**
     * Table view over tblModel. Its row indices are used as model indices throughout, which relies
     * on no sorter or filter being installed.
     */
    private JTable tblRowList;
    private JTextField txtArticulos;
    private JTextField txtCodigo;
    private JTextArea txtDescripcion;
    private JTextField txtFecha;
    private JTextField txtIVA;
    private JTextField txtSubtotal;
    public javax.swing.JTextField txtSucursal;
    /**
     * Package-private, so it is visible to other classes in the package.
     */
    JTextField txtTotal;
    public javax.swing.JTextField txtUsuario;
    // End of variables declaration//GEN-END:variables
}
