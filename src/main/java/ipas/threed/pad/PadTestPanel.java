package ipas.threed.pad;

import ipas.core.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Tests the MarchPad: the user steps on each pad key the pad config names; a key turns green when
 * the pad reports it, and when all have, the panel fires "PadTestPanel_done". No MarchPad is
 * attached to this machine: a stand-in pad reports the keyboard's arrow keys as the pad keys
 * Left, Right, Up and Down.
 */
public class PadTestPanel extends JPanel {

	private final AppContext context;

	private final ActionListener listener;

	private final Map<String, JLabel> keys = new LinkedHashMap<String, JLabel>();

	private final KeyEventDispatcher pad = new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (e.getID() != KeyEvent.KEY_PRESSED) return false;
			String key = padKey(e.getKeyCode());
			if (key == null) return false;
			pressed(key);
			return true;
		}
	};

	private boolean done = false;

	public PadTestPanel(AppContext context, ActionListener listener, String padConfig) {
		super(new BorderLayout());
		this.context = context;
		this.listener = listener;
		add(new JLabel("Step on each key of your MarchPad."), BorderLayout.NORTH);
		JPanel grid = new JPanel(new GridLayout(1, 0, 10, 10));
		for (String name : padConfig.split(",")) {
			JLabel label = new JLabel(name.trim(), SwingConstants.CENTER);
			label.setOpaque(true);
			label.setBackground(Color.lightGray);
			keys.put(name.trim().toLowerCase(), label);
			grid.add(label);
		}
		add(grid, BorderLayout.CENTER);
		add(new JLabel("MarchPad help: " + context.getSettings().getMarchPadHelpUrl()), BorderLayout.SOUTH);
	}

	/** Starts listening to the pad. */
	public void display() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(pad);
	}

	/** The stand-in pad: the arrow keys. */
	private static String padKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.VK_LEFT:
			return "left";
		case KeyEvent.VK_RIGHT:
			return "right";
		case KeyEvent.VK_UP:
			return "up";
		case KeyEvent.VK_DOWN:
			return "down";
		default:
			return null;
		}
	}

	private void pressed(String key) {
		JLabel label = keys.get(key);
		if (label == null || done) return;
		label.setBackground(Color.green);
		for (JLabel k : keys.values()) {
			if (k.getBackground() != Color.green) return;
		}
		done = true;
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PadTestPanel_done"));
	}

	public void dispose() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(pad);
	}
}
