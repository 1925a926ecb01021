package ipas.core;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The dialog service: message, warning and question boxes over the main window. Each call returns
 * at once; when the box closes, the listener (may be null) gets an ActionEvent whose id is
 * ACCEPTED or DECLINED and whose command is the answer ("yes"/"no", "ok" or the button text).
 */
public class EventIds {

	/** Event id of an accepting answer (yes, OK, the first option). */
	public static final int ACCEPTED = AWTEvent.RESERVED_ID_MAX + 1;

	/** Event id of any other answer, and of a box closed without one. */
	public static final int DECLINED = AWTEvent.RESERVED_ID_MAX + 2;

	private final Frame owner;

	/** The boxes now open, so dismiss() can close them. */
	private final java.util.List<JDialog> open = new java.util.ArrayList<JDialog>();

	public EventIds(Frame owner) {
		this.owner = owner;
	}

	public void showMessage(String title, String message, ActionListener listener) {
		show(title, message, JOptionPane.INFORMATION_MESSAGE, new Object[] { "OK" }, 0, listener);
	}

	public void showError(String title, String message) {
		show(title, message, JOptionPane.ERROR_MESSAGE, new Object[] { "OK" }, 0, null);
	}

	public void showWarning(String title, String message, ActionListener listener) {
		show(title, message, JOptionPane.WARNING_MESSAGE, new Object[] { "OK" }, 0, listener);
	}

	/** The answer is in the command: "yes" or "no". */
	public void showQuestion(String title, String message, ActionListener listener) {
		show(title, message, JOptionPane.QUESTION_MESSAGE, new Object[] { "Yes", "No" }, 0, listener);
	}

	/** Yes gives ACCEPTED, No gives DECLINED. */
	public void showConfirm(String title, String message, ActionListener listener) {
		show(title, message, JOptionPane.QUESTION_MESSAGE, new Object[] { "Yes", "No" }, 0, listener);
	}

	/** Up to three buttons (a null one is left out); the first gives ACCEPTED. */
	public void showOptions(String title, String message, String first, String second, String third, ActionListener listener) {
		java.util.List<Object> options = new java.util.ArrayList<Object>();
		for (String option : new String[] { first, second, third }) {
			if (option != null) options.add(option);
		}
		show(title, message, JOptionPane.QUESTION_MESSAGE, options.toArray(), 0, listener);
	}

	/** A message that closes by itself after millis (or earlier by OK). */
	public void showTimedMessage(String title, String message, int millis, ActionListener listener) {
		show(title, message, JOptionPane.INFORMATION_MESSAGE, new Object[] { "OK" }, millis, listener);
	}

	private void show(final String title, final String message, final int type, final Object[] options,
			final int millis, final ActionListener listener) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JOptionPane pane = new JOptionPane(message, type, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
				final JDialog dialog = pane.createDialog(owner, title);
				dialog.setModal(false);
				pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// the pane resets its value when shown; only a real answer closes it
						if (evt.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) return;
						pane.removePropertyChangeListener(JOptionPane.VALUE_PROPERTY, this);
						open.remove(dialog);
						dialog.dispose();
						answer(evt.getNewValue(), options, listener);
					}
				});
				if (millis > 0) {
					Timer timer = new Timer(millis, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (dialog.isDisplayable()) pane.setValue(options[0]);
						}
					});
					timer.setRepeats(false);
					timer.start();
				}
				open.add(dialog);
				dialog.setVisible(true);
			}
		});
	}

	/** Closes the boxes still open (on the event thread, after the boxes already asked for). */
	public void dismiss() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (JDialog dialog : new java.util.ArrayList<JDialog>(open)) dialog.dispose();
				open.clear();
			}
		});
	}

	private void answer(Object value, Object[] options, ActionListener listener) {
		if (listener == null) return;
		boolean accepted = value != null && value.equals(options[0]);
		String command;
		if (value == null) {
			command = options.length > 1 ? "no" : "ok";
		} else if (value.equals("Yes") || value.equals("No") || value.equals("OK")) {
			command = value.toString().toLowerCase();
		} else {
			command = value.toString();
		}
		listener.actionPerformed(new ActionEvent(this, accepted ? ACCEPTED : DECLINED, command));
	}
}
