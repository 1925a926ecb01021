package common.util;

import java.io.File;
import java.net.URL;
import java.util.EventObject;

/**
 * One event of a download task: a status (DOWNLOADING, DOWNLOADED, COMPLETE), the progress in
 * percent, and at the end the local file or an error code (NO_CONNECTION, NOT_FOUND,
 * PROXY_BLOCKED, FAILED) with its message.
 */
public class UpdateEvent extends EventObject {

    /** Statuses; PROGRESS marks the events given to progressChanged. */
    static final int PROGRESS = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int COMPLETE = 3;

    /** Error codes; 0 is no error. */
    public static final int NO_CONNECTION = 11;
    public static final int NOT_FOUND = 12;
    public static final int PROXY_BLOCKED = 13;
    public static final int FAILED = 14;

    private final int status;
    private final int error;
    private final String message;
    private final URL url;
    private final File file;
    private final float progress;

    UpdateEvent(ModalDialog task, int status, float progress, File file, int error, String message) {
        super(task);
        this.status = status;
        this.progress = progress;
        this.file = file;
        this.error = error;
        this.message = message;
        this.url = task.getUrl();
    }

    public boolean hasStatus(int status) {
        return this.status == status;
    }

    public boolean isSuccess() {
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    /** The remote address of the task. */
    public URL getUrl() {
        return url;
    }

    /** The downloaded (or cached) local file; null when the task failed. */
    public File getFile() {
        return file;
    }

    /** The local file as a file: URL whose getPath() is the file path; null when it failed. */
    public URL getFileUrl() {
        return file == null ? null : DownloadManager.toFileUrl(file);
    }

    public float getProgress() {
        return progress;
    }

    public ModalDialog getTask() {
        return (ModalDialog) getSource();
    }

    public ModalDialog.Queue getQueue() {
        return getTask().getQueue();
    }
}
