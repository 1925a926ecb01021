package app.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Favourite paths (PathOptions) of a page (SEL1) or of the whole document (FAV1), at most one per
 * id.
 */
@SuppressWarnings("serial")
public class Selections extends Vector<PathOptions> {

    public Selections() {
    }

    public Selections(Selections copy) {
	for (PathOptions p : copy) {
	    add(new PathOptions(p));
	}
    }

    /**
     * Section body: int size, short count, then the PathOptions records.
     */
    public Selections(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    PathOptions p = new PathOptions();
	    p.readFrom(in);
	    add(p);
	}
    }

    /**
     * Hides the paths whose performer is not on the page.
     */
    public void applyTo(Page page) {
	for (PathOptions p : this) {
	    p.setHidden(page.findById(p.id) == null);
	}
    }

    /**
     * Refuses a path whose id is already listed.
     */
    public boolean insert(PathOptions f) {
	for (PathOptions p : this) {
	    if (p.id == f.id) {
		return false;
	    }
	}
	add(f);
	return true;
    }

    public void writeTagged(String tag, DataOutputStream out) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(size());
	for (PathOptions p : this) {
	    p.writeTo(s);
	}
	out.writeBytes(tag);
	out.writeInt(body.size());
	body.writeTo(out);
    }
}
