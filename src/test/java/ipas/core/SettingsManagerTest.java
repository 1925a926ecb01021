/*
 * Tests SettingsManager through a full AppContext started on temporary install and data folders,
 * with the settings file written first by StartSupport.writeSettings. Many checks reopen the saved
 * settings file with a new IniFile, proving what reached the disk rather than what is held in
 * memory. The tests cover plug-in entries, the update schedule, the e-mail expiry, the install
 * timestamp, the FTP account, the title and suppressed messages.
 */
package ipas.core;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;

import ipas.AppConstants;
import ipas.Main;
import ipas.StartSupport;
import ipas.prefs.PreferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsManagerTest {

	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	@TempDir
	File install;

	@TempDir
	File data;

	private AppContext context;

	@AfterEach
	void closeWindow() throws Exception {
		if (context != null) StartSupport.close(context);
	}

	private SettingsManager start() throws Exception {
		context = StartSupport.context(install, data);
		return context.getSettings();
	}

	/**
	 * A fresh read of the file on disk, independent of the copy the SettingsManager holds.
	 */
	private IniFile savedSettings() {
		return new IniFile(new File(data, Main.SETTINGS_FILE).getPath());
	}

	@Test
	void plugInsAreEnabledOnlyWhenInstalledAndForTheirSerial() throws Exception {
		// The entry's value is the sum of the plug-in name's weight and the weight of "12345", the
		// serial that writeSettings stores.
		int key = PreferenceStore.weight(AppConstants.PPT_PLUGIN) + PreferenceStore.weight("12345");
		StartSupport.writeSettings(data, "PlugIns", AppConstants.PPT_PLUGIN, Integer.toString(key));
		SettingsManager settings = start();
		// The plug-in is not installed in the empty install folder, so its entry is dropped and
		// the file is saved without it.
		assertFalse(settings.isPlugInEnabled(AppConstants.PPT_PLUGIN), "not installed: its entry is removed");
		assertEquals("", savedSettings().getString("PlugIns", AppConstants.PPT_PLUGIN, ""));
		assertArrayEquals(new String[] { "Standard Plug-In Tool Set" }, settings.getEnabledPlugIns());

		settings.enablePlugIn(AppConstants.VBOOK_PLUGIN);
		assertTrue(settings.isPlugInEnabled(AppConstants.VBOOK_PLUGIN));
		// A different serial changes the weight sum the entry is checked against, so the stored
		// entry no longer matches.
		context.getLicensing().setSerialNumber("54321");
		assertFalse(settings.isPlugInEnabled(AppConstants.VBOOK_PLUGIN), "a new serial invalidates the entry");
	}

	@Test
	void updateChecksFollowTheIntervalInDays() throws Exception {
		// The check interval is given in days, here 2.
		StartSupport.writeSettings(data, "Preferences", "CheckUpdateInterval", "2");
		SettingsManager settings = start();
		// No NextUpdate is stored yet, so a check is due.
		assertTrue(settings.isUpdateDue(), "never checked");

		long before = System.currentTimeMillis();
		settings.resetUpdateSchedule();
		long next = savedSettings().getLong("Preferences", "NextUpdate", 0);
		// Two days is 48 hours. The one-hour margin covers the time between reading the clock and
		// the save.
		assertTrue(Math.abs(next - (before + 48 * HOUR)) < HOUR, "two days ahead");
		assertFalse(settings.isUpdateDue());

		settings.scheduleUpdateCheck(-1);
		assertFalse(savedSettings().getBoolean("Preferences", "CheckUpdates", true), "a negative delay turns checks off");
	}

	@Test
	void emailExpiryIsAYearAfterTheNewestSeries() throws Exception {
		// Its modification time is set to a fixed value below, and the expected expiry is derived
		// from it.
		File series = new File(install, "series/Band Book 1");
		assertTrue(series.mkdirs());
		long made = 1_600_000_000_000L;
		assertTrue(series.setLastModified(made));
		// This folder is created now, so it is newer, yet the expected expiry follows Band Book 1.
		// This folder is therefore left out when the newest series is found.
		new File(install, "series/Custom Lessons").mkdirs();
		StartSupport.writeSettings(data);
		SettingsManager settings = start();
		// 365 × 24 hours added to the folder's time: 1,600,000,000,000 + 31,536,000,000.
		assertEquals(made + 365L * 24 * HOUR, settings.getEmailExpiry());
	}

	@Test
	void changedInstallRaisesTheRefreshFlagUntilMarkedInstalled() throws Exception {
		StartSupport.writeSettings(data);
		SettingsManager settings = start();
		// The install folder holds no install.timestamp, so the install counts as changed and new.
		assertTrue(settings.isInstallTimestampChanged(), "no install.timestamp yet");
		assertTrue(context.getInstallState().isNewInstall());
		StartSupport.close(context);

		// the file the install folder ships
		Files.copy(Path.of("src/main/resources/install.timestamp"), new File(install, "install.timestamp").toPath());
		// With the shipped timestamp now in place, the install still counts as new until
		// markInstalled is called.
		start();
		assertTrue(context.getInstallState().isNewInstall());
		// Records the current install, so the next start sees it as unchanged.
		context.getInstallState().markInstalled();
		assertFalse(context.getInstallState().isNewInstall());
		StartSupport.close(context);

		// A third start reads what markInstalled recorded, so neither flag is raised.
		settings = start();
		assertFalse(settings.isInstallTimestampChanged());
		assertFalse(context.getInstallState().isNewInstall());
	}

	@Test
	void ftpAccountIsNameDotDomain() throws Exception {
		StartSupport.writeSettings(data);
		SettingsManager settings = start();
		assertFalse(settings.hasFtpAccount());
		// The surrounding spaces of the name are trimmed. The final true sets the school lock.
		settings.setFtpAccount(" abc ", "school.org", true);
		assertEquals("abc", settings.getFtpAccountName());
		assertEquals("school.org", settings.getFtpAccountDomain());
		assertEquals("abc.school.org", settings.getFtpAccountIfConfigured());
		assertTrue(settings.isSchoolLocked());

		// With no name, no account counts as configured and null is returned.
		settings.setFtpAccount(null, "school.org", false);
		assertNull(settings.getFtpAccountIfConfigured());
	}

	@Test
	void titleFollowsTheRegisteredEdition() throws Exception {
		// Registers the school edition, so the school title is chosen.
		StartSupport.writeSettings(data, "Registration", "Edition", Integer.toString(PreferenceStore.SCHOOL_EDITION));
		SettingsManager settings = start();
		assertEquals(AppConstants.SCHOOL_TITLE, settings.getProductTitle());
		// The main window's frame takes the same title.
		assertEquals(AppConstants.SCHOOL_TITLE, context.getMainWindow().getFrame().getTitle());
		assertFalse(settings.isLabProduct());
	}

	@Test
	void messagesStayActiveForTheirHours() throws Exception {
		StartSupport.writeSettings(data);
		SettingsManager settings = start();
		assertFalse(settings.isMessageActive("7"));
		// isMessageActive is true while the suppression time stored for the message lies ahead.
		// Two hours are stored as a timestamp.
		settings.suppressMessage("7", 2);
		assertTrue(settings.isMessageActive("7"));
		Timestamp until = settings.getIni().getTimestamp("Pygraphics Messages", "7", null);
		// The stored time should be about two hours from now, within one hour of margin.
		assertTrue(Math.abs(until.getTime() - (System.currentTimeMillis() + 2 * HOUR)) < HOUR);
	}
}
