package app.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The page table: the pages that end the steps of a drill, ordered by page index. With a count
 * limit (restricted edition or a limited file), pages from the limit on take no entries.
 */
@SuppressWarnings("serial")
public class PageTable extends Vector<PageLink> {
    private DrillDocument document;
    private int countLimit = 0;

    public PageTable(DrillDocument doc) {
	this.document = doc;
    }

    /**
     * PTB6 body: short count, then per entry a short page index and a name (byte length, one byte
     * per char; length 0 for none).
     */
    public PageTable(DrillDocument doc, DataInputStream in) throws IOException {
	this(doc);
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    int index = in.readShort();
	    add(new PageLink(index, readName(in)));
	}
    }

    /**
     * PTAB (version 4): short count, then the page indexes; names follow in PTB2.
     */
    public static PageTable read(DrillDocument doc, DataInputStream in) throws IOException {
	PageTable table = new PageTable(doc);
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    table.add(new PageLink(in.readShort(), null));
	}
	return table;
    }

    /**
     * PTB5 (version 5): the same layout as PTB6.
     */
    public static PageTable readV5(DrillDocument doc, DataInputStream in) throws IOException {
	return new PageTable(doc, in);
    }

    /**
     * PTB2 (version 4): the names of the entries read from PTAB, in order.
     */
    public void readRecords(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    String name = readName(in);
	    if (i < size()) {
		get(i).name = name;
	    }
	}
    }

    private static String readName(DataInputStream in) throws IOException {
	int len = in.readUnsignedByte();
	if (len == 0) {
	    return null;
	}
	StringBuffer sb = new StringBuffer(len);
	for (int k = 0; k < len; k++) {
	    sb.append((char) in.readUnsignedByte());
	}
	return sb.toString();
    }

    private static void writeName(DataOutputStream out, String name) throws IOException {
	int len = name == null ? 0 : Math.min(name.length(), 255);
	out.writeByte(len);
	for (int k = 0; k < len; k++) {
	    out.writeByte((byte) name.charAt(k));
	}
    }

    private void writeSection(DataOutputStream out, String tag, boolean indexes, boolean names) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(size());
	for (PageLink link : this) {
	    if (indexes) {
		s.writeShort(link.linkCount);
	    }
	    if (names) {
		writeName(s, link.name);
	    }
	}
	out.writeBytes(tag);
	out.writeInt(body.size());
	body.writeTo(out);
    }

    public void writeRecords(DataOutputStream out) throws IOException {
	writeSection(out, "PTB6", true, true);
    }

    public void writeRecordsV5(DataOutputStream out) throws IOException {
	writeSection(out, "PTB5", true, true);
    }

    public void writeRecordsV4(DataOutputStream out) throws IOException {
	writeSection(out, "PTAB", true, false);
    }

    public void writeRecordsV4Extra(DataOutputStream out) throws IOException {
	writeSection(out, "PTB2", false, true);
    }

    // The entry of page pageX, or null when that page ends no step.
    public PageLink linkAt(int pageX) {
	for (PageLink link : this) {
	    if (link.linkCount == pageX) {
		return link;
	    }
	}
	return null;
    }

    public PageLink removeLinkAt(int pageX) {
	PageLink link = linkAt(pageX);
	if (link != null) {
	    remove(link);
	}
	return link;
    }

    /**
     * Replaces the entry of the same page, keeping the table in page order. Entries at or beyond
     * the count limit are refused.
     */
    public void addLink(PageLink link) {
	if (countLimit > 0 && link.linkCount >= countLimit) {
	    return;
	}
	removeLinkAt(link.linkCount);
	int i = 0;
	while (i < size() && get(i).linkCount < link.linkCount) {
	    i++;
	}
	insertElementAt(link, i);
    }

    // Takes the name off the entry of page pageX.
    public void setLinkTarget(int pageX) {
	PageLink link = linkAt(pageX);
	if (link != null) {
	    link.name = null;
	}
    }

    public void reset() {
	removeAllElements();
    }

    /**
     * Drops entries past the last page; -1 (no pages) empties the table.
     */
    public void setLastIndex(int last) {
	for (int i = size() - 1; i >= 0; i--) {
	    if (get(i).linkCount > last) {
		removeElementAt(i);
	    }
	}
    }

    /**
     * Drops the entries of pages from limit on; later additions beyond it are refused.
     */
    public void setCountLimit(int limit) {
	countLimit = limit;
	for (int i = size() - 1; i >= 0; i--) {
	    if (get(i).linkCount >= limit) {
		removeElementAt(i);
	    }
	}
    }
}
