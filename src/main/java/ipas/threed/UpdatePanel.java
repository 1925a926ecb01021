/*
 * Shows a text area with Check Now and Continue buttons. setAskFirst either shows a prompt and
 * waits for Check Now, or calls check at once. check makes one background request to the
 * enhancement information address from the settings, turns the response code into a message and
 * passes that message back to the Swing event thread. Continue forwards a "done" action to the
 * listener; dispose clears that listener, so Continue then does nothing.
 */
package ipas.threed;

import app.data.Production;

import ipas.core.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The 3D tools' update check: asks first (with askFirst) or checks at once for the enhancement
 * information on the publisher's site, shows the answer and ends with Continue (action "done").
 */
public class UpdatePanel extends JPanel {

	/**
	 * Used as both the connect and the read timeout, so each of these stages waits at most 3000 ms
	 * before the check falls into its error message.
	 */
	private static final int TIMEOUT_MILLIS = 3000;

	private final Production production;

	private final AppContext context;

	private final JTextArea text = new JTextArea();

	private final JButton checkButton = new JButton("Check Now");

	private final JButton continueButton = new JButton("Continue");

	private ActionListener listener = null;

	private JFrame wizard = null;

	/**
	 * Set by the first check and never cleared, so a panel runs at most one check; a later Check
	 * Now or setAskFirst(false) returns at once.
	 */
	private Thread checker = null;

	public UpdatePanel(Production production, AppContext context) {
		super(new BorderLayout());
		this.production = production;
		this.context = context;
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		add(text, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(checkButton);
		buttons.add(continueButton);
		add(buttons, BorderLayout.SOUTH);
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				check();
			}
		});
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null) listener.actionPerformed(new ActionEvent(UpdatePanel.this, ActionEvent.ACTION_PERFORMED, "done"));
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/** The window the panel shows in: Enter presses the panel's main button. */
	public void setWizard(JFrame wizard) {
		this.wizard = wizard;
		wizard.getRootPane().setDefaultButton(continueButton);
	}

	/** Asking first waits for Check Now; otherwise the check starts at once. */
	public void setAskFirst(boolean askFirst) {
		if (askFirst) {
			text.setText("It is time to check for updates of " + production.getCode()
					+ ".\n\nCheck Now looks for new enhancements on the publisher's site; Continue skips the check.");
			checkButton.setVisible(true);
		} else {
			check();
		}
	}

	/** The check runs in the background; its answer replaces the text. */
	private synchronized void check() {
		if (checker != null) return;
		// Hidden as soon as the check starts, so it cannot be pressed again while the answer is
		// pending.
		checkButton.setVisible(false);
		text.setText("Checking for updates of " + production.getCode() + "...");
		final String address = context.getSettings().getEnhancementInfoUrl();
		checker = new Thread(new Runnable() {
			public void run() {
				String answer;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(TIMEOUT_MILLIS);
					connection.setReadTimeout(TIMEOUT_MILLIS);
					// Only the status code is read, not the body. 200 is shown as new enhancements
					// at the address; any other code, such as 404, reads as up to date.
					int code = connection.getResponseCode();
					connection.disconnect();
					answer = code == HttpURLConnection.HTTP_OK
							? "New enhancements are described at\n" + address
							: "No updates were found. Your 3D tools are up to date.";
				} catch (Exception e) {
					// A malformed address, a timeout or a failed connection ends up here, and the
					// exception's message is shown in the text.
					answer = "The update site can't be reached (" + e.getMessage() + ").\nThe next start checks again.";
				}
				final String shown = answer;
				// The text area is updated on the event thread, because this code runs on the
				// checker thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						text.setText(shown);
					}
				});
			}
		}, "3D update check");
		// A daemon thread, so a pending check does not keep the program from exiting.
		checker.setDaemon(true);
		checker.start();
	}

	public void dispose() {
		listener = null;
		if (wizard != null) wizard.getRootPane().setDefaultButton(null);
		if (checker != null) checker.interrupt();
	}
}
