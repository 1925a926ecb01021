package ipas.dialogs;

import ipas.core.AppContext;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shown at every start of a lab installation that has no school account yet: tells the
 * administrator that the account is linked by the teacher software, into this data folder.
 */
public class SetupDialog extends JDialog {

	public SetupDialog(Frame owner, AppContext context) {
		super(owner, "iPAS Lab Setup", true);
		JTextArea text = new JTextArea("This lab installation of iPAS is not linked to a school account yet.\n\n"
				+ "Password protection and assignment linking are set up by the iPAS Teacher Software\n"
				+ "after the first assignment schedule is created. It writes the account into:\n      \""
				+ context.getPaths().getDataPath() + "\"");
		text.setEditable(false);
		text.setOpaque(false);
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
}
