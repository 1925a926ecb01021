package ipas.core;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line at the bottom of the main window: the user level on the left, the current
 * instrument on the right.
 */
public class StatusBar extends JPanel {

	private final JLabel levelLabel = new JLabel(" ");

	private final JLabel instrumentLabel = new JLabel(" ");

	public StatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(levelLabel, BorderLayout.WEST);
		add(instrumentLabel, BorderLayout.EAST);
	}

	public void setLevelText(String text) {
		levelLabel.setText(text == null || text.length() == 0 ? " " : text);
	}

	void setInstrumentText(String text) {
		instrumentLabel.setText(text == null || text.length() == 0 ? " " : text);
	}
}
