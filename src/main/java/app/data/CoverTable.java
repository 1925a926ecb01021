/*
 * Keeps channel names in a list indexed by channel, read from and written to a COVR section of
 * length, short count and length-prefixed names.
 */
package app.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Names of the drill's channels (COVR section: short count, then per name a byte length and one
 * byte per char).
 */
public class CoverTable {
    private Vector<String> names = new Vector<String>();

    public CoverTable() {
    }

    public void read(DataInputStream in) throws IOException {
	// The section length is skipped and old names cleared; the count drives the read.
	in.readInt();
	names.removeAllElements();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    int len = in.readUnsignedByte();
	    StringBuffer sb = new StringBuffer(len);
	    for (int k = 0; k < len; k++) {
		sb.append((char) in.readUnsignedByte());
	    }
	    names.add(sb.toString());
	}
    }

    public void write(DataOutputStream out) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(names.size());
	for (String name : names) {
	    // At most 255 chars fit the length byte, and each char keeps only its low byte.
	    int len = Math.min(name.length(), 255);
	    s.writeByte(len);
	    for (int k = 0; k < len; k++) {
		s.writeByte((byte) name.charAt(k));
	    }
	}
	out.writeBytes("COVR");
	out.writeInt(body.size());
	body.writeTo(out);
    }

    // null for a channel without a name
    public String nameAt(int channelX) {
	if (channelX < 0 || channelX >= names.size()) {
	    return null;
	}
	return names.elementAt(channelX);
    }

    public void setNameAt(String name, int channelX) {
	// Pads with empty names, so setting channel 5 on a two-name table first adds channels 2 to 4.
	while (names.size() <= channelX) {
	    names.add("");
	}
	names.setElementAt(name == null ? "" : name, channelX);
    }
}
