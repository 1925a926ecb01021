/*
 * Lists the stored values of the Firewall section in an editable two-column table and writes the
 * edits back only when OK is pressed. The table model is the one shared state. The constructor
 * fills it from the store, the user edits it, and accept copies it back into the store and saves.
 * Cancel disposes the dialog without touching the store.
 */
package common.net.firewall;

import ipas.prefs.PreferenceStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the [Firewall] values of the settings: one row per stored value, and an empty row to add
 * one. OK writes the rows back (a row whose value is cleared is removed) and saves the settings;
 * Cancel leaves them as they were.
 */
public class FirewallSetupDialog extends JDialog {

	private static final String SECTION = "Firewall";

	private final PreferenceStore store;

	private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "Setting", "Value" }, 0);

	private final JTable table = new JTable(rows);

	public FirewallSetupDialog(Frame owner, PreferenceStore store) {
		super(owner, "Firewall Setup", true);
		this.store = store;
		// Rows follow the order getKeys returns, and a key with no stored value shows an empty
		// value.
		for (String key : store.getKeys(SECTION)) {
			rows.addRow(new Object[] { key, store.getString(SECTION, key, "") });
		}
		// The trailing blank row is where a new key is typed; if its key stays blank, accept skips
		// it.
		rows.addRow(new Object[] { "", "" });

		JLabel note = new JLabel("Enter the values your network administrator gave you for this computer's firewall.");
		note.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(420, 160));

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(note, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private void accept() {
		// A cell still being edited has not reached the model yet, so its typed text would be lost
		// without this step.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		for (int i = 0; i < rows.getRowCount(); i++) {
			String key = String.valueOf(rows.getValueAt(i, 0)).trim();
			String value = String.valueOf(rows.getValueAt(i, 1)).trim();
			// Rows with a blank key, such as the unused trailing row, are ignored rather than
			// stored under an empty key.
			if (key.length() == 0) continue;
			if (value.length() == 0) store.remove(SECTION, key);
			else store.setString(SECTION, key, value);
		}
		// Saving happens once, after every row has been applied.
		store.save();
		dispose();
	}
}
