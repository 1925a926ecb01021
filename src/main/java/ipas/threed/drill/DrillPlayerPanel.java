package ipas.threed.drill;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The 3D view of a playing drill with its controls: Pause (Resume while paused), Stop and Print.
 * Each fires its action ("pause", "resume", "stop", "print") to the listener; Print is enabled
 * only when the drill may be printed.
 */
public class DrillPlayerPanel extends JPanel {

	private final JButton pauseButton = new JButton("Pause");

	private final JButton stopButton = new JButton("Stop");

	private final JButton printButton = new JButton("Print");

	private final ActionListener listener;

	public DrillPlayerPanel(JPanel view, boolean printAllowed, ActionListener listener) {
		super(new BorderLayout());
		this.listener = listener;
		add(view, BorderLayout.CENTER);
		JPanel row = new JPanel();
		row.add(pauseButton);
		row.add(stopButton);
		row.add(printButton);
		add(row, BorderLayout.SOUTH);
		printButton.setEnabled(printAllowed);
		pauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean pausing = pauseButton.getText().equals("Pause");
				pauseButton.setText(pausing ? "Resume" : "Pause");
				fire(pausing ? "pause" : "resume");
			}
		});
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fire("stop");
			}
		});
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fire("print");
			}
		});
	}

	private void fire(String command) {
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}
}
