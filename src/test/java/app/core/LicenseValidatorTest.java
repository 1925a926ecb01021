/*
 * Checks license keys against the Licensing section of a settings file. With no key the check
 * fails, a key computed from the current fields and saved passes once the file is read back, and
 * changing one field afterwards makes it fail again.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseValidatorTest {

    @TempDir
    Path dir;

    @Test
    void keyMatchesOnlyTheFieldsItWasComputedFrom() {
        IniFile ini = new IniFile(dir.resolve("settings.txt").toString());
        ini.setString("Licensing", "Name", "Test School");
        ini.setString("Licensing", "SN", "12345");
        ini.setString("Licensing", "Restrictions", "11111111");
        assertFalse(LicenseValidator.isLicenseKeyValid(ini), "no key at all");

        ini.setString("Licensing", "Key", LicenseValidator.computeLicenseKey(ini));
        ini.save();
        // A new IniFile read from the same path shows that the key survives saving, not only the
        // copy held in memory.
        IniFile saved = new IniFile(dir.resolve("settings.txt").toString());
        assertTrue(LicenseValidator.isLicenseKeyValid(saved));

        saved.setString("Licensing", "Restrictions", "11111110");
        assertFalse(LicenseValidator.isLicenseKeyValid(saved), "an altered field breaks the key");
    }
}
