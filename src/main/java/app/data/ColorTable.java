package app.data;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The palette performers' colour indexes point into (COLR section: short count, one RGB int per
 * colour). A new document starts with the standard colours.
 */
public class ColorTable {
    private static final Color[] STANDARD = { Color.black, Color.red, Color.blue, Color.green, Color.magenta,
	    Color.orange, Color.cyan, Color.gray, Color.pink, Color.yellow, Color.darkGray, Color.white };

    private DrillDocument document;
    private Vector<Color> colors = new Vector<Color>();

    public ColorTable(DrillDocument doc) {
	this.document = doc;
	reset();
    }

    public ColorTable(DrillDocument doc, DataInputStream in) throws IOException {
	this.document = doc;
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    colors.add(new Color(in.readInt()));
	}
    }

    /**
     * Out-of-range indexes give black.
     */
    public Color colorAt(int i) {
	if (i < 0 || i >= colors.size()) {
	    return Color.black;
	}
	return colors.elementAt(i);
    }

    /**
     * A colour not in the palette is added to it.
     */
    public int indexOf(Color c) {
	int i = colors.indexOf(c);
	if (i == -1) {
	    colors.add(c);
	    i = colors.size() - 1;
	    document.dirty = true;
	}
	return i;
    }

    // A palette left empty (a file without COLR) gets the standard colours.
    public void reset() {
	if (colors.isEmpty()) {
	    for (Color c : STANDARD) {
		colors.add(c);
	    }
	}
    }

    public void write(DataOutputStream out) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(colors.size());
	for (Color c : colors) {
	    s.writeInt(c.getRGB());
	}
	out.writeBytes("COLR");
	out.writeInt(body.size());
	body.writeTo(out);
    }
}
