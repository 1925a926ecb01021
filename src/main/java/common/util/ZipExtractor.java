/*
 * Unpacks every entry of a zip archive into a target folder, creating its folders, overwriting
 * files and returning the relative names of the files written. extract runs this on the caller's
 * thread and lets IOException through. extractInBackground runs the same unzip on a daemon thread
 * and reports through tell, which posts each event to the event thread in order: STARTED, one
 * progress event per entry, then FINISHED or a failure.
 */
package common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

/** Unpacks zip archives into a folder, at once or in the background. */
public class ZipExtractor {

    private ExtractListener listener;

    /** The listener of extractInBackground. */
    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /**
     * Unpacks the archive into the folder, keeping its folders and overwriting files.
     * @return the names of the unpacked files, relative to the folder ("a/b.txt")
     */
    public String[] extract(String zipPath, String targetDir) throws IOException {
        return unzip(new File(zipPath), new File(targetDir), false);
    }

    /** Unpacks on a thread of its own; the listener hears STARTED, progress, FINISHED or failed. */
    public void extractInBackground(final String zipPath, final String targetDir) {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                File zip = new File(zipPath);
                try {
                    tell(ExtractEvent.STARTED, zip, null, null);
                    String[] files = unzip(zip, new File(targetDir), true);
                    tell(ExtractEvent.FINISHED, zip, files, null);
                } catch (IOException e) {
                    // Some exceptions carry no message; toString then gives at least the
                    // exception's class name.
                    tell(-1, zip, null, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }, "Unzip " + zipPath);
        worker.setDaemon(true);
        worker.start();
    }

    /** Tells the listener on the event thread: a state, a failure (state -1) or progress (0). */
    private void tell(int state, File zip, String[] files, String message) {
        // The listener is read once per event, so setting another during a run changes only later
        // events; with none set nothing is posted.
        final ExtractListener l = listener;
        if (l == null) return;
        final ExtractEvent event = new ExtractEvent(this, state, zip, files, message);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // STARTED and FINISHED go to stateChanged, a negative state (the -1 of a failure)
                // to failed, and the 0 sent per entry to progressChanged.
                if (event.getState() == ExtractEvent.STARTED || event.getState() == ExtractEvent.FINISHED)
                    l.stateChanged(event);
                else if (event.getState() < 0)
                    l.failed(event);
                else
                    l.progressChanged(event);
            }
        });
    }

    private String[] unzip(File zip, File dir, boolean report) throws IOException {
        ArrayList<String> names = new ArrayList<String>();
        // The trailing separator keeps the prefix test from accepting a sibling that shares the
        // name, such as /outside/a against root /out/.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile archive = new ZipFile(zip)) {
            byte[] buf = new byte[16384];
            for (Enumeration<? extends ZipEntry> en = archive.entries(); en.hasMoreElements();) {
                ZipEntry entry = en.nextElement();
                File out = new File(dir, entry.getName());
                // Canonical paths resolve .. segments, so an entry like ../a.txt ends the whole
                // unzip with an error; files written before it stay.
                if (!out.getCanonicalPath().startsWith(root))
                    throw new IOException("Entry outside of the target folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = archive.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                    }
                    // Only a positive entry time is copied; an unknown time comes back as -1.
                    if (entry.getTime() > 0) out.setLastModified(entry.getTime());
                    names.add(entry.getName());
                }
                if (report) tell(0, zip, null, null);
            }
        }
        // Only file entries are named; folder entries are created but not listed.
        return names.toArray(new String[names.size()]);
    }
}
