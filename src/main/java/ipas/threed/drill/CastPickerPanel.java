/*
 * Lists the cast as "label name" rows in a single-selection list, in the same order as the cast
 * array, so a selected row maps straight back to its cast member. The pick button fires
 * "performerPicked" only while a row is selected, and the listener then reads getSelectedCast.
 * setWizard makes that button the window's Enter default, and dispose removes it again.
 */
package ipas.threed.drill;

import app.data.Marker2;
import app.data.Production;

import ipas.users.UserProfile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets a guest pick the cast member to perform as, from the production's labelled cast; "I'm
 * This Performer" fires "performerPicked".
 */
public class CastPickerPanel extends JPanel {

	private final ActionListener listener;

	private final Marker2[] cast;

	private final JList<String> list;

	private final JButton pickButton = new JButton("I'm This Performer");

	private JFrame wizard = null;

	public CastPickerPanel(ActionListener listener, Production production, UserProfile user, Marker2[] cast) {
		super(new BorderLayout());
		this.listener = listener;
		this.cast = cast;
		String[] names = new String[cast.length];
		for (int i = 0; i < cast.length; i++) {
			names[i] = cast[i].getLabel() + " " + cast[i].getName();
		}
		list = new JList<String>(names);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With a user, the label reads "<name>, pick the performer of …"; with a null user, it
		// reads "Pick the performer of …".
		add(new JLabel((user != null ? user.getName() + ", p" : "P") + "ick the performer of " + production.getCode()
				+ " you perform as:"), BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(pickButton, BorderLayout.SOUTH);
		pickButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (getSelectedCast() == null) return;
				CastPickerPanel.this.listener.actionPerformed(new ActionEvent(CastPickerPanel.this, ActionEvent.ACTION_PERFORMED, "performerPicked"));
			}
		});
	}

	/** The cast member selected in the list, null while none is. */
	public Marker2 getSelectedCast() {
		int i = list.getSelectedIndex();
		// getSelectedIndex returns -1 when no row is selected, and that maps to null.
		return i < 0 ? null : cast[i];
	}

	/** The window the panel shows in: Enter picks. */
	public void setWizard(JFrame wizard) {
		this.wizard = wizard;
		wizard.getRootPane().setDefaultButton(pickButton);
	}

	public void dispose() {
		if (wizard != null) wizard.getRootPane().setDefaultButton(null);
	}
}
