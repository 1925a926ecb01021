package app.data;

import app.drill.data.Polyline;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The annotations of one page. Each record starts with its kind byte: 2 polyline, 4 image shape,
 * 8 marker. Version 7 (PRP7) keeps all of them; the older sections leave out what their version
 * did not have: image shapes before 7 (PRP6, PROP), polylines in the version 4 PROP.
 */
@SuppressWarnings("serial")
public class Annotations extends Vector<Drawable> {
    private DrillDocument document;

    public Annotations(DrillDocument doc) {
	this.document = doc;
    }

    public Annotations(DrillDocument doc, Annotations copy) {
	this(doc);
	for (Drawable d : copy) {
	    add((Drawable) d.clone());
	}
    }

    /**
     * Reads a PROP (version 5), PRP6 or PRP7 body: int size, short count, then the records.
     */
    public Annotations(DrillDocument doc, DataInputStream in, int version) throws IOException {
	this(doc);
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    int kind = in.readByte();
	    if (kind == Marker.TYPE_CODE) {
		add(new Marker(doc, in));
	    } else if (kind == ImageShape.TYPE_CODE) {
		add(new ImageShape(doc, in));
	    } else if (kind == Polyline.TYPE_CODE) {
		add(new Polyline(doc, in));
	    } else {
		throw new IOException("Unknown annotation kind " + kind + " in a version " + version + " page. The file may be damaged and cannot be read.");
	    }
	}
    }

    public Drawable getDrawable(int i) {
	return get(i);
    }

    // Drops the screen points, so the next draw recomputes them.
    public void commit() {
	for (Drawable d : this) {
	    d.clearPoints();
	}
    }

    /**
     * Adds the items whose id is not on the page yet. Items meant for several pages are added as
     * copies, so each page holds its own. Returns true when something was added.
     */
    public boolean addItems(ItemSet items, boolean multiPage) {
	boolean changed = false;
	for (Drawable d : items) {
	    if (findById(d.id) != null) {
		continue;
	    }
	    add(multiPage ? (Drawable) d.clone() : d);
	    changed = true;
	}
	if (changed) {
	    document.dirty = true;
	}
	return changed;
    }

    public void addItems(ItemSet items) {
	addItems(items, false);
    }

    private Drawable findById(short id) {
	for (Drawable d : this) {
	    if (d.id == id) {
		return d;
	    }
	}
	return null;
    }

    public void writeAll(DataOutputStream out) throws IOException {
	writeKinds(out, "PRP7", true, true);
    }

    public void writeSimple(DataOutputStream out) throws IOException {
	writeKinds(out, "PRP6", false, true);
    }

    public void writeLegacy(DataOutputStream out) throws IOException {
	writeKinds(out, "PROP", false, true);
    }

    public void writeBasic(DataOutputStream out) throws IOException {
	writeKinds(out, "PROP", false, false);
    }

    private void writeKinds(DataOutputStream out, String tag, boolean shapes, boolean lines) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	int n = 0;
	for (Drawable d : this) {
	    if ((d.isKind(ImageShape.TYPE_CODE) && !shapes) || (d.isKind(Polyline.TYPE_CODE) && !lines)) {
		continue;
	    }
	    d.save(s);
	    n++;
	}
	out.writeBytes(tag);
	out.writeInt(body.size() + 2);
	out.writeShort(n);
	body.writeTo(out);
    }
}
