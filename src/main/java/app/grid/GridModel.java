package app.grid;

import common.util.FileUtil;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * GridModel wraps a list of grid file text lines.
 * 
 * @see app.util.FileUtil
 */
@SuppressWarnings("serial")
public class GridModel extends Vector {
    /**
     * The VERS line that loadFile adds is built from these two values, giving "VERS 0 0".
     */
    public final int NONE = 0;
    public final int ZERO = 0;
    
    /**
     * Create empty GridModel.
     */
    public GridModel () {

    }
    
    /**
     * Create GridModel from existing object.
     */
    public GridModel (GridModel a) {
        for (int i = 0; i < a.size(); i++) {
            addElement(new String((String)a.elementAt(i)));
        }
    }
    
    /**
     * Create GridModel from DataInputStream
     */
    public GridModel (DataInputStream stream) throws IOException {
        readGrid(stream);
    }
    
    /**
     * Create GridModel from file.
     */
    public GridModel (String fileName) throws IOException {
        loadFile(fileName);
    }
    
    /**
     * Resets list to zero entries.
     */
    @Override
    public void clear() {
        removeAllElements();
    }
    
    /**
     * Find first line in grid starting with "s".
     */
    public String findLine(String s) {
        // Matching is by prefix, so "VENU" also matches any longer word that starts with it. The
        // first match wins.
        for (Iterator iter = iterator(); iter.hasNext();) {
            String l = (String)iter.next();
            if (l.startsWith(s)) {
                return l;
            }
        }
        return null;
    }
    
    /**
     * Find first index of line starting with "s".
     */
    public int indexOfLine(String s) {
        for( int i=0; i < size(); i++) {
            if ( ((String)elementAt(i)).startsWith(s) ) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Write GridModel to binary ".grd" file.  Grid data is NOT normalized.
     */
    public synchronized void writeGridRaw(DataOutputStream out)
            throws IOException {
        // Layout: the tag "GRID", an int byte count of what follows it, a short line count, then
        // for each line one length byte and one byte per char.
        out.writeBytes("GRID");
        String l;

        int count = size();
        // The 2 covers the short count, and each line adds one length byte plus its chars. Lines
        // "AB" and "C" give 2 + 3 + 2 = 7.
        int bufsize = 2;
        for (int j=0; j<count; j++) {
            l = (String)elementAt(j); 
            bufsize += 1 + l.length(); 
        }

        out.writeInt(bufsize);        
        // The count is a signed short, so it holds at most 32767 lines.
        out.writeShort(new Integer(count).shortValue());
        for (int j=0; j<count; j++) {
            l = (String)elementAt(j);
            int ll = l.length();
            // The length takes one byte and readGrid reads it unsigned, so lines up to 255 chars
            // come back whole.
            out.writeByte(new Integer(ll).byteValue());
            for (int k=0; k<ll; k++) {
                // Only the low 8 bits of each char are written.
                out.writeByte((byte)l.charAt(k));
            }
        }
    }
    
    /**
     * Write GridModel to binary.
     */
    public void writeGrid(DataOutputStream out)
            throws IOException {
        writeGridNormalized(out);
    }
    
    /**
     * Write grid file as binary data (UNIT 2 lines changed to UNIT 0).
     */
    public synchronized void writeGridNormalized(DataOutputStream out)
            throws IOException {
        out.writeBytes("GRID");
        String s;
        
        // UNIT 2 lines changed to UNIT 0 in binary grid
        int count = size();
        // Sizes are taken from the lines before replacement. "UNIT 2" and "UNIT 0" have the same
        // length, so the total still matches what is written.
        int bufsize = 2;
        for (int j=0; j<count; j++) {
            s = (String)elementAt(j); 
            bufsize += 1 + s.length();
        }
        out.writeInt(bufsize);                
        
        out.writeShort(new Integer(count).shortValue());
        for (int j=0; j<count; j++) {
            s = (String)elementAt(j);
            if (s.startsWith("UNIT 2")) {
                s = s.replace("UNIT 2","UNIT 0");
            }
            
            int sl = s.length();
            out.writeByte(new Integer(sl).byteValue());
            for (int k=0; k<sl; k++) {
                out.writeByte((byte)s.charAt(k));
            }
        }
    }
    
    /**
     * Read Grid instance from binary ".grd" file.
     */
    public synchronized void readGrid(DataInputStream in)
            throws IOException {
        clear();
        // The stream must already be past the four "GRID" bytes the writers emit. The byte count
        // is read and dropped, and only the short count drives the loop, so a negative count reads
        // no lines.
        in.readInt();
        int count = (int)in.readShort();
        for (int j=0; j<count; j++) {
            int ll = (int)in.readUnsignedByte();
            StringBuffer sb = new StringBuffer(ll);
            for (int k=0; k<ll; k++) {
                sb.append((char)in.readUnsignedByte());
            }
            addElement(sb.toString());
        }
    }
    
    /**
     * Load GridModel from ".grd" text file.
     */
    public synchronized GridModel loadFile(String fileName) throws IOException {
        clear();
        
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        String l;
        try {
            while ((l = in.readLine()) != null) {
                addElement(l);
            }
        } finally {
            in.close();
        }
        
        // Both inserts go to index 0, so when title and version are both missing the list starts
        // with VERS, then TITL.
        if (getTitle() == null) {
            insertElementAt("TITL " + fileName,0);
        }
        
        // getVersion throws NumberFormatException if an existing VERS line has no integer second
        // token.
        if (getVersion() == -1) {
            insertElementAt(
                    "VERS " + Integer.toString(NONE) + " "
                    + Integer.toString(ZERO)
                    ,0
                    );
        }
        
        return this;
    }
    
    /**
     * Write Gridmodel as linesep-delimited text file.
     */
    public synchronized void saveFile(String fileName) throws IOException {
        DataOutputStream out
                = new DataOutputStream(new FileOutputStream(fileName));

        String s;
        int count = size();
        try {
            for (int j=0; j<count; j++) {
                s = (String)elementAt(j);
                int l = s.length();
                for (int k=0; k<l; k++) {
                    // writeByte keeps only the low 8 bits of each char.
                    out.writeByte(s.charAt(k));
                }
                // Every line, the last one included, ends with CR LF.
                out.writeByte(0x0D);
                out.writeByte(0x0A);
            }
        } finally {
            out.close();
        }
    }
    
    /**
     * Get line by index.
     */
    public String getLine(int idx) {
        return (String)elementAt(idx);
    }

    /**
     * Find title of the grid.
     */
    public String getTitle() {
        String s = findLine("TITL");
        // Only the first word after the keyword is returned: "TITL my grid" gives "my".
        return s != null ? getToken(s, 1) : null;
    }

    /**
     * Get the version from the first token of the VERS line.
     */
    public int getVersion() {
        String s = findLine("VERS");
        return s != null ? parseIntToken(s, 1) : -1;
    }

    /**
     * Set grid venue number.
     *
     */
    public void setVenue(int v) {
        int i = indexOfLine("VENU");
        String s = "VENU " + v;
        // -1 means no venue, so the line is removed. A missing line is appended at the end, and an
        // existing one is replaced in place.
        if (v == -1) {
            if (i != -1) {
                removeElementAt(i);
            }
        } else {
            if (i == -1) {
                addElement(s);
            } else {
                setElementAt(s,i);
            }
        }        
    }

    /**
     * Has grid venue number?
     */
    public boolean hasVenue() {
        return getVenue() != -1;
    }

    /**
     * Clear venue line.
     */
    public void clearVenue() {
        setVenue(-1);
    }

    /**
     * Get grid venue number.
     */
    public int getVenue() {
        String s = findLine("VENU");
        return s == null ? -1 : parseIntToken(s,1);
    }

    /**
     * Set grid source file.
     */
    public void setSource(String s) {
        int i = indexOfLine("SRFC");
        String ss = "SRFC " + s;
        // null or empty removes the line. Otherwise the same append-or-replace rule as setVenue
        // applies.
        if (s == null || s.isEmpty()) {
            if (i != -1) {
                removeElementAt(i);
            }
        } else {
            if (i == -1) {
                addElement(ss);
            } else {
                setElementAt(ss,i);
            }
        }
    }

    public boolean hasValidSource() {
        String s = getSource();
        return (s == null) ? false : FileUtil.isValidFile(s);
    }

    /**
     * Clear source line.
     */
    public void clearSource() {
        setSource(null);
    }

    /**
     * Get grid source file.
     */
    public String getSource() {
        String s = findLine("SRFC");
        return s == null ? null : stripKeyword(s);
    }

    /**
     * Resolve grid source file.
     * Returns 0 without source line, 1 if the source exists,
     * 2 if it was relocated and -1 if it cannot be found.
     */
    public int resolveSource (String gridPath,String sharePath) {
        String v = getSource();
        if (v == null) {
            return 0;
        }
        String r = FileUtil.getFileName(v);
        // The share directory is tried first, even when the recorded path still exists. A hit
        // there rewrites the source line.
        if (sharePath != null) {
            String shared = FileUtil.join(FileUtil.withSeparator(sharePath), r);
            if (FileUtil.exists(shared)) {
                setSource(shared);
                return 2;
            }
        }
        if (FileUtil.exists(v)) {
            return 1;
        }
        // gridPath is joined by plain concatenation, so it must end with a separator.
        String local = gridPath + r;
        if (FileUtil.exists(local)) {
            setSource(local);
            return 2;
        }
        return -1;
    }

    /**
     * Has grid cover file?
     */
    public boolean hasCover() {
        return getCover() != null;
    }

    /**
     * Set grid cover file.
     */
    private void setCover(String s) {
        int i = indexOfLine("COVR");
        String ss = "COVR " + s;
        if (s == null || s.isEmpty()) {
            if (i != -1) {
                removeElementAt(i);
            }
        } else {
            if (i == -1) {
                addElement(ss);
            } else {
                setElementAt(ss,i);
            }
        }        
    }

    /**
     * Clear cover line.
     */
    public void clearCover() {
        setCover(null);
    }

    /**
     * Get grid cover file.
     */
    public String getCover() {
        String s = findLine("COVR");
        return s == null ? null : stripKeyword(s);
    }

    /**
     * Resolve grid cover file.
     * Returns 0 without cover line, 1 if the cover exists,
     * 2 if it was relocated and -1 if it cannot be found.
     */
    public int resolveCover(String gridPath,String sharePath) {
        String v = getCover();
        if (v == null) {
            return 0;
        }
        String r = FileUtil.getFileName(v);
        // Same search order, line rewrite and return codes as resolveSource.
        if (sharePath != null) {
            String shared = FileUtil.join(FileUtil.withSeparator(sharePath), r);
            if (FileUtil.exists(shared)) {
                setCover(shared);
                return 2;
            }
        }
        if (FileUtil.exists(v)) {
            return 1;
        }
        String local = gridPath + r;
        if (FileUtil.exists(local)) {
            setCover(local);
            return 2;
        }
        return -1;
    }

    /**
     * Resolves both the source and the cover file against the grid and share folders.
     */
    public void setPaths(String gridPath, String sharePath) {
        resolveSource(gridPath, sharePath);
        resolveCover(gridPath, sharePath);
    }

    /**
     * Static parsing method: split string by tokens
     * (words separated by spaces).
     * @param line Line of text.
     * @param index Token number.
     */
    public static String getToken (String line, int index) {
        int a=0;
        int b=0;
        int i=0;
        
        // The trailing space gives the last token a terminator. For "VERS 3 1", index 1 gives "3",
        // index 2 gives "1" and index 3 gives "". Index 0 always gives "", and two spaces in a row
        // yield an empty token.
        line = line + ' ';
        for (i=0; i<index; i++) {
            a = line.indexOf(" ",a);
            a++;
            b = line.indexOf(" ",a);
            if (b < 0) {
                return "";
            }
        }
        
        return (b > 0 && a != b )
                ? line.substring(a,b)
                : "";
    }
    
    /**
     * Parse as integer token by index.
     * @param l String to be split.
     * @param n Index of token to be parsed.
     */
    public static int parseIntToken (String l, int n) {
        // An empty or non-numeric token throws NumberFormatException.
        return Integer.parseInt(getToken(l,n));
    }
    
    /**
     * Parse as float token by index.
     * @param l String to be split.
     * @param n Index of token to be parsed.
     */
    public static float parseFloatToken (String l, int n) {
        return ((Float.valueOf(GridModel.getToken(l,n)))).floatValue();
    }
    
    /**
     * Parse as color tokens by index.
     * @param l String to be split.
     * @param n Index of first token (of three) to be parsed.
     */
    public static Color parseColor (String l, int n) {
        // Arguments are evaluated left to right, so tokens n, n+1 and n+2 become red, green and
        // blue.
        return new Color(parseIntToken(l, n++),
                parseIntToken(l, n++),
                parseIntToken(l, n));
    }

    public static String stripKeyword(String line) {
        // Drops the four-letter keyword and the space after it. A line shorter than five chars
        // throws StringIndexOutOfBoundsException.
        return (line == null) ? "" : line.substring(5, line.length());
    }
 
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("GridModel Dump\n");
        for (int i = 0; i < size(); i++) {
            s.append("  "+ (String)elementAt(i) +'\n');
        }
        s.append("Total lines: "+ size() +'\n');
        return s.toString();
    }    
}
