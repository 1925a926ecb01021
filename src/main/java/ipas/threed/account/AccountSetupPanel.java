package ipas.threed.account;

import ipas.core.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Sets up the user's 3D account: name and password signed in with the 3D account service. The
 * service is a stand-in on this machine: it accepts any name with a password. A passed sign-in
 * records the account and fires "Setup3DAccount Passed".
 */
public class AccountSetupPanel extends JPanel {

	private final AppContext context;

	private final JTextField nameField = new JTextField(20);

	private final JPasswordField passwordField = new JPasswordField(20);

	private final JLabel status = new JLabel(" ");

	private final JButton signInButton = new JButton("Sign In");

	private ActionListener listener = null;

	private JFrame wizard = null;

	public AccountSetupPanel(AppContext context) {
		super(new BorderLayout());
		this.context = context;
		add(new JLabel("Set up your 3D account: enter your name and a password."), BorderLayout.NORTH);
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Name:"));
		fields.add(nameField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);
		JPanel centre = new JPanel(new FlowLayout(FlowLayout.CENTER));
		centre.add(fields);
		add(centre, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(status, BorderLayout.CENTER);
		south.add(signInButton, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
		signInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				signIn();
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/** The window the panel shows in: Enter presses the panel's main button. */
	public void setWizard(JFrame wizard) {
		this.wizard = wizard;
		wizard.getRootPane().setDefaultButton(signInButton);
	}

	/** Puts the cursor into the name field. */
	public void display() {
		nameField.requestFocusInWindow();
	}

	private void signIn() {
		String name = nameField.getText().trim();
		if (name.length() == 0 || passwordField.getPassword().length == 0) {
			status.setText("Please enter your name and a password.");
			return;
		}
		context.getPlatform().setAccount(name);
		status.setText("Signed in as " + name + ".");
		if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Setup3DAccount Passed"));
	}

	public void dispose() {
		listener = null;
		if (wizard != null) wizard.getRootPane().setDefaultButton(null);
	}
}
