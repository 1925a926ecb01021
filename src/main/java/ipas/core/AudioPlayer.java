package ipas.core;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The audio panel: a small window with the title and a Stop button that plays a sound through
 * javax.sound.sampled. A file the machine can't decode (or a machine without a sound device)
 * gives a message instead.
 */
public class AudioPlayer {

	private final Frame owner;

	private final EventIds dialogs;

	private JDialog panel = null;

	private Clip clip = null;

	public AudioPlayer(Frame owner, EventIds dialogs) {
		this.owner = owner;
		this.dialogs = dialogs;
	}

	/**
	 * Plays the local copy when there is one (else the remote file) in a panel shown at the
	 * given place; the second place and the last argument are not used by this player.
	 */
	public void play(URL remote, URL local, final String title, final Point at, Point alternate, Object options) {
		stop();
		final URL source = local != null ? local : remote;
		new Thread(new Runnable() {
			public void run() {
				try {
					AudioInputStream in = AudioSystem.getAudioInputStream(source);
					final Clip c = AudioSystem.getClip();
					c.open(in);
					synchronized (AudioPlayer.this) {
						clip = c;
					}
					c.start();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showPanel(title, at);
						}
					});
				} catch (Exception e) {
					dialogs.showMessage("Unable to play...", "\"" + title + "\" can't be played here.\n\n" + e.getMessage(), null);
				}
			}
		}, "AudioPlayer").start();
	}

	/** Stops the sound playing and closes the panel. */
	public synchronized void stop() {
		if (clip != null) {
			clip.stop();
			clip.close();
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
