package common.util;

import ipas.prefs.PreferenceStore;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks for the program password ([User] p of the settings) before the program opens.
 */
public class PasswordDialog {

	private static final int TRIES = 3;

	private final Frame owner;

	private final PreferenceStore store;

	private boolean optional = false;

	public PasswordDialog(Frame owner, PreferenceStore store) {
		this.owner = owner;
		this.store = store;
	}

	/** An optional password is not asked for. */
	public void setPasswordOptional(boolean optional) {
		this.optional = optional;
	}

	/** @return true when no password is needed or the right one was given */
	public boolean authenticate() {
		if (optional) return true;
		String password = store.getString("User", "p", "");
		if (password.length() == 0) return true;

		for (int i = 0; i < TRIES; i++) {
			JPasswordField field = new JPasswordField(16);
			int answer = JOptionPane.showConfirmDialog(owner, new Object[] { "Enter the program password:", field },
					"Password", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) return false;
			if (password.equals(new String(field.getPassword()))) return true;
		}
		return false;
	}
}
