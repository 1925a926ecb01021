package common.desktop;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/** Opens a folder, file or web page with the desktop's own program. */
public class DesktopOpener {

    private final Frame owner;

    public DesktopOpener(Frame owner) {
        this.owner = owner;
    }

    /** The URI of a file in a folder ("" for the folder itself). */
    public static URI toUri(String dir, String file) {
        return new File(dir, file).getAbsoluteFile().toURI();
    }

    /** Opens a file: URI with its program, other URIs in the browser. */
    public void open(URI uri) throws IOException {
        if (!Desktop.isDesktopSupported())
            throw new IOException("This desktop can't open " + uri);
        if (owner != null) owner.toBack();
        if ("file".equalsIgnoreCase(uri.getScheme()))
            Desktop.getDesktop().open(new File(uri));
        else
            Desktop.getDesktop().browse(uri);
    }
}
