/*
 * Keeps a list of TextureEntry in three forms: "RealView"/"Textures" strings in an IniFile,
 * numbered PropertyStore keys, and a binary block tagged "TxD1". The merge methods add or refresh
 * entries by model id from body assets or equipment items. addMissing and fillFrom copy file paths
 * between two lists. Every lookup scans the list in order and returns the first entry with the id.
 */
package app.performer;

import common.util.FileUtil;
import common.util.IniFile;
import app.core.PropertyStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TextureList extends Vector {
    public TextureList() {
    }

    /**
     * Each string is split at every ':', and only those giving exactly two parts are kept, so a
     * path that holds a colon is skipped. A non-numeric id makes parseInt throw
     * NumberFormatException.
     */
    public TextureList(IniFile ini) {
        String[] s = ini.getStrings("RealView", "Textures");
        for (int i = 0; i < s.length; i++) {
            String[] tokens = s[i].split(":");
            if (tokens.length == 2) {
                add(new TextureEntry(Integer.parseInt(tokens[0]), tokens[1]));
            }
        }
    }

    /**
     * Expects the stream to be placed after the "TxD1" tag, because the size int comes first.
     * After the binary entries, PropertyStore entries are added only for ids not yet present, so
     * the stream's entries win.
     */
    public TextureList(PropertyStore p, DataInputStream in) throws IOException {
        // stored byte size of the block, not needed when reading
        in.readInt();
        // The count takes one byte, just as writeTo stores size().
        byte cnt = in.readByte();
        for (int i1 = 0; i1 < cnt; i1++) {
            TextureEntry tmi = new TextureEntry(in);
            add(tmi);
        }
        int size = p.getConfigInt("TOTAL_TEXTURES");
        for (int i = 0; i < size; i++) {
            int mid = p.getConfigInt("TEXTURE_MODELID_" + i);
            if (!hasModelId(mid)) {
                String path = p.getConfigString("TEXTURE_FULL_FILE_PATH" + i);
                add(new TextureEntry(mid, path));
            }
        }
    }

    /**
     * Adds every stored entry with no check for duplicate ids.
     */
    public TextureList(PropertyStore p) {
        int size = p.getConfigInt("TOTAL_TEXTURES");
        for (int i = 0; i < size; i++) {
            int mid = p.getConfigInt("TEXTURE_MODELID_" + i);
            String path = p.getConfigString("TEXTURE_FULL_FILE_PATH" + i);
            add(new TextureEntry(mid, path));
        }
    }

    /**
     * Key names join the index with no separator, for example TEXTURE_FULL_FILE_PATH0; these are
     * the keys the PropertyStore constructors read.
     */
    public void save(PropertyStore p) {
        p.setConfigInt("TOTAL_TEXTURES", size());
        for (int i = 0; i < size(); i++) {
            TextureEntry entry = getEntry(i);
            p.setConfigInt("TEXTURE_MODELID_" + i, entry.modelId);
            p.setConfigString("TEXTURE_FULL_FILE_PATH" + i, entry.getFullPath());
        }
    }

    private TextureEntry getEntry(int i) {
        return (TextureEntry) elementAt(i);
    }

    /**
     * One byte for the count plus each entry's size. It leaves out the tag and the size int
     * itself, so paths of 7 and 3 chars give 1+10+6 = 17.
     */
    private int byteSize() {
        int i = 1;
        for (TextureEntry tmi : (Iterable<TextureEntry>) this) {
            i += tmi.byteSize();
        }
        return i;
    }

    /**
     * Order: the 4-byte tag, the size int, the count byte, then the entries.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeBytes("TxD1");
        int fileSize = byteSize();
        out.writeInt(fileSize);
        out.writeByte(size());
        for (TextureEntry tmi : (Iterable<TextureEntry>) this) {
            tmi.writeTo(out);
        }
    }

    public void storeTo(IniFile ini) {
        String[] form = new String[size()];
        for (int i = 0; i < form.length; i++) {
            TextureEntry entry = getEntry(i);
            form[i] = entry.toConfigString();
        }
        ini.setStrings("RealView", "Textures", form);
    }

    public boolean hasModelId(int i) {
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (e.matchesModelId(i)) {
                return true;
            }
        }
        return false;
    }

    public TextureEntry findByModelId(int i) {
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (e.matchesModelId(i)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns the entries that have a file name not yet present under dir. The name is joined to
     * dir directly, so dir must end with a separator: "tex/" and "wood.png" check "tex/wood.png".
     * The result holds the same entry objects as this list.
     */
    public TextureList withoutFiles(String dir) {
        TextureList out = new TextureList();
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (!e.hasFile() || FileUtil.exists(dir + e.getFileName())) {
                continue;
            }
            out.add(e);
        }
        return out;
    }

    /**
     * Copies each named file from its full path into dir. An IOException stops the loop, and files
     * already copied stay.
     */
    public void copyFiles(String dir) throws IOException {
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (!e.hasFile()) {
                continue;
            }
            FileUtil.copyFile(e.fullPath, dir + e.getFileName());
        }
    }

    /**
     * Matches each avatar by its definition type. A new entry is added when none is found;
     * otherwise only the label and paths are refreshed and the file path is left alone.
     */
    public void merge(BodyAssetList bodyAssets) {
        for (Avatar bodySetting : (Iterable<Avatar>) bodyAssets) {
            TextureEntry existing = this.findByModelId(bodySetting.getDefinitionType());
            if (existing == null) {
                TextureEntry tmi = new TextureEntry(bodySetting);
                this.add(tmi);
                continue;
            }
            existing.loadFrom(bodySetting.getDefinition());
        }
    }

    /**
     * A new entry needs a definition with a material path, but an existing one is refreshed either
     * way.
     */
    public void mergeAll(EquipItem[] items) {
        for (EquipItem item : items) {
            TextureEntry existing = findByModelId(item.getId());
            if (existing == null) {
                if (!item.getDef().hasMaterialPath()) {
                    continue;
                }
                add(new TextureEntry(item));
                continue;
            }
            existing.loadFrom(item.getDef());
        }
    }

    /**
     * Ids not yet present get a clone, so the two lists do not share entries. An existing entry
     * takes the loaded path only when it has no file name.
     */
    public void addMissing(TextureList loaded) {
        for (TextureEntry e : (Iterable<TextureEntry>) loaded) {
            TextureEntry existing = findByModelId(e.getModelId());
            if (existing == null) {
                add(e.clone());
                continue;
            }
            if (existing.hasFile()) {
                continue;
            }
            existing.setFullPath(e.getFullPath());
        }
    }

    /**
     * Works the other way from addMissing: it only fills this list's entries that have no file and
     * never adds new ones.
     */
    public void fillFrom(TextureList loaded) {
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (e.hasFile()) {
                continue;
            }
            TextureEntry src = loaded.findByModelId(e.getModelId());
            if (src == null) {
                continue;
            }
            e.setFullPath(src.getFullPath());
        }
    }

    /**
     * One file name per line, each ending in a newline, for example "a.png\nb.png\n"; entries
     * without a file are left out.
     */
    public String listFilePaths() {
        StringBuffer buffer = new StringBuffer();
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            if (!e.hasFile()) {
                continue;
            }
            buffer.append(e.getFileName() + '\n');
        }
        return buffer.toString();
    }

    public void dump(String name) {
        System.out.println(name);
        for (TextureEntry e : (Iterable<TextureEntry>) this) {
            e.printInfo();
        }
    }
}
