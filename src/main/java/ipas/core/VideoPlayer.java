package ipas.core;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;

/**
 * A plain stand-in for the external video player (the media list's .ogv/.ogm entries): the
 * file (or address) is handed to the program the desktop opens it with. Where the machine has
 * no desktop to ask, the request is reported.
 */
public class VideoPlayer {

	private final EventIds dialogs;

	public VideoPlayer(EventIds dialogs) {
		this.dialogs = dialogs;
	}

	/** Plays the video; the size is the window size the list gives (may be null). */
	public void play(URL url, Dimension size) {
		try {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if ("file".equals(url.getProtocol()) && desktop.isSupported(Desktop.Action.OPEN)) {
					desktop.open(new File(url.toURI()));
					return;
				}
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					desktop.browse(url.toURI());
					return;
				}
			}
			System.out.println("VideoPlayer: no external player here; video: " + url
					+ (size == null ? "" : " (" + size.width + "x" + size.height + ")"));
		} catch (Exception e) {
			dialogs.showMessage("Unable to play...", "The video player could not be started.\n\n" + e.getMessage(), null);
		}
	}
}
