/*
 * Shows a modal dialog in which the lab administrator types a password twice. OK checks that both
 * are equal and not empty, then writes the password to key p of section User in the given
 * PreferenceStore and closes; Later closes without writing anything. Because the dialog is modal,
 * a caller's setVisible(true) returns only after one of these closes it.
 */
package common.util;

import ipas.prefs.PreferenceStore;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * First start of a lab installation: the lab administrator sets the program password
 * ([User] p of the settings; saved with the settings).
 */
public class LabLoginDialog extends JDialog {

	/**
	 * Written only when OK is accepted.
	 */
	private final PreferenceStore store;

	private final JPasswordField password = new JPasswordField(16);

	private final JPasswordField again = new JPasswordField(16);

	/**
	 * Starts as a space so pack() reserves a row's height for the error text.
	 */
	private final JLabel note = new JLabel(" ");

	public LabLoginDialog(Frame owner, PreferenceStore store) {
		super(owner, "iPAS Lab Log-In", true);
		this.store = store;

		// Zero rows with one column: one row per added component, stacked.
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		fields.add(new JLabel("Set the password that opens iPAS on this lab computer:"));
		fields.add(password);
		fields.add(new JLabel("Type the password again:"));
		fields.add(again);
		fields.add(note);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		JButton skip = new JButton("Later");
		skip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(skip);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private void accept() {
		char[] first = password.getPassword();
		// Both an empty first field and any difference between the fields keep the dialog open
		// with a message.
		if (first.length == 0 || !Arrays.equals(first, again.getPassword())) {
			note.setText("The two passwords differ or are empty.");
			return;
		}
		// Stored as text built from the typed characters.
		store.setString("User", "p", new String(first));
		dispose();
	}
}
