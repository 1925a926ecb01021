package app.data;

import app.grid.GridView;
import java.awt.Font;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The cast of a drill: one Marker2 per performer id, and the painter of their labels on the
 * field. Sections: CST6 (versions 6 and 7, full records), CAST (basic records: id, label and
 * name/description), CST2 (full records merged into the cast) and CST3 (symbol and height of
 * listed ids).
 */
@SuppressWarnings("serial")
public class LabelPainter extends Vector<Marker2> {

    public LabelPainter() {
    }

    /**
     * CST6 body: int size, short count, full records.
     */
    public LabelPainter(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    add(new Marker2(in));
	}
    }

    public static LabelPainter read(DataInputStream in) throws IOException {
	LabelPainter result = new LabelPainter();
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    result.add(Marker2.read(in));
	}
	return result;
    }

    /**
     * Full records replace the entries of the same id; new ids are added.
     */
    public void readInto(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    Marker2 m = new Marker2(in);
	    Marker2 old = findById(m.getId());
	    if (old != null) {
		old.copyFrom(m);
	    } else {
		add(m);
	    }
	}
    }

    /**
     * Per entry: short id, symbol (byte length, one byte per char), short height in cm. Ids not in
     * the cast are skipped.
     */
    public void readLegacyInto(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    short id = in.readShort();
	    int len = in.readUnsignedByte();
	    StringBuffer sb = new StringBuffer(len);
	    for (int k = 0; k < len; k++) {
		sb.append((char) in.readUnsignedByte());
	    }
	    short altitude = in.readShort();
	    Marker2 m = findById(id);
	    if (m != null) {
		m.setSymbol(len == 0 ? null : sb.toString());
		m.setAltitude(altitude);
	    }
	}
    }

    private interface RecordWriter {
	void write(Marker2 m, DataOutputStream s) throws IOException;
    }

    private void writeSection(DataOutputStream out, String tag, RecordWriter w) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(size());
	for (Marker2 m : this) {
	    w.write(m, s);
	}
	out.writeBytes(tag);
	out.writeInt(body.size());
	body.writeTo(out);
    }

    public void write(DataOutputStream out) throws IOException {
	writeSection(out, "CST6", (m, s) -> m.writeFull(s));
    }

    public void writeLegacy(DataOutputStream out) throws IOException {
	writeSection(out, "CAST", (m, s) -> m.writeBasic(s));
    }

    public void writeInto(DataOutputStream out) throws IOException {
	writeSection(out, "CST2", (m, s) -> m.writeFull(s));
    }

    public void writeExtra(DataOutputStream out) throws IOException {
	writeSection(out, "CST3", (m, s) -> {
	    s.writeShort(m.getId());
	    String symbol = m.getSymbol();
	    int len = symbol == null ? 0 : Math.min(symbol.length(), 255);
	    s.writeByte(len);
	    for (int k = 0; k < len; k++) {
		s.writeByte((byte) symbol.charAt(k));
	    }
	    s.writeShort(m.getAltitude());
	});
    }

    public Marker2 getLabel(int i) {
	return elementAt(i);
    }

    public Marker2 findById(short id) {
	for (Marker2 m : this) {
	    if (m.getId() == id) {
		return m;
	    }
	}
	return null;
    }

    public void clearFlags() {
	for (Marker2 m : this) {
	    m.selected = false;
	}
    }

    /**
     * Drops entries that carry nothing (no label, name, description or symbol). Returns true when
     * any went.
     */
    public boolean needsRebuild() {
	boolean removed = false;
	for (int i = size() - 1; i >= 0; i--) {
	    if (getLabel(i).isEmpty()) {
		removeElementAt(i);
		removed = true;
	    }
	}
	return removed;
    }

    // Gives each cast member the symbol its performer shows in the drill.
    public void applyTo(DrillDocument doc) {
	for (Marker2 m : this) {
	    m.symbolChar = doc.getSymbolForItem(m.getId());
	}
    }

    // The number of labelled cast members.
    public int getRate() {
	int n = 0;
	for (Marker2 m : this) {
	    if (m.hasLabel()) {
		n++;
	    }
	}
	return n;
    }

    /**
     * Draws the label of the performer's cast member at the given frame point; bold sets the
     * font's weight. The text is drawn dark on the light field.
     */
    public void drawLabel(Graphics g, GridView grid, Performer p, int frame, boolean bold) {
	if (p == null) {
	    return;
	}
	Marker2 m = findById(p.getPerformerId());
	if (m == null) {
	    return;
	}
	Font saved = g.getFont();
	if (saved != null) {
	    g.setFont(saved.deriveFont(bold ? Font.BOLD : Font.PLAIN));
	}
	m.drawLabel(g, grid, p, frame, false);
	g.setFont(saved);
    }

    public void drawLabel(Graphics g, GridView grid, Performer p, boolean bold) {
	drawLabel(g, grid, p, 0, bold);
    }

    /**
     * Cast members whose name equals the text, ignoring case; none for null.
     */
    public Marker2[] findExact(String text) {
	Vector<Marker2> found = new Vector<Marker2>();
	for (Marker2 m : this) {
	    if (text != null && m.getName() != null && m.getName().equalsIgnoreCase(text)) {
		found.add(m);
	    }
	}
	return found.toArray(new Marker2[0]);
    }

    /**
     * Cast members whose name starts with the text, ignoring case; none for null.
     */
    public Marker2[] findMatching(String text) {
	Vector<Marker2> found = new Vector<Marker2>();
	for (Marker2 m : this) {
	    if (text != null && m.getName() != null && m.getName().toLowerCase().startsWith(text.toLowerCase())) {
		found.add(m);
	    }
	}
	return found.toArray(new Marker2[0]);
    }
}
