package ipas.core;

import common.web.BrowserLauncher;

import ipas.menu.MenuItem;
import ipas.module.Navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The main window's toolbar: the links the modules add (one button per name; adding a name
 * again replaces its button, a "hide" item takes it away), then the buttons of the page shown.
 * A link to a plan entry opens it through the navigator, a web address opens in the browser.
 */
public class Toolbar extends JToolBar {

	private final Map<String, JButton> links = new LinkedHashMap<String, JButton>();

	private Navigator navigator = null;

	private String skinDir = null;

	public Toolbar() {
		setFloatable(false);
		setRollover(true);
	}

	/** The navigator the links to plan entries go through. */
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	/** The skin folder the link images ("NAME.png") come from. */
	void setSkinDir(String dir) {
		skinDir = dir;
	}

	public void add(final MenuItem item) {
		JButton old = links.remove(item.getName());
		if (old != null) remove(old);
		if (!item.isHidden()) {
			JButton button = new JButton(item.getHint());
			button.setToolTipText(item.getHint());
			button.setFocusable(false);
			if (skinDir != null && new File(skinDir + item.getName() + ".png").isFile()) {
				button.setIcon(new ImageIcon(skinDir + item.getName() + ".png"));
				button.setText(null);
			}
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					follow(item);
				}
			});
			button.setEnabled(isWeb(item.getTarget())
					|| (item.getTarget() != null && navigator != null && navigator.isRegistered(item.getTarget())));
			links.put(item.getName(), button);
			add(button, links.size() - 1);
		}
		revalidate();
		repaint();
	}

	private static boolean isWeb(String target) {
		return target != null && (target.startsWith("http:") || target.startsWith("https:") || target.startsWith("file:"));
	}

	private void follow(MenuItem item) {
		String target = item.getTarget();
		if (target == null) return;
		if (isWeb(target)) {
			new BrowserLauncher(this).open(target);
		} else if (navigator != null) {
			navigator.open(target);
		}
	}
}
