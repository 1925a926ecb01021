/*
 * Keeps an ini document in memory as an ordered map of sections, each an ordered map of entries,
 * with section and key names compared in lower case but written back as first spelled. load reads
 * a file path or URL and replaces everything held; the getters and setters then work only on the
 * maps, and save, saveAs and toString turn them back into text in the order first seen. Encoded
 * sections are decoded into ordinary entries while reading and encoded again while writing, both
 * through the one encoder field, so that encoder must match the one that wrote the file.
 */
package common.util;

import com.jme3.math.Vector3f;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file: [Section] headers with key=value lines. Section and key names are matched
 * without regard to case, as the settings files have always been read.
 * A section marked encrypted is written as one line "*=<encoded>" holding all its entries,
 * and is decoded again when the file is read.
 */
public class IniFile {

    /**
     * Key of the single line that holds a whole encoded section; read() treats it as a marker, not
     * as an entry.
     */
    private static final String ENCODED_KEY = "*";

    /**
     * Where load() reads and save() writes; null for the no-argument and URL constructors until
     * setPath is called.
     */
    private String path;
    /**
     * True only when the last load read to its end without an IOException.
     */
    private boolean loaded = false;
    private DefaultEncoder encoder = new DefaultEncoder();
    /**
     * Keyed by the lower-cased section name; insertion order gives the order of getSectionNames
     * and of the written file.
     */
    private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

    private static class Section {
        final String name;
        boolean encrypted;
        /**
         * Each value is {key as last written, value}, keyed by the lower-cased key, so "SmtpHost"
         * and "smtphost" are one entry.
         */
        final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

        Section(String name) {
            this.name = name;
        }
    }

    public IniFile() {
    }

    /** Reads the file at path, if it exists; save() writes it back there. */
    public IniFile(String path) {
        this.path = path;
        // Loading happens here, before any setEncoder call can run, so an encoded section in this
        // file is decoded with the default encoder.
        load();
    }

    public IniFile(URL url) {
        load(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setEncoder(DefaultEncoder encoder) {
        this.encoder = encoder;
    }

    /** Reads the file again from its path; false when it can't be read. */
    public boolean load() {
        // Cleared first, so a failed or missing read leaves the object empty rather than holding
        // the previous contents.
        sections.clear();
        loaded = false;
        // A missing file is not an error: the result is false with no sections, and a later save
        // creates the file.
        if (path == null || !new File(path).isFile()) return false;
        try (InputStream in = new java.io.FileInputStream(path)) {
            read(new InputStreamReader(in, StandardCharsets.UTF_8));
            loaded = true;
        } catch (IOException e) {
            loaded = false;
        }
        return loaded;
    }

    /** Reads the ini from a URL (file: or http:); false when it can't be read. */
    public boolean load(URL url) {
        sections.clear();
        loaded = false;
        try (InputStream in = url.openStream()) {
            read(new InputStreamReader(in, StandardCharsets.UTF_8));
            loaded = true;
        } catch (IOException e) {
            loaded = false;
        }
        return loaded;
    }

    private void read(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        Section current = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with ; or # are skipped and are lost on the next
            // save.
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                // A repeated header, in any case, reuses the existing section, so its entries
                // merge with the earlier ones.
                current = section(line.substring(1, line.length() - 1).trim(), true);
                continue;
            }
            int eq = line.indexOf('=');
            // Lines before the first header or without '=' are dropped; the split is at the first
            // '=', so "a=b=c" gives key "a" and value "b=c".
            if (current == null || eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals(ENCODED_KEY)) {
                // Marking the section here makes toString encode it again on the next save.
                current.encrypted = true;
                String plain = encoder.decode(value);
                // When the decoder yields null, the section stays marked encoded but gets no
                // entries from this line.
                if (plain == null) continue;
                BufferedReader inner = new BufferedReader(new StringReader(plain));
                String entry;
                while ((entry = inner.readLine()) != null) {
                    int at = entry.indexOf('=');
                    // Each decoded line is key=value; at > 0 skips lines with no key, and unlike
                    // outer lines these parts are not trimmed.
                    if (at > 0) put(current, entry.substring(0, at), entry.substring(at + 1));
                }
            } else {
                put(current, key, value);
            }
        }
    }

    /**
     * With create false a missing section gives null, so the getters never add empty sections.
     */
    private Section section(String name, boolean create) {
        String id = name.toLowerCase();
        Section s = sections.get(id);
        if (s == null && create) {
            s = new Section(name);
            sections.put(id, s);
        }
        return s;
    }

    private static void put(Section s, String key, String value) {
        // A later put of the same key in any case replaces both value and spelling but keeps the
        // entry's first position.
        s.entries.put(key.toLowerCase(), new String[] { key, value });
    }

    /** Writes the file to its path; a failure is printed. */
    public void save() {
        try {
            // saveAs throws for a null path, so an IniFile that was never given one only prints
            // the message here.
            saveAs(path);
        } catch (IOException e) {
            System.out.println("IniFile: cannot save " + path + ": " + e.getMessage());
        }
    }

    public void saveAs(String fileName) throws IOException {
        if (fileName == null) throw new IOException("no file name");
        File file = new File(fileName);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Section s : sections.values()) {
            // A section is written even when it has no entries, as after clearSection.
            text.append('[').append(s.name).append("]\n");
            StringBuilder body = new StringBuilder();
            for (String[] entry : s.entries.values()) {
                body.append(entry[0]).append('=').append(entry[1]).append('\n');
            }
            if (s.encrypted) {
                // All entries become one line: a section [User] with p=x is written as "[User]"
                // then "*=" followed by the encoding of "p=x\n".
                text.append(ENCODED_KEY).append('=').append(encoder.encode(body.toString())).append('\n');
            } else {
                text.append(body);
            }
            // A blank line separates sections.
            text.append('\n');
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- sections

    public String[] getSectionNames() {
        String[] names = new String[sections.size()];
        int i = 0;
        for (Section s : sections.values()) names[i++] = s.name;
        return names;
    }

    public String[] getKeys(String section) {
        Section s = section(section, false);
        if (s == null) return new String[0];
        String[] keys = new String[s.entries.size()];
        int i = 0;
        for (String[] entry : s.entries.values()) keys[i++] = entry[0];
        return keys;
    }

    public void clearSection(String section) {
        Section s = section(section, false);
        // The section itself stays, with its header and its encoded flag, for the next save.
        if (s != null) s.entries.clear();
    }

    public void remove(String section, String key) {
        Section s = section(section, false);
        if (s != null) s.entries.remove(key.toLowerCase());
    }

    /** Marks a section to be written encoded by this file's encoder. */
    public void setEncrypted(String section, boolean encrypted) {
        // Creates the section when missing, so the flag can be set before any value is.
        section(section, true).encrypted = encrypted;
    }

    // ---------------------------------------------------------------- values

    public String getString(String section, String key, String def) {
        Section s = section(section, false);
        String[] entry = (s == null) ? null : s.entries.get(key.toLowerCase());
        // A stored empty value is returned as ""; def only answers a missing section or key.
        return (entry == null) ? def : entry[1];
    }

    public void setString(String section, String key, String value) {
        // Null is stored as "", so a later getString returns "" instead of the caller's default.
        put(section(section, true), key, value == null ? "" : value);
    }

    public int getInt(String section, String key, int def) {
        try {
            // A missing key parses "" and fails, giving def; " 42 " gives 42; "0x10" gives def.
            return Integer.parseInt(getString(section, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, Integer.toString(value));
    }

    public long getLong(String section, String key, long def) {
        try {
            return Long.parseLong(getString(section, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setLong(String section, String key, long value) {
        setString(section, key, Long.toString(value));
    }

    public boolean getBoolean(String section, String key, boolean def) {
        String v = getString(section, key, null);
        // Missing or blank gives def; any other text than true, yes or 1 is false, so "on" reads
        // as false.
        if (v == null || v.trim().length() == 0) return def;
        v = v.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
    }

    public void setBoolean(String section, String key, boolean value) {
        setString(section, key, value ? "true" : "false");
    }

    /** A comma-separated list; an empty array when the key is missing or empty. */
    public String[] getStrings(String section, String key) {
        String v = getString(section, key, "");
        if (v.trim().length() == 0) return new String[0];
        ArrayList<String> items = new ArrayList<String>();
        // The limit -1 keeps empty items: "a,,b," gives ["a", "", "b", ""], each trimmed.
        for (String item : v.split(",", -1)) items.add(item.trim());
        return items.toArray(new String[items.size()]);
    }

    public void setStrings(String section, String key, String[] values) {
        setString(section, key, String.join(",", values));
    }

    /** A vector written as "x,y,z". */
    public Vector3f getVector(String section, String key, Vector3f def) {
        String[] parts = getStrings(section, key);
        // "1,2,3" gives (1, 2, 3); two parts or a non-number gives def.
        if (parts.length != 3) return def;
        try {
            return new Vector3f(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
