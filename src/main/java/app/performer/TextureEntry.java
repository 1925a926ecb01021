/*
 * Pairs a model id with a texture file path, which is split into file name and folder, plus a
 * label and colour, bump and alpha paths copied from asset definitions. An entry writes itself as
 * a binary record: a short id, a length byte and one byte per path char. setFullPath keeps
 * fileName and folder in step with fullPath.
 */
package app.performer;

import common.util.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TextureEntry {
    /**
     * Only the no-argument constructor leaves this at -1.
     */
    int modelId = -1;
    String fullPath = "";
    private String fileName = "";
    private String folder = "";
    String label = "";
    String colorPath;
    String bumpPath;
    String alphaPath;

    public TextureEntry() {
    }

    /**
     * No path is set, so fullPath stays "" and hasFile is false. The three paths come from the
     * definition's vendor, vendor URL and description.
     */
    public TextureEntry(EquipItem w) {
        modelId = w.getId();
        fileName = "";
        folder = "";
        label = w.getCategory();
        colorPath = w.getDef().getVendor();
        bumpPath = w.getDef().getVendorUrl();
        alphaPath = w.getDef().getDescription();
    }

    public TextureEntry(Avatar r) {
        modelId = r.getDefinitionType();
        label = r.getName();
        fileName = "";
        folder = "";
        colorPath = r.getDefinition().getVendor();
        bumpPath = r.getDefinition().getVendorUrl();
        alphaPath = r.getDefinition().getDescription();
    }

    public TextureEntry(int modelId, String fullPath) {
        this.modelId = modelId;
        this.setFullPath(fullPath);
    }

    /**
     * Reads the record that writeTo writes. readByte is signed, so a negative n becomes 256+n, for
     * example -56 becomes 200. Each char is read as an unsigned byte, 0 to 255.
     */
    public TextureEntry(DataInputStream in) throws IOException {
        this.modelId = in.readShort();
        int pathLen = in.readByte();
        if (pathLen < 0) {
            pathLen = 128 + (128 + pathLen);
        }
        StringBuffer sb = new StringBuffer(pathLen);
        for (int i = 0; i < pathLen; i++) {
            sb.append((char) in.readUnsignedByte());
        }
        this.setFullPath(sb.toString());
    }

    @Override
    public TextureEntry clone() {
        TextureEntry newObj = new TextureEntry();
        newObj.modelId = this.modelId;
        newObj.fileName = this.fileName;
        newObj.folder = this.folder;
        newObj.label = this.label;
        newObj.fullPath = this.fullPath;
        newObj.colorPath = this.colorPath;
        newObj.bumpPath = this.bumpPath;
        newObj.alphaPath = this.alphaPath;
        return newObj;
    }

    /**
     * A path longer than 255 chars is cut to 255 after the message. Each char is written as its
     * low 8 bits, which matches the unsigned read in the stream constructor.
     */
    void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(this.modelId);
        if (this.fullPath.length() > 255) {
            System.out.println("TextureMapInfo.textuFullFilePath too large to save.");
        }
        int pathLen = Math.min(this.fullPath.length(), 255);
        out.writeByte(pathLen);
        for (int i1 = 0; i1 < pathLen; i1++) {
            out.writeByte(this.fullPath.charAt(i1));
        }
    }

    /**
     * Counts 2 bytes of id, 1 length byte and one byte per path char (at most 255), so "a/b.png"
     * gives 10.
     */
    int byteSize() {
        return 3 + Math.min(this.fullPath.length(), 255);
    }

    public String toConfigString() {
        // Gives "id:fileName", for example "7:wood.png". Reading it back through
        // TextureList(IniFile) makes the file name the full path, so the folder is not kept.
        return this.modelId + ":" + this.fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * True only for a non-empty name, so entries built from definitions count as having no file.
     */
    public boolean hasFile() {
        if (this.fileName.length() > 0) {
            return true;
        }
        return false;
    }

    public int getModelId() {
        return this.modelId;
    }

    public boolean matchesModelId(int aModelId) {
        if (this.modelId == aModelId) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Checks only for null, so an empty name counts as set here, unlike in hasFile.
     */
    public boolean isFileNameSet() {
        if (this.fileName != null) {
            return true;
        }
        return false;
    }

    public String getFolder() {
        return this.folder;
    }

    public String getFullPath() {
        return this.fullPath;
    }

    public String getDisplayName() {
        return FileUtil.getDisplayName(this.fullPath);
    }

    public String getNormalizedPath() {
        return FileUtil.normalizePath(this.fullPath);
    }

    /**
     * A null path sets all three fields to "", so fullPath is never left null.
     */
    public void setFullPath(String path) {
        this.fullPath = path;
        if (path == null) {
            this.clear();
        } else {
            this.fileName = FileUtil.getFileName(path);
            this.folder = FileUtil.getDirectory(path);
        }
    }

    public void clear() {
        this.fileName = "";
        this.folder = "";
        this.fullPath = "";
    }

    /**
     * True for any non-null value, including an empty string.
     */
    public boolean hasBumpPath() {
        if (this.bumpPath != null) {
            return true;
        }
        return false;
    }

    public String getColorPath() {
        return this.colorPath;
    }

    public String getBumpPath() {
        return this.bumpPath;
    }

    public String getAlphaPath() {
        return this.alphaPath;
    }

    /**
     * Updates only the label and the three paths; the id and the file path stay as they are.
     */
    public void loadFrom(AssetInfo ast) {
        this.label = ast.getTitle();
        this.colorPath = ast.getVendor();
        this.bumpPath = ast.getVendorUrl();
        this.alphaPath = ast.getDescription();
    }

    public void loadFrom(BodyAssetInfo bai) {
        this.label = bai.getTitle();
        this.colorPath = bai.getVendor();
        this.bumpPath = bai.getVendorUrl();
        this.alphaPath = bai.getDescription();
    }

    /**
     * Compares without regard to case, so "Wood.PNG" matches "wood.png".
     */
    public boolean matchesFileName(String name) {
        return this.fileName.equalsIgnoreCase(name);
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder("ModelID=");
        info.append(this.modelId);
        info.append(" File=");
        info.append(this.fileName);
        return info.toString();
    }

    public void printInfo() {
        System.out.println(this.toString());
    }
}
