/*
 * Lists the files of the user's data folder for the chosen book each time the panel is added to a
 * container. getFolder gives null without a user or a chosen book, so the list stays empty and the
 * folder button does nothing. Sending to the teacher is asynchronous: uploads is raised before the
 * call and lowered by done on an error or on the SENT response, and isUploading reports whether
 * any send is still open.
 */
package ipas.profile.store;

import common.desktop.DesktopOpener;
import common.util.AccessInfo;
import common.util.FileUtil;
import common.util.MailMessage;
import common.util.ResponseCallback;
import common.util.ResponseInfo;
import common.util.UpdateInfo;

import ipas.core.PageEvent;
import ipas.p.NamedButton;
import ipas.profile.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * "My Files": the files the user keeps for the chosen book (the user's data folder of the
 * book), which the folder button opens on the desktop. The e-mail button sends the catalog's
 * teacher e-mail through the user's e-mail service. "Close" fires "CloseClick".
 */
public class StorePanel extends JPanel {

	private final VBookCoordinator coordinator;

	private final DefaultListModel<String> files = new DefaultListModel<String>();

	private final JList<String> fileList = new JList<String>(files);

	private final JLabel titleLabel = new JLabel("My Files");

	private final JLabel statusLabel = new JLabel(" ");

	private final NamedButton sendButton = new NamedButton("sendFiles");

	private final NamedButton openButton = new NamedButton("openFolder");

	private final NamedButton closeButton = new NamedButton("close");

	/**
	 * Sends not yet finished; done keeps it from going below zero.
	 */
	private int uploads = 0;

	public StorePanel(VBookCoordinator coordinator) {
		super(new BorderLayout(6, 6));
		this.coordinator = coordinator;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
		sendButton.setText("E-mail My Teacher");
		openButton.setText("Open Folder");
		closeButton.setText("Close");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendToTeacher();
			}
		});
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFolder();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange("CloseClick", "", "clicked");
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(sendButton);
		buttons.add(openButton);
		buttons.add(closeButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(statusLabel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(fileList), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	/** Lists the files of the user's folder for the chosen book each time the panel is shown. */
	@Override
	public void addNotify() {
		super.addNotify();
		// Emptied first, so without a folder the list is empty rather than showing the previous
		// book's files.
		files.clear();
		String dir = getFolder();
		if (dir == null) return;
		String[] names = FileUtil.listFiles(dir);
		for (int i = 0; i < names.length; i++) {
			// Subfolders are left out; only plain files are listed.
			if (!new File(dir + names[i]).isDirectory()) files.addElement(names[i]);
		}
	}

	public void applyDisplay(PageEvent event) {
		sendButton.applySkin(event);
		openButton.applySkin(event);
		closeButton.applySkin(event);
	}

	/** @return whether e-mails to the teacher are still being sent */
	public synchronized boolean isUploading() {
		return uploads > 0;
	}

	private String getFolder() {
		// Both a signed-in user and a chosen book are needed before there is a folder.
		if (coordinator.getCurrentUser() == null || coordinator.getBookSelection() == null) return null;
		return coordinator.getPublisherUrls().getUserDataUrl();
	}

	private void sendToTeacher() {
		AccessInfo access = coordinator.getAccessFor(new UpdateInfo());
		// Without access or a catalog, nothing is sent and the count stays unchanged.
		if (access == null || coordinator.getProductCatalog() == null) {
			statusLabel.setText("Sign in first.");
			return;
		}
		MailMessage message = new MailMessage();
		coordinator.fillMessage(message);
		// Counted before the call, so isUploading is already true even if the reply comes at once.
		synchronized (this) {
			uploads++;
		}
		access.call(message, new ResponseCallback() {
			public void onError(ResponseInfo response) {
				done();
				statusLabel.setText("Unable to send: " + response.getMessage());
			}

			public void onSuccess(ResponseInfo response) {
				// EMAILING is an interim report: its message is shown and the send stays counted.
				// Only SENT or an error ends the send, and a response with neither flag changes
				// nothing.
				if (response.hasFlag(ResponseInfo.EMAILING)) {
					statusLabel.setText(response.getMessage());
				} else if (response.hasFlag(ResponseInfo.SENT)) {
					done();
					statusLabel.setText("Your e-mail was sent.");
				}
			}
		});
	}

	private synchronized void done() {
		if (uploads > 0) uploads--;
	}

	private void openFolder() {
		String dir = getFolder();
		if (dir == null) return;
		try {
			// Creating the folder first lets it be opened for a user who has no files yet.
			new File(dir).mkdirs();
			new DesktopOpener(coordinator.getSettings().getMainWindow().getFrame()).open(DesktopOpener.toUri(dir, ""));
		} catch (Exception e) {
			// Any failure to create or open the folder is reported on the status line, naming the
			// folder.
			statusLabel.setText("Unable to open " + dir);
		}
	}
}
