package ipas.core;

import ipas.page.PageButton;
import ipas.page.PageView;
import ipas.ui2.PreferencesPanel;

import common.web.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's main window. Its close box is handled by the start (the plan's Close entry).
 */
public class MainWindow {

	private final JFrame frame = new JFrame();

	private final Toolbar toolbar = new Toolbar();

	private final StatusBar statusBar = new StatusBar();

	private final MenuBar menus = new MenuBar();

	private final JLabel logo = new JLabel();

	private final JButton about = new JButton("About");

	private final List<String> pageButtons = new ArrayList<String>();

	private final Map<String, PageListener> pageListeners = new LinkedHashMap<String, PageListener>();

	private String aboutUrl = null;

	private String skinDir = null;

	public MainWindow() {
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setSize(new Dimension(1024, 720));
		frame.setLocationRelativeTo(null);
		frame.setJMenuBar(menus);
		frame.getContentPane().add(toolbar, BorderLayout.NORTH);
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		about.setVisible(false);
		about.setFocusable(false);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new BrowserLauncher(frame).open(aboutUrl);
			}
		});
		toolbar.addSeparator();
		toolbar.add(about);
		toolbar.add(logo);
	}

	public JFrame getFrame() {
		return frame;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public MenuBar getMenus() {
		return menus;
	}

	/**
	 * Adds the Edit menu's "Preferences..." item, which shows the preferences, and the Settings
	 * menu's "Check for Available Updates", enabled once the publisher settings are loaded (behind
	 * the licence check).
	 */
	public void addPreferencesMenu(final AppContext context) {
		onEventThread(new Runnable() {
			public void run() {
				JMenu edit = new JMenu("Edit");
				JMenuItem preferences = new JMenuItem("Preferences...");
				preferences.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showPreferences(context);
					}
				});
				edit.add(preferences);
				menus.add(edit);
				JMenu settings = new JMenu("Settings");
				JMenuItem updates = new JMenuItem("Check for Available Updates");
				updates.putClientProperty(MenuBar.STATES, "PublisherSignin,PublisherProductPicker,PublisherWelcome");
				updates.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						context.getVBookCoordinator().getUpdateChecker().showUpdateDialog(false);
					}
				});
				settings.add(updates);
				menus.add(settings);
				menus.setMenuState(menus.getMenuState());
				menus.revalidate();
			}
		});
	}

	/** The preferences in a modal dialog: Save writes them to the settings, Cancel leaves them. */
	private void showPreferences(AppContext context) {
		final PreferencesPanel panel = new PreferencesPanel(frame, context);
		final JDialog dialog = new JDialog(frame, "Preferences", true);
		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.saveSettings();
				dialog.dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(cancel);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	/** The skin the window takes its images from. */
	public void applyDisplay(PageEvent display) {
		skinDir = display.getResourceDir();
		toolbar.setSkinDir(skinDir);
	}

	/** @return the skin image of that file name, or null when the skin has none */
	public Icon getIcon(String name) {
		if (skinDir == null || !new File(skinDir + name).isFile()) return null;
		return new ImageIcon(skinDir + name);
	}

	/** Where small windows (the audio panel) open: near the top left of the main window. */
	public Point getPopupLocation() {
		Point p = frame.getLocation();
		return new Point(p.x + 40, p.y + 80);
	}

	/** Shows the publisher's logo (an image address) at the end of the toolbar. */
	public void setLogoUrl(final String url) {
		onEventThread(new Runnable() {
			public void run() {
				try {
					logo.setIcon(new ImageIcon(new URL(url)));
					logo.setToolTipText(null);
				} catch (Exception e) {
					logo.setIcon(null);
					logo.setToolTipText(url);
				}
				toolbar.revalidate();
			}
		});
	}

	/** The page the toolbar's About button opens. */
	public void setAboutUrl(final String url) {
		onEventThread(new Runnable() {
			public void run() {
				aboutUrl = url;
				about.setVisible(url != null);
				toolbar.revalidate();
			}
		});
	}

	/** Puts a button a page asks for on the toolbar, once per address. */
	public void addButton(final PageButton button) {
		onEventThread(new Runnable() {
			public void run() {
				if (pageButtons.contains(button.getTarget())) return;
				pageButtons.add(button.getTarget());
				toolbar.add(button, toolbar.getComponentIndex(about));
				toolbar.revalidate();
				toolbar.repaint();
			}
		});
	}

	/** The instrument of the chosen book (the tuner's), shown in the status bar. */
	public void setInstrument(String instrument) {
		statusBar.setInstrumentText(instrument == null ? null : "Instrument: " + instrument);
	}

	/** Adds a page listener under a name; a listener added under the same name again replaces it. */
	public synchronized void addPageListener(PageListener listener, String name) {
		pageListeners.put(name, listener);
	}

	public void firePageLoaded(PageView page) {
		PageChangeEvent event = new PageChangeEvent(this, page);
		for (PageListener l : listeners()) l.pageLoaded(event);
	}

	public void firePageRefreshed(PageView page) {
		PageChangeEvent event = new PageChangeEvent(this, page);
		for (PageListener l : listeners()) l.pageRefreshed(event);
	}

	private synchronized List<PageListener> listeners() {
		return new ArrayList<PageListener>(pageListeners.values());
	}

	private static void onEventThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeLater(task);
	}
}
