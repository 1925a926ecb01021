package ipas.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The centre of the main window where the modules show their panels. The panel added last is the
 * one shown; removing it shows the one before.
 */
public class ViewManager {

	private final JFrame frame;

	private final JPanel host = new JPanel(new BorderLayout());

	private final List<Component> panels = new ArrayList<Component>();

	public ViewManager(JFrame frame) {
		this.frame = frame;
		frame.getContentPane().add(host, BorderLayout.CENTER);
	}

	public void add(final Component panel) {
		onEventThread(new Runnable() {
			public void run() {
				panels.remove(panel);
				panels.add(panel);
				showTop();
			}
		});
	}

	public void remove(final Component panel) {
		onEventThread(new Runnable() {
			public void run() {
				if (panels.remove(panel)) showTop();
			}
		});
	}

	/** The width of the area the panels are shown in. */
	public int getWidth() {
		return host.getWidth();
	}

	/** The height of the area the panels are shown in. */
	public int getHeight() {
		return host.getHeight();
	}

	/** Lays out and repaints the window. */
	public void refresh() {
		onEventThread(new Runnable() {
			public void run() {
				host.revalidate();
				host.repaint();
			}
		});
	}

	/** Runs the listener later on the event thread, after the events already waiting. */
	public void queueAction(final ActionListener listener) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.actionPerformed(new ActionEvent(ViewManager.this, ActionEvent.ACTION_PERFORMED, "queued"));
			}
		});
	}

	/** Brings the main window back (shown, not iconified, in front) with its panel. */
	public void resume() {
		onEventThread(new Runnable() {
			public void run() {
				frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
				frame.setVisible(true);
				frame.toFront();
				host.revalidate();
				host.repaint();
			}
		});
	}

	private void showTop() {
		host.removeAll();
		if (!panels.isEmpty()) host.add(panels.get(panels.size() - 1), BorderLayout.CENTER);
		host.revalidate();
		host.repaint();
	}

	private static void onEventThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeLater(task);
	}
}
