package common.util;

import java.io.File;
import java.util.EventObject;

/** An event of a background unzip: its state, the archive, the files unpacked, or the failure. */
public class ExtractEvent extends EventObject {

    public static final int STARTED = 1;
    public static final int FINISHED = 2;

    private final int state;
    private final File archive;
    private final String[] files;
    private final String message;

    ExtractEvent(ZipExtractor source, int state, File archive, String[] files, String message) {
        super(source);
        this.state = state;
        this.archive = archive;
        this.files = files;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public File getArchive() {
        return archive;
    }

    /** The names of the unpacked files, relative to the target folder. */
    public String[] getFiles() {
        return files;
    }

    public String getMessage() {
        return message;
    }
}
