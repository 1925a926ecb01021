package app.data;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The images a drill's annotations show (PLST section): file paths by index, each loaded on
 * demand. Images are found as stored, or else by name in the drill's folder.
 */
public class ImageLibrary {
    private DrillDocument document;
    private Vector<String> names = new Vector<String>();
    private Vector<Image> images = new Vector<Image>();

    public ImageLibrary(DrillDocument doc) {
	this.document = doc;
    }

    /**
     * PLST body: short count, then per image a short length and one byte per char.
     */
    public ImageLibrary(DrillDocument doc, DataInputStream in) throws IOException {
	this(doc);
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    int len = in.readShort();
	    StringBuffer sb = new StringBuffer(len);
	    for (int k = 0; k < len; k++) {
		sb.append((char) in.readUnsignedByte());
	    }
	    names.addElement(sb.toString());
	    images.addElement(null);
	}
    }

    public void writeTo(DataOutputStream out) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(names.size());
	for (String name : names) {
	    s.writeShort(name.length());
	    for (int k = 0; k < name.length(); k++) {
		s.writeByte((byte) name.charAt(k));
	    }
	}
	out.writeBytes("PLST");
	out.writeInt(body.size());
	body.writeTo(out);
    }

    /**
     * null for an index out of range or an image not loaded (see loadImages).
     */
    public Image getImage(int index) {
	if (index < 0 || index >= images.size()) {
	    return null;
	}
	return images.elementAt(index);
    }

    public String getImageName(short index) {
	if (index < 0 || index >= names.size()) {
	    return null;
	}
	return names.elementAt(index);
    }

    /**
     * Returns the index of the image, adding and loading it when the path is new.
     */
    public short addImage(String path, Frame parent) {
	int index = names.indexOf(path);
	if (index == -1) {
	    names.addElement(path);
	    images.addElement(loadImage(path, parent));
	    index = names.size() - 1;
	    document.dirty = true;
	}
	return (short) index;
    }

    /**
     * Loads every image, looking in the drill's folder for those no longer at their stored path.
     */
    public void loadImages(String docFile, Frame parent) {
	for (int i = 0; i < names.size(); i++) {
	    String path = names.elementAt(i);
	    if (!new File(path).exists() && docFile != null) {
		File local = new File(new File(docFile).getParentFile(), new File(path).getName());
		if (local.exists()) {
		    path = local.getPath();
		}
	    }
	    images.setElementAt(loadImage(path, parent), i);
	}
    }

    private Image loadImage(String path, Frame parent) {
	if (!new File(path).exists()) {
	    return null;
	}
	Image image = Toolkit.getDefaultToolkit().getImage(path);
	if (parent != null) {
	    MediaTracker tracker = new MediaTracker(parent);
	    tracker.addImage(image, 0);
	    try {
		tracker.waitForID(0);
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
	}
	return image;
    }
}
