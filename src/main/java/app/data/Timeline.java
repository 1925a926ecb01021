/*
 * Holds a list of timestamps, stored as Double elements, for an optional audio file path, and
 * steps through them during playback. nextValue splits each gap between samples into the owner's
 * tryCount substeps, with position and step tracking progress; restart rewinds both. The list and
 * path are saved and read under a SYNC tag, and path changes are reported to the owner.
 */
package app.data;

import common.util.FileUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Timeline extends java.util.Vector {
    private DrillDocument owner;
    /**
     * Index of the current sample. clearSamples sets it to -1 and restart sets it to 0.
     */
    private int position = 0;
    private String path=null;
    /**
     * Substeps taken since position last advanced.
     */
    private int step=0;

    public Timeline(DrillDocument owner) {
        this.owner = owner;
    }
    /**
     * Starts at the size field, which is discarded, so the stream must already be past the SYNC
     * tag that writeSync writes.
     */
    public Timeline(DrillDocument owner, DataInputStream dis) throws IOException {
        this(owner);
        dis.readInt();
        this.readString(dis);
        short syncEvents = dis.readShort();
        for(int i=0;i<syncEvents;i++) {
            this.addElement(new Double(dis.readDouble()));
        }
    }
    /**
     * A zero length means no path. Each character is read as two bytes.
     */
    synchronized void readString(DataInputStream dis) throws IOException {
        short strlen = dis.readShort();
        if(strlen != 0) {
            StringBuffer sb = new StringBuffer(strlen);
            for(int i=0;i<strlen;i++) {
                sb.append(dis.readChar());
            }
            this.path = sb.toString();
        } else {
            this.path = null;
        }
    }
    synchronized void writeString(DataOutputStream dos) throws IOException {
        if(this.path != null) {
            int strlen = this.path.length();
            dos.writeShort(new Integer(strlen).shortValue());
            for(int i=0;i<strlen;i++) {
                dos.writeChar(this.path.charAt(i));
            }
        } else {
            dos.writeShort(0);
        }
    }
    synchronized void writeSync(DataOutputStream dos) throws IOException  {
        dos.writeBytes("SYNC");
        dos.writeInt(this.dataSize());
        this.writeString(dos);
        short syncEvents = (short)this.size();
        dos.writeShort(syncEvents);
        for(int i=0; i<this.size();i++) {
            dos.writeDouble(this.getSample(i));
        }
    }
    /**
     * 4 plus 2 per path character plus 8 per sample. A 10-character path with 3 samples gives 48.
     */
    private int dataSize() {
        // The 4 covers the two short fields: path length and sample count.
        int bytes = 4;
        if(this.path!=null)
            bytes +=this.path.length()*2;
        int syncEvents = this.size();
        for(int i=0; i<syncEvents;i++) {
            bytes+=8;
        }
        return bytes;
    }
    public boolean hasPath(){
        if(this.path == null) return false;
        return true;
    }
    /**
     * Drops the first five characters, the length of the "file:" prefix it adds back. It then
     * tries, in order, the document's folder plus the file name, the stripped path itself (left
     * unchanged), and the settings' Audio and Drills locations plus the name. It returns false
     * when none exists, and a missing path counts as resolved.
     */
    private boolean resolvePath(String docPath) {
        if(this.hasPath() == false) return true;
        String subPath = this.path.substring(5,this.path.length());
        String safeName = FileUtil.getFileName(subPath);
        if(docPath != null) {
            String modPath = FileUtil.join(
                    FileUtil.getParentPath(docPath), safeName);
            if(FileUtil.exists(modPath)) {
                this.path = "file:" + modPath;
                return true;
            }
        }

        if(FileUtil.exists(subPath)) return true;
        else {
            String relPath = this.owner.getSettings().
                    getStringWithSuffix("Audio",safeName);
            if(FileUtil.exists(relPath)) {
                this.path = "file:" + relPath;
                return true;
            } else {
                relPath = this.owner.getSettings().getStringWithSuffix("Drills",safeName);
                if(FileUtil.exists(relPath)) {
                    this.path = "file:"+relPath;
                    return true;
                } else return false;
            }
        }
    }
    public boolean load(String docPath) {
        if(this.resolvePath(docPath)) {
            this.owner.notifySyncState(this);
            return true;
        } else
            return false;
    }
    /**
     * Reports changed before state, both after samples and path are cleared.
     */
    public void reload() {
        this.clearSamples();
        this.path = null;
        this.owner.notifySyncChanged(this);
        this.owner.notifySyncState(this);
    }
    public void clearSamples() {
        this.removeAllElements();
        this.position=-1;
    }
    public int getCount() {
        return this.size();
    }
    public double getSample(int i){
        // Out-of-range indexes read as 0, which nextValue, sumBetween and resample meet at the end
        // of the list.
        if(i<0|i>=this.size()) return 0d;
        return ((Double)this.elementAt(i)).doubleValue();
    }
    public double addSample(double stamp) {
        this.addElement(new Double(stamp));
        return stamp;
    }
    public double addNow() {
        return this.addSample((double)System.currentTimeMillis());
    }
    public double restart() {
        this.position = 0;
        this.step = 0;
        return this.getSample(0);
    }
    public boolean isFinished() {
        if(this.position>=this.size()) return true;
        return false;
    }
    /**
     * With tryCount 4 and samples 100 and 200 at position 0, calls return 125, 150, 175 and then
     * 200, as position moves to 1. Past the last sample, the following sample reads as 0.
     */
    public double nextValue() {
        this.step++;
        if(this.step>= this.owner.tryCount) {
            this.step = 0;
            this.position++;
            return this.getSample(this.position);
        } else {
            double draft = this.getSample(this.position);
            double from = this.getSample(this.position+1);
            double delta = from - draft;
            double ratio = (double)this.step/(double)this.owner.tryCount;
            return (draft + (delta*ratio));
        }
    }
    public int getPosition() {
        return this.position;
    }
    public String getPath() {
        if(this.path == null) return "";
        return this.path;
    }
    /**
     * Samples of 1500 at start and 4000 at end give 2500. An end sample of 0, including one past
     * the list, gives 0, as does a start that is not before end.
     */
    public double sumBetween(int start, int end) {
        if(start>=end)
            return 0;
        double evA = this.getSample(start);
        double evB = this.getSample(end);
        if(evB==0) evB=evA;
        return evB-evA;
    }
    public boolean setPath(String newPath, boolean reset) {
        if(reset) this.clearSamples();
        this.path = newPath;
        this.owner.notifySyncState(this);
        return true;
    }
    /**
     * This passes reset as false, so existing samples are kept.
     */
    public boolean setPathKeep(String newPath){
        return this.setPath(newPath, false);
    }
    /**
     * Makes one entry per page or per sample, whichever count is larger. Each entry is the gap
     * from the previous sample (the first from 0), clamped at 0, and a zero after the first entry
     * copies the entry before it. Samples 0, 500, 1200 over five pages give 0, 500, 700, 700, 700.
     */
    public float[] resample() {

        int nPages = Math.max(this.size(), this.owner.getPageCount());
        float[] rapids = new float[nPages];
        float lastStep = 0;
        float thisStep;
        for(int i=0; i<nPages; i++) {
            thisStep = (float)this.getSample(i);
            rapids[i] = (float) Math.max(thisStep-lastStep,0);
            if(rapids[i]==0 & i>0) rapids[i]=rapids[i-1];
            lastStep = thisStep;
        }
        return rapids;
    }
}
