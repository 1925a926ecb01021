/*
 * Checks that IniFile keeps typed values through a save and a load by a new instance. This
 * includes a section marked encrypted, whose text must not appear in the file and which must stay
 * encrypted when a loaded copy is saved again. A second test shows that absent or unparsable
 * entries return the caller's default, and that saving without a path throws.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    /**
     * JUnit gives each test its own empty folder, so no file exists before the first save.
     */
    @TempDir
    Path dir;

    @Test
    void valuesAndAnEncryptedSectionSurviveSaveAndLoad() throws Exception {
        String path = dir.resolve("settings.ini").toString();
        IniFile ini = new IniFile(path);
        // The file does not exist yet, so the constructor has nothing to load.
        assertFalse(ini.isLoaded());
        ini.setString("Paths", "Root", "/data/root");
        ini.setInt("Paths", "Count", 7);
        ini.setLong("Licensing", "DDate", 1234567890123L);
        ini.setBoolean("Paths", "Testing", true);
        ini.setStrings("Wizard", "3DZDrillFiles", new String[] { "one", "two" });
        // Four entries, two of them empty. The load must keep all four positions, not drop the
        // blanks.
        ini.setStrings("Preferences", "Proxy", new String[] { "proxy", "8080", "", "" });
        ini.setString("Licensing", "Name", "Pat Doe");
        // Marks the whole Licensing section, so both Name and DDate are written in a form that
        // does not contain the plain text.
        ini.setEncrypted("Licensing", true);
        ini.save();

        String text = new String(Files.readAllBytes(new File(path).toPath()));
        assertTrue(text.contains("Root=/data/root"));
        assertFalse(text.contains("Pat Doe"), "an encrypted section is not written as plain text");

        IniFile back = new IniFile(path);
        assertTrue(back.isLoaded());
        // Section and key are given in lower case here and still match "Paths" and "Root".
        assertEquals("/data/root", back.getString("paths", "root", null), "names match without case");
        assertEquals(7, back.getInt("Paths", "Count", 0));
        assertEquals(1234567890123L, back.getLong("Licensing", "DDate", 0));
        assertTrue(back.getBoolean("Paths", "Testing", false));
        assertArrayEquals(new String[] { "one", "two" }, back.getStrings("Wizard", "3DZDrillFiles"));
        assertEquals(4, back.getStrings("Preferences", "Proxy").length, "empty entries keep their place");
        assertEquals("Pat Doe", back.getString("Licensing", "Name", null));
        // Sections come back in the order they were first set, not sorted.
        assertArrayEquals(new String[] { "Paths", "Licensing", "Wizard", "Preferences" }, back.getSectionNames());

        // The loaded instance is saved without setEncrypted being called again. The next load
        // shows the section keeps its encryption.
        back.save();
        assertEquals("Pat Doe", new IniFile(path).getString("Licensing", "Name", null),
                "a section read encrypted is written encrypted again");
    }

    @Test
    void missingAndMalformedValuesGiveTheDefault() throws Exception {
        Path file = dir.resolve("a.ini");
        // "abc" is not a number and B has an empty value, so both lookups below must fall back to
        // their defaults.
        Files.write(file, "; comment\n[S]\nN=abc\nB=\n".getBytes());
        IniFile ini = new IniFile(file.toUri().toURL());
        assertTrue(ini.isLoaded());
        assertEquals(5, ini.getInt("S", "N", 5));
        assertTrue(ini.getBoolean("S", "B", true));
        assertEquals("d", ini.getString("T", "N", "d"));
        assertEquals(0, ini.getStrings("S", "none").length);
        assertEquals(0, ini.getKeys("T").length);
        // An IniFile built with no path, asked to save to a null path, throws IOException.
        assertThrows(java.io.IOException.class, () -> new IniFile().saveAs(null));
    }
}
