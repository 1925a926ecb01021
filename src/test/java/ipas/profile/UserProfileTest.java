/*
 * Exercises UserProfile and UserProfiles on disk under a temporary root. One test saves, finds,
 * copies, renames and removes profile folders; the other writes a profile.ini by hand with product
 * lines and checks trial expiry, grace warnings and extension.
 */
package ipas.profile;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;

import ipas.AppConstants;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Users' profile.ini folders, and the trial of a product in a profile. */
class UserProfileTest {

	@TempDir
	File root;

	@Test
	void profilesSaveLoadCopyRenameAndRemove() throws Exception {
		String dir = root.getPath() + "/";
		// The trailing space here and the lookup below, with a leading space and another case,
		// expect names to be trimmed and compared without case.
		UserProfile ada = new UserProfile(dir, "Ada ", "Lovelace");
		ada.setPassword("secret");
		ada.setUserEmail("ada@example.org", "mailpw");
		ada.setRecentProduct("BandBook1");
		ada.saveProfileStrict(false);
		// A copy with the first user's settings under new names, saved under a nested class 2
		// folder.
		new UserProfile(dir + "class 2/", ada, "Grace", "Hopper").saveProfileStrict(false);

		// A count of 2 shows that the scan reaches the nested folder.
		UserProfiles all = new UserProfiles(dir);
		assertEquals(2, all.size());
		UserProfile read = all.findProfile(" ada", "LOVELACE");
		assertTrue(read.checkPassword("secret"));
		assertFalse(read.checkPassword("Secret"));
		assertEquals("ada@example.org", read.getUserEmail());
		assertEquals("BandBook1", read.getRecentProduct());
		assertTrue(read.isEmailServiceDisabled(), "no service is kept as none");
		// the copy has Ada's settings under its own names, in its own folder
		UserProfile copy = all.findProfile("Grace", "Hopper");
		assertEquals(dir + "class 2/Grace Hopper/", copy.getProfileDir());
		assertTrue(copy.checkPassword("secret"));

		// Renaming moves the folder, and reload is needed before the list sees the new name.
		copy.renameProfile("Grace", "Murray");
		assertFalse(new File(dir + "class 2/Grace Hopper").exists());
		all.reload();
		assertNull(all.findProfile("Grace", "Hopper"));
		assertTrue(all.findProfile("grace", "murray").checkPassword("secret"));

		all.removeProfile("Ada", "Lovelace");
		// Removing an unknown user is expected to do nothing.
		all.removeProfile("No", "One");
		assertFalse(new File(dir + "Ada Lovelace").exists());
		all.reload();
		assertNull(all.findProfile("Ada", "Lovelace"), "a removed user does not come back");
		assertEquals(1, all.size());
	}

	@Test
	void trialExpiresAfterItsDaysAndWarnsInItsGrace() throws Exception {
		// Every lastUsed stamp below is now plus or minus whole days.
		long now = System.currentTimeMillis(), day = AppConstants.dayMillis;
		String dir = root.getPath() + "/Ada Lovelace/";
		new File(dir).mkdirs();
		IniFile ini = new IniFile(dir + "profile.ini");
		ini.setString("SignIn", "FirstName", "Ada");
		ini.setString("SignIn", "LastName", "Lovelace");
		// title,group,serial,lastUsed,regCode,trialDays,graceDays,category
		ini.setString("Products", "Fresh", "Book 1,band,1001," + (now - 2 * day) + ",,30,7,band");
		// 25 days used of 30 leaves 5, inside the 7 grace days, so this trial warns but has not
		// expired.
		ini.setString("Products", "Warned", "Book 2,band,1002," + (now - 25 * day) + ",,30,7,band");
		// 32 days is past 30, so expired, and the grace flag is then false.
		ini.setString("Products", "Over", "Book 3,band,1003," + (now - 32 * day) + ",,30,7,band");
		// Trial days of 0 with a registration code means it never expires.
		ini.setString("Products", "Bought", "Book 4,band,1004," + (now - 400 * day) + ",X1,0,0,band");
		ini.setString("Products", "Later", "Book 5,band,1005," + (now + 2 * day) + ",,30,7,band");
		ini.save();

		UserProfile ada = new UserProfile(dir);
		UserProfile.Product fresh = ada.findProduct("fresh"), warned = ada.findProduct("Warned"),
				over = ada.findProduct("Over"), bought = ada.findProduct("Bought");
		assertFalse(fresh.isExpired() || fresh.isGraceExpired());
		assertTrue(warned.isGraceExpired() && !warned.isExpired(), "the last 7 days warn");
		assertTrue(over.isExpired() && !over.isGraceExpired());
		assertFalse(bought.isExpired() || bought.isGraceExpired(), "no trial days: never expires");
		assertEquals("never", bought.getExpiryDate());
		assertFalse(ada.isTrialExpired("Fresh", 30));
		assertTrue(ada.isTrialExpired("Over", 30));
		assertTrue(ada.isTrialExpired("Later", 30), "a clock set back counts as expired");
		assertTrue(ada.isTrialExpired("Missing", 30));

		// extending adds to a trial in its grace, and to an expired one from today
		warned.extendDays(30);
		over.extendDays(30);
		// touchProduct refreshes the used time, and the registration code must survive the save.
		ada.touchProduct("Bought");
		// Reading the profile back from disk shows that the changes were saved.
		UserProfile again = new UserProfile(dir);
		assertFalse(again.findProduct("Warned").isGraceExpired());
		assertFalse(again.findProduct("Over").isExpired() || again.findProduct("Over").isGraceExpired());
		assertEquals("X1", again.findProduct("Bought").getRegistrationCode());
	}
}
