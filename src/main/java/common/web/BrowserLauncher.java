package common.web;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a web page in the system browser. Where the machine has no browser (no desktop, or a
 * headless run), the address is reported instead.
 */
public class BrowserLauncher {

	private final Component parent;

	public BrowserLauncher(Component parent) {
		this.parent = parent;
	}

	/** @return true when the browser was asked to show the page */
	public boolean open(String url) {
		if (url == null || url.trim().length() == 0) return false;
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.trim().replace(" ", "%20")));
				return true;
			}
		} catch (Exception e) {
			System.err.println("BrowserLauncher: " + url + ": " + e);
		}
		System.out.println("BrowserLauncher: no browser here; page: " + url);
		if (parent != null) {
			JOptionPane.showMessageDialog(parent, "Please open this page in your web browser:\n\n" + url);
		}
		return false;
	}
}
