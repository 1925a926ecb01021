/*
 * Downloads a book's media list into the model and then downloads and installs the entries the
 * user checks. downloadSelected builds one chain of download tasks for a batch and gives all of
 * them a single EntryListener; pending counts the completions still awaited and is read and
 * changed only under the panel's monitor. batch names the listener of the current batch, so
 * completions from an aborted or earlier batch are dropped. The model is created with this panel,
 * and several fields are left package-visible.
 */
package ipas.profile.media;

import common.util.ModalDialog;
import common.util.UpdateEvent;
import common.util.UpdateListener;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.p.NamedButton;
import ipas.profile.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * The media downloader: the book's media.list.ini as a table of sections and entries. The
 * checked entries download one after the other and are installed as they arrive; the log
 * below the table tells what was installed. Fires "MediaListDownload" (Boolean: whether the
 * list could be read) and "ContinueClick".
 */
public class MediaListPanel extends JPanel {

	final VBookCoordinator coordinator;

	final AppContext appContext;

	final JTextArea installLog = new JTextArea(5, 40);

	/**
	 * Reported in the log line that ends a batch, and reset to 0 by release.
	 */
	int installCount = 0;

	private final MediaListModel model = new MediaListModel(this);

	private final JTable table = new JTable(model);

	private final JLabel titleLabel = new JLabel("Media Downloader");

	private final NamedButton downloadButton = new NamedButton("download");

	private final NamedButton continueButton = new NamedButton("continue");

	/**
	 * Completions still awaited in the current batch; 0 means no batch is running.
	 */
	private int pending = 0;

	/**
	 * Replaced for every batch, so a listener from an earlier batch sees that it is no longer
	 * current and ignores its late completions.
	 */
	private EntryListener batch;

	public MediaListPanel(VBookCoordinator coordinator) {
		super(new BorderLayout(6, 6));
		this.coordinator = coordinator;
		this.appContext = coordinator.getSettings();
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
		table.setRowHeight(22);
		// the model names no columns: the sections' header rows head the table
		table.setTableHeader(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		model.setTable(table);
		installLog.setEditable(false);
		downloadButton.setText("Download Checked Items");
		continueButton.setText("Continue");
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downloadSelected();
			}
		});
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange("ContinueClick", "", "clicked");
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(downloadButton);
		buttons.add(continueButton);
		JPanel south = new JPanel(new BorderLayout(4, 4));
		JScrollPane logPane = new JScrollPane(installLog);
		logPane.setPreferredSize(new Dimension(400, 100));
		south.add(logPane, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public void applyDisplay(PageEvent event) {
		downloadButton.applySkin(event);
		continueButton.applySkin(event);
	}

	public synchronized boolean isDownloading() {
		return pending > 0;
	}

	/** Downloads the book's media list; "MediaListDownload" tells whether it could be read. */
	public void loadMediaList() {
		URL url = coordinator.getPublisherUrls().getMediaListUrl();
		ModalDialog task = appContext.getCache().createTask(true);
		task.setModal(true);
		task.download(new UpdateListener() {
			@Override
			public void statusChanged(UpdateEvent event) {
				// Only the COMPLETE status acts; on success the model reads the downloaded file,
				// and the event fires on failure too, carrying the result as a Boolean.
				if (!event.hasStatus(UpdateEvent.COMPLETE)) return;
				if (event.isSuccess()) model.loadList(event.getFileUrl());
				firePropertyChange("MediaListDownload", null, Boolean.valueOf(event.isSuccess()));
			}
		}, url);
	}

	/** Downloads the checked entries one after the other, installing each as it arrives. */
	private void downloadSelected() {
		MediaEntry[] entries = model.getSelectedEntries();
		// With nothing checked the user is told, and no state changes.
		if (entries.length == 0) {
			appContext.getDialogs().showMessage("Media Downloader", "Check the items to download first.", null);
			return;
		}
		// pending is tested and set under one lock, so a second click while a batch runs returns
		// here instead of starting another batch.
		synchronized (this) {
			if (pending > 0) return;
			pending = entries.length;
			batch = new EntryListener();
		}
		downloadButton.setEnabled(false);
		// The model stays in full mode while downloading; the last completion or abortDownload
		// returns it to simple mode.
		model.setMode(MediaListModel.MODE_FULL);
		installLog.append("Downloading " + entries.length + " item(s)...\n");
		ModalDialog task = null;
		ModalDialog[] tasks = new ModalDialog[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// The first task comes from the cache and each later one from the previous task's
			// createNext, so the tasks form a chain; all are built before any is started.
			task = (i == 0) ? appContext.getCache().createTask(true) : task.createNext();
			task.setUrl(entries[i].url);
			tasks[i] = task;
		}
		// Every task reports to the same listener, which counts the completions down.
		UpdateListener listener = batch;
		for (int i = 0; i < tasks.length; i++) {
			tasks[i].start(listener);
		}
	}

	/** Stops installing what is still to arrive. */
	public synchronized void abortDownload() {
		// With pending at 0 the listener drops every completion still to arrive, so nothing more
		// is installed or logged.
		pending = 0;
		model.setMode(MediaListModel.MODE_SIMPLE);
		downloadButton.setEnabled(true);
	}

	/** Clears the choices and the log when the downloader closes. */
	public void release() {
		// Leaves pending alone, so a running batch keeps counting.
		model.clearSelection();
		installLog.setText("");
		installCount = 0;
	}

	public void selectRows(int first, int last) {
		table.getSelectionModel().setSelectionInterval(first, last);
		table.scrollRectToVisible(table.getCellRect(first, 0, true));
	}

	private class EntryListener extends UpdateListener {

		@Override
		public void progressChanged(UpdateEvent event) {
			// Progress reaches the model without the batch check that completions get.
			model.updateProgress(event);
		}

		@Override
		public void statusChanged(UpdateEvent event) {
			if (!event.hasStatus(UpdateEvent.COMPLETE)) return;
			synchronized (MediaListPanel.this) {
				// For example, a batch of 3 entries starts with pending at 3; the third completion
				// brings it to 0 and takes the finishing path below.
				if (pending == 0 || batch != this) return;
				pending--;
			}
			// A completion whose URL matches no entry installs and logs nothing, yet it still
			// counted against pending above.
			MediaEntry entry = model.findEntry(event.getUrl());
			if (event.isSuccess() && entry != null) {
				entry.setProgress(100);
				model.installEntry(entry);
			} else if (entry != null) {
				installLog.append(entry.title + ": " + event.getMessage() + "\n");
			}
			// The last completion restores the idle state: simple mode, no checked entries, the
			// button enabled again, and the installed count logged.
			if (!isDownloading()) {
				model.setMode(MediaListModel.MODE_SIMPLE);
				model.clearSelection();
				downloadButton.setEnabled(true);
				installLog.append(installCount + " item(s) installed.\n");
			} else {
				// While completions are still awaited, the model moves on to the next pending
				// entry.
				model.selectNextPending();
			}
		}
	}
}
