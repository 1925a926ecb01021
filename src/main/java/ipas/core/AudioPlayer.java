package ipas.core;

import app.audio.OggPlayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The audio panel: a small window with the title and a Stop button that plays an Ogg Vorbis
 * sound (the media list's .ogg entries) through the program's OggPlayer. A file that can't be
 * decoded (or a machine without a sound device) gives a message instead.
 */
public class AudioPlayer {

	private final Frame owner;

	private final EventIds dialogs;

	private JDialog panel = null;

	private OggPlayer clip = null;

	private int generation = 0;

	public AudioPlayer(Frame owner, EventIds dialogs) {
		this.owner = owner;
		this.dialogs = dialogs;
	}

	/**
	 * Plays the local copy when there is one (else the remote file) in a panel shown at the
	 * given place; the second place and the last argument are not used by this player.
	 */
	public void play(URL remote, URL local, final String title, final Point at, Point alternate, Object options) {
		final int gen;
		synchronized (this) {
			stop();
			gen = generation;
		}
		final URL source = local != null ? local : remote;
		new Thread(new Runnable() {
			public void run() {
				OggPlayer c = null;
				try {
					c = new OggPlayer();
					c.open(source.toString());
					while (c.isLoading()) Thread.sleep(20);
					c.play();
					if (!c.isPlaying()) throw new Exception("The sound could not be decoded or played.");
					synchronized (AudioPlayer.this) {
						if (gen != generation) {
							c.dispose();
							return;
						}
						clip = c;
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showPanel(title, at);
						}
					});
				} catch (Exception e) {
					if (c != null) c.dispose();
					dialogs.showMessage("Unable to play...", "\"" + title + "\" can't be played here.\n\n" + e.getMessage(), null);
				}
			}
		}, "AudioPlayer").start();
	}

	/** Stops the sound playing and closes the panel. */
	public synchronized void stop() {
		generation++;
		if (clip != null) {
			clip.dispose();
			clip = null;
		}
		if (panel != null) {
			final JDialog d = panel;
			panel = null;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}

	private synchronized void showPanel(String title, Point at) {
		if (clip == null) return;
		JDialog d = new JDialog(owner, title, false);
		JLabel label = new JLabel("Playing " + title);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton stop = new JButton("Stop");
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});
		d.getContentPane().add(label, BorderLayout.CENTER);
		d.getContentPane().add(stop, BorderLayout.SOUTH);
		d.pack();
		if (at != null) d.setLocation(at);
		panel = d;
		d.setVisible(true);
	}
}
