/*
 * Shows the licence text from the classpath resource /license.txt in a scrolling, word-wrapped
 * area above an accept question, and reports whether the user chose "I Accept". confirm() calls
 * readAgreement() first; when the resource is missing or cannot be read, the question is still
 * asked, just without the text.
 */
package ipas.dialogs;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import java.awt.BorderLayout;

/**
 * Asks the user to accept the licence agreement (the text the install carries as license.txt
 * beside the classes).
 */
public class LicenseAgreementDialog {

	private final Frame owner;

	public LicenseAgreementDialog(Frame owner) {
		this.owner = owner;
	}

	/** @return true when the user accepts */
	public boolean confirm() {
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		String text = readAgreement();
		if (text != null) {
			JTextArea area = new JTextArea(text);
			area.setEditable(false);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			JScrollPane scroll = new JScrollPane(area);
			scroll.setPreferredSize(new Dimension(520, 320));
			panel.add(scroll, BorderLayout.CENTER);
		}
		panel.add(new JLabel("Do you accept the terms of the license agreement?"), BorderLayout.SOUTH);
		Object[] options = { "I Accept", "I Decline" };
		// "I Decline" is preselected; closing the window returns -1, so only index 0 counts as
		// acceptance.
		int answer = JOptionPane.showOptionDialog(owner, panel, "License Agreement", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		return answer == 0;
	}

	private String readAgreement() {
		try (InputStream in = LicenseAgreementDialog.class.getResourceAsStream("/license.txt")) {
			if (in == null) return null;
			// Decoded as UTF-8 whatever the platform's default charset is.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
