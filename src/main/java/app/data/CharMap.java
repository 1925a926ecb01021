/*
 * Maps byte-valued characters to text labels. It keeps a list of label-and-keys entries plus a
 * 256-slot lookup table built from that list. Each change to the list through load, clear or read
 * ends with updateMap, so the table matches the list. write and read share a single-byte,
 * length-prefixed format under an FMAP tag.
 */
package app.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CharMap {
    /**
     * Pairs a label (value) with a string whose characters are the byte keys that map to it.
     */
    public class Entry {
        String value, keys;
        public Entry(){}
        public Entry(String v, String k) {
            this.value = v;
            this.keys = k;
        }
        /**
         * Counts one length byte each for value and keys plus one byte per character.
         */
        int byteSize() {
            return 2 + this.value.length() + this.keys.length();
        }
    }
    private final Vector entries = new Vector();
    /**
     * One slot per byte value, indexes 0 to 255.
     */
    private Entry[] map = new Entry[256];

    public CharMap() {
    }
    public CharMap(DataInputStream dis) throws IOException {
        read(dis);
    }

    private Entry getEntry(int i) {
        return ((Entry)entries.elementAt(i));
    }
    /**
     * Rebuilds the table from scratch. When two entries share a key, the later entry in the list
     * wins, and entries with null keys map nothing.
     */
    private void updateMap() {
        for(int b=0;b<this.map.length;b++) {this.map[b] = null; }
        for(int i=0;i<entries.size();i++) {
            Entry cmEnt = this.getEntry(i);
            String keys = cmEnt.keys;
            if(keys == null) continue;
            for (int x=0;x<keys.length();x++) {
                int key = keys.charAt(x) & 0xFF;
                this.map[key] = cmEnt;
            }
        }
    }
    /**
     * Entries follow the Hashtable's enumeration order, so that order decides which label wins a
     * shared key.
     */
    void load(Hashtable table) {
        this.entries.clear();
        Enumeration labels = table.keys();
        while (labels.hasMoreElements()) {
            String label = (String) labels.nextElement();
            String chars = (String) table.get(label);
            Entry newEnt = new Entry(label, chars);
            this.entries.add(newEnt);
        }
        this.updateMap();
    }

    /**
     * Returns null when there are no entries. Codes of 256 and above, or codes with no entry,
     * return "default". 'A' (65) returns whichever label lists 'A' among its keys.
     */
    public String mapChar(char charID) {
        if(this.entries.size()==0) return null;
        int key = charID;
        if (key >= this.map.length) return "default";
        Entry ent = this.map[key];
        if(ent == null) return "default";
        return ent.value;
    }
    public void clear() {
        this.entries.clear();
        this.updateMap();
    }
    /**
     * One byte for the count plus, per entry, two length bytes and one per character. Label "Snare"
     * with keys "ab" gives 1+(1+5)+(1+2)=10.
     */
    private int sizeBytes() {
        int totalBytes = 1; //entries' size
        for(int i=0;i<this.entries.size();i++) {
            totalBytes += this.getEntry(i).byteSize();
        }
        return totalBytes;
    }

    synchronized void write(DataOutputStream dos) throws IOException {
        dos.writeBytes("FMAP");
        dos.writeInt(this.sizeBytes());
        // The count, each length and each character are capped or cut to one byte, so at most 255
        // entries of at most 255 characters each are written.
        int maxEnts = (int)Math.min(0xFF, this.entries.size());
        dos.writeByte(maxEnts);
        for(int nthEnt=0; nthEnt<maxEnts; nthEnt++) {
            Entry ent = this.getEntry(nthEnt);
            int maxStrBytes = (int)Math.min(0xFF, ent.value.length());
            dos.writeByte(maxStrBytes);
            for(int i=0; i<maxStrBytes;i++) {
                dos.writeByte((byte)ent.value.charAt(i));
            }
            maxStrBytes = (int)Math.min(0xFF, ent.keys.length());
            dos.writeByte(maxStrBytes);
            for(int i=0; i<maxStrBytes;i++) {
                dos.writeByte((byte)ent.keys.charAt(i));
            }
        }
    }
    /**
     * Reading starts at the size field, which is discarded, so the stream must already be past the
     * four tag bytes that write puts first.
     */
    synchronized void read(DataInputStream dis) throws IOException {
        this.entries.clear();
        dis.readInt();
        int totalEnts = dis.readUnsignedByte();
        for(int x=0; x<totalEnts; x++) {
            Entry ent = new Entry();
            int strlen = dis.readUnsignedByte();
            StringBuffer str = new StringBuffer(strlen);
            for(int i=0;i<strlen;i++) {
                char c = (char)dis.readUnsignedByte();
                str.append(c);
            }
            ent.value = str.toString();
            strlen = dis.readUnsignedByte();
            str = new StringBuffer(strlen);
            for(int i=0;i<strlen;i++) {
                char c = (char)dis.readUnsignedByte();
                str.append(c);
            }
            ent.keys = str.toString();
            this.entries.add(ent);
        }
        this.updateMap();
    }
    public void fillNames(String[] names) {
        // Covers byte values 0 through 254, so names needs at least 255 slots. Slots without an
        // entry keep whatever they held.
        for(int b=0;b<0xFF;b++) {
            Entry ent = this.map[b];
            if(ent == null) continue;
            names[b] = ent.value;
        }
    }
    }
