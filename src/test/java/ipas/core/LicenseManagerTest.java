/*
 * Tests LicenseManager on settings files written by StartSupport.writeSettings into a temporary
 * data folder. Each start builds a full AppContext through StartSupport.context, which turns the
 * program's System.exit into ExitTrapped and answers message boxes while recording their text. A
 * failed checkLicense therefore shows as a recorded message followed by ExitTrapped. Expiry,
 * evaluation end, restrictions, blocks and the 3D bridge licence are driven through their own
 * setters and queries.
 */
package ipas.core;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;

import ipas.StartSupport;
import ipas.StartSupport.ExitTrapped;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence rules. No test makes a key: every settings file here fails the integrity check,
 * and the rules behind it are tested through their own members.
 */
class LicenseManagerTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@TempDir
	File install;

	@TempDir
	File data;

	private AppContext context;

	@AfterEach
	void closeWindow() throws Exception {
		// context stays null if a test ends before start, so there is nothing to close.
		if (context != null) StartSupport.close(context);
	}

	private LicenseManager start() throws Exception {
		context = StartSupport.context(install, data);
		// Clears the messages left from building the context, so the next takeMessages holds only
		// what the licence check showed.
		StartSupport.takeMessages();
		return context.getLicensing();
	}

	@Test
	void withoutAMatchingKeyTheStartEndsAtTheIntegrityMessage() throws Exception {
		// No settings file has been written, so the check runs on absent licence data.
		LicenseManager fresh = start();
		assertThrows(ExitTrapped.class, fresh::checkLicense);
		assertEquals(List.of("iPAS secured information appears to have been altered."), StartSupport.takeMessages());
		// Closes the first context before start makes a second one, because start overwrites the
		// field that @AfterEach closes.
		StartSupport.close(context);

		// Key=ABC is present but does not match the other licence fields, so isKeyValid is false
		// and the check still ends at the integrity message.
		StartSupport.writeSettings(data, "Licensing", "Key", "ABC");
		LicenseManager altered = start();
		assertFalse(altered.isKeyValid());
		assertThrows(ExitTrapped.class, altered::checkLicense);
		assertTrue(StartSupport.takeMessages().get(0).endsWith("secured information appears to have been altered."));
	}

	@Test
	void evaluationExpiresAtItsDate() throws Exception {
		// DDate is set one day in the past, so the copy counts as already expired.
		StartSupport.writeSettings(data, "Licensing", "DDate", Long.toString(System.currentTimeMillis() - DAY));
		LicenseManager licensing = start();
		assertTrue(licensing.hasExpiryDate());
		assertTrue(licensing.isExpired());
		assertEquals("(Expired Copy)", licensing.getExpiryText());

		// Moves the expiry to ten days from now.
		licensing.setExpiryFromNow(10);
		assertFalse(licensing.isExpired());
		assertTrue(licensing.getExpiryText().startsWith("Expires "));
		// With expiry ten days out, 20 days gives true and 5 gives false.
		assertTrue(licensing.isValidAfterDays(20), "expires within 20 days");
		assertFalse(licensing.isValidAfterDays(5));
	}

	@Test
	void purchaseCountsUntilItsEnd() throws Exception {
		StartSupport.writeSettings(data);
		LicenseManager licensing = start();
		assertFalse(licensing.isLicensed(), "no purchase, no bridge licence");
		// An evaluation end one day ahead makes the copy count as licensed, and one day behind
		// makes it count as not licensed.
		licensing.setEvaluationEnd(System.currentTimeMillis() + DAY);
		assertTrue(licensing.isLicensed());
		licensing.setEvaluationEnd(System.currentTimeMillis() - DAY);
		assertFalse(licensing.isLicensed());
	}

	@Test
	void blocksAndRestrictions() throws Exception {
		// Each character is one restriction flag by index. "00100000" has '1' only at index 2.
		StartSupport.writeSettings(data, "Licensing", "Restrictions", "00100000");
		LicenseManager licensing = start();
		assertTrue(licensing.hasRestriction(2));
		assertFalse(licensing.hasRestriction(0));
		assertEquals("Test School", licensing.getLicensedTo());
		// Setting index 2 back to '0' leaves all eight flags '0'. The licensed-to text then gains
		// its "Licensed to: " prefix.
		licensing.setRestriction(2, '0');
		assertFalse(licensing.hasAnyRestriction());
		assertEquals("Licensed to: Test School", licensing.getLicensedTo());

		assertTrue(licensing.hasNoBlockDate());
		// Extending the block by 2 sets a block date that has not yet passed.
		licensing.extendBlock(2);
		assertTrue(licensing.hasBlockDate());
		assertFalse(licensing.isBlockExpired());
		licensing.applyBlock("unpaid");
		assertTrue(licensing.isBlockedPermanently());
		assertEquals("unpaid", licensing.getBlockReason());
		// Once blocked, index 0 reads as restricted even though the Restrictions string still
		// holds '0' there.
		assertTrue(licensing.hasRestriction(0), "a blocked copy is restricted in everything");
		licensing.clearBlock();
		assertTrue(licensing.hasNoBlockDate());
	}

	@Test
	void bridgeLicenceNeedsAValid3DLicence() throws Exception {
		// The 3D folder is only named in the settings, not created, so no bridge licence can be
		// found at first.
		File dir3D = new File(install, "3D");
		StartSupport.writeSettings(data, "Bridges", "3D", dir3D.getPath());
		LicenseManager licensing = start();
		assertFalse(licensing.hasBridgeLicense());

		// A 3D settings file whose Key does not match its fields, which must neither give a bridge
		// licence nor make this copy licensed.
		IniFile settings = new IniFile(new File(dir3D, "lib/settings.txt").getPath());
		settings.setString("Licensing", "Name", "3D Owner");
		settings.setString("Licensing", "Key", "ABC");
		settings.save();
		assertFalse(licensing.hasBridgeLicense(), "a 3D licence whose key does not match does not count");
		assertFalse(licensing.isLicensed());

		// Adds a version file with AppMajor 4 and a serial. The bridge still fails, because a
		// version 4 install does not bring its serial.
		IniFile version = new IniFile(new File(dir3D, "3DJH.ver.txt").getPath());
		version.setInt("Version", "AppMajor", 4);
		version.setString("Licensing", "SN", "4711");
		version.save();
		assertFalse(licensing.hasBridgeLicense(), "a version 4 install does not bring its serial");
	}
}
