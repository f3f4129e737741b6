/*
 * Entry point and login window; main creates the window on the Swing event thread. Entrar, or
 * Enter in the password field, calls stp_login with the trimmed user name and the password. A
 * returned row supplies the user id and the name shown in a new MainForm, which receives this
 * window; the login window is then hidden rather than disposed. With no row an error is shown and
 * the window stays open for another try.
 */
package gardeRia.Main;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import gardeRia.utils.DBO;
import gardeRia.utils.DialogBox;

public class Login extends JFrame
{
	private DialogBox dialog = new DialogBox();

	private JButton btnEntrar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPasswordField txtPassword;
	private JTextField txtUsuario;

	public Login()
	{
		initComponents();
		setLocationRelativeTo(null);
	}
	private void initComponents()
	{
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		txtUsuario = new JTextField();
		txtPassword = new JPasswordField();
		btnEntrar = new JButton();

		// Closing this window ends the application.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("gardeRia v1.0 - Inicio de sesión");
		setResizable(false);

		jLabel1.setFont(new Font("Tahoma", 0, 14));
		jLabel1.setText("Usuario");
		jLabel2.setFont(new Font("Tahoma", 0, 14));
		jLabel2.setText("Contraseña");
		txtUsuario.setFont(new Font("Tahoma", 0, 14));
		txtPassword.setFont(new Font("Tahoma", 0, 14));
		// One listener serves both the button and Enter in the password field. Enter in the user
		// field has no action.
		ActionListener entrarListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnEntrarActionPerformed(evt);
			}
		};
		txtPassword.addActionListener(entrarListener);
		btnEntrar.setFont(new Font("Tahoma", 0, 14));
		btnEntrar.setText("Entrar");
		btnEntrar.addActionListener(entrarListener);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel1).addComponent(jLabel2))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(txtUsuario, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
						.addComponent(btnEntrar))
				.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel1))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(btnEntrar)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		pack();
	}

	private void btnEntrarActionPerformed(ActionEvent evt)
	{
		DBO dbh = new DBO();
		dbh.prepare("{CALL stp_login(?,?)}");
		// The user name is trimmed but the password is passed exactly as typed, so spaces around
		// the password count.
		dbh.bindString(1, txtUsuario.getText().trim());
		dbh.bindString(2, new String(txtPassword.getPassword()));
		dbh.execute();
		// first() moves to the first row and is false when the procedure returned no rows. The row
		// is copied out before close, because closing the connection also closes its result.
		Object[] row = dbh.first() ? dbh.fetchRow() : null;
		dbh.close();

		if (row == null)
		{
			dialog.Error("Usuario o contraseña incorrectos.");
			return;
		}
		// Column 0 of the row is parsed as the user id and column 1 is shown as the user name.
		// MainForm is given this window.
		MainForm frmMain = new MainForm(this);
		frmMain.setIdUsuario(Integer.parseInt(row[0].toString()));
		frmMain.txtUsuario.setText(row[1].toString());
		frmMain.setVisible(true);
		// Hidden, not disposed, so the same window object stays available to MainForm.
		setVisible(false);
	}

	/**
	 * Builds and shows the login window on the event thread.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new Login().setVisible(true);
			}
		});
	}
}
