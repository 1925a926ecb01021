package common.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A download task made by the DownloadManager, with its progress dialog. Tasks chained with
 * createNext form one queue: each waits for the one before it, and a modal queue shows one
 * progress dialog until its last task ends. The listener's callbacks run on the event thread.
 */
public class ModalDialog {

    private final DownloadManager manager;
    private final boolean useCache;
    private final Queue queue;
    private final ModalDialog previous;
    private final CountDownLatch done = new CountDownLatch(1);
    private ModalDialog next = null;
    private URL url = null;
    private String badUrl = null;
    private boolean modal = false;
    private UpdateListener listener;

    ModalDialog(DownloadManager manager, boolean useCache, Queue queue, ModalDialog previous) {
        this.manager = manager;
        this.useCache = useCache;
        this.queue = (queue == null) ? new Queue() : queue;
        this.previous = previous;
    }

    /** A modal task blocks the other windows with a progress dialog while it runs. */
    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setUrl(URL url) {
        this.url = url;
        this.badUrl = null;
    }

    public void setUrl(String url) {
        try {
            setUrl(new URL(url));
        } catch (MalformedURLException e) {
            this.url = null;
            this.badUrl = url;
        }
    }

    /** A new task that runs after this one, in the same queue. */
    public ModalDialog createNext() {
        next = new ModalDialog(manager, useCache, queue, this);
        return next;
    }

    public boolean isLast() {
        return next == null;
    }

    public void download(UpdateListener listener, URL url) {
        setUrl(url);
        start(listener);
    }

    /** Starts the download in the background; the listener gets its events. */
    public void start(UpdateListener listener) {
        this.listener = listener;
        Thread worker = new Thread(this::run, "Download " + url);
        worker.setDaemon(true);
        worker.start();
    }

    URL getUrl() {
        return url;
    }

    boolean usesCache() {
        return useCache;
    }

    Queue getQueue() {
        return queue;
    }

    private void run() {
        try {
            if (previous != null) previous.done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (modal) queue.show(this);
        UpdateEvent result;
        if (url == null)
            result = new UpdateEvent(this, UpdateEvent.COMPLETE, 0, null, UpdateEvent.FAILED,
                    "Not a download address: " + badUrl);
        else
            result = manager.fetch(this);
        // the dialog closes before the end is reported, so messages shown then are not hidden
        if (isLast()) queue.release();
        fire(result);
        done.countDown();
    }

    /** Reports progress (percent) to the dialog and the listener. */
    void fireProgress(float percent) {
        queue.progress(percent);
        fire(new UpdateEvent(this, UpdateEvent.PROGRESS, percent, null, 0, null));
    }

    void fireStatus(int status, File file) {
        fire(new UpdateEvent(this, status, status == UpdateEvent.DOWNLOADED ? 100 : 0, file, 0, null));
    }

    private void fire(final UpdateEvent event) {
        if (listener == null) return;
        Runnable call = new Runnable() {
            public void run() {
                if (event.hasStatus(UpdateEvent.PROGRESS)) {
                    listener.progressChanged(event);
                } else {
                    listener.statusChanged(event);
                    if (event.hasStatus(UpdateEvent.COMPLETE))
                        listener.errorOccurred(event);
                }
            }
        };
        try {
            SwingUtilities.invokeAndWait(call);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The chain of tasks made with createNext, and its progress dialog. */
    public static class Queue {

        private JDialog dialog;
        private JLabel label;
        private JProgressBar bar;

        /** Closes the progress dialog of the queue; safe to call more than once. */
        public void release() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (dialog != null) dialog.dispose();
                    dialog = null;
                }
            });
        }

        private void show(final ModalDialog task) {
            if (GraphicsEnvironment.isHeadless()) return;
            final String name = (task.url == null) ? task.badUrl : new File(task.url.getPath()).getName();
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        boolean first = dialog == null;
                        if (first) {
                            dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                                    "Downloading...", Dialog.ModalityType.APPLICATION_MODAL);
                            label = new JLabel();
                            bar = new JProgressBar(0, 100);
                            JPanel content = new JPanel(new BorderLayout(8, 8));
                            content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
                            content.add(label, BorderLayout.NORTH);
                            content.add(bar, BorderLayout.CENTER);
                            dialog.setContentPane(content);
                            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            dialog.setSize(360, 110);
                            dialog.setLocationRelativeTo(dialog.getOwner());
                        }
                        label.setText("Downloading " + name);
                        bar.setValue(0);
                        // a modal dialog blocks in setVisible, so it is shown by a later event
                        if (first) {
                            final JDialog d = dialog;
                            SwingUtilities.invokeLater(() -> d.setVisible(true));
                        }
                    }
                });
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void progress(final float percent) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (dialog != null) bar.setValue(Math.round(percent));
                }
            });
        }
    }
}
