/*
 * Holds the user profiles found by scanning a folder tree for profile.ini files, and finds, adds,
 * removes and saves them by name. reload rebuilds the list from disk, dropping any profile added
 * without a profile.ini.
 */
package ipas.profile;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import common.util.FileUtil;

public class UserProfiles {
	private Vector profiles = new Vector();
	private String rootPath;

	public UserProfiles(String rootPath) {
		this.rootPath = rootPath;
		scanDirectory(rootPath);
	}

	private void scanDirectory(String strPath) {
		String[] subs = FileUtil.listSubdirs(strPath);

		for (int i = 0; i < subs.length; i++) {
			// Paths are joined by concatenation, so strPath must end in '/': root "data/" with
			// "ann" gives "data/ann/".
			String dir = strPath + subs[i] + "/";

			// A folder holding profile.ini is a profile and isn't searched deeper.
			if (FileUtil.exists(dir + "profile.ini")) {
				profiles.add(new UserProfile(dir));
			} else if (new File(dir).isDirectory()) {
				scanDirectory(dir);
			}
		}
	}

	private UserProfile getProfile(int pos) {
		return (UserProfile) profiles.elementAt(pos);
	}

	private boolean containsProfile(UserProfile user) {
		if (profiles.indexOf(user) != -1) {
			return true;
		} else {
			return false;
		}
	}

	public void saveAll(boolean overwrite) throws IOException {
		for (int i = 0; i < profiles.size(); i++) {
			// An IOException stops the loop, leaving later profiles unsaved.
			getProfile(i).saveProfileStrict(overwrite);
		}
	}

	public UserProfile findProfile(String firstName, String lastName) {
		for (int i = 0; i < profiles.size(); i++) {
			// Returns the first match in scan order.
			if (getProfile(i).matchesName(firstName, lastName)) {
				return getProfile(i);
			}
		}

		return null;
	}

	public UserProfile getOrAddProfile(String newPath, String firstName, String lastName) {
		UserProfile user = findProfile(firstName, lastName);

		if (user == null) {
			user = new UserProfile(newPath, firstName, lastName);
		}

		// For a profile already found this is a no-op, since containsProfile sees it.
		addProfile(user);
		return user;
	}

	public int size() {
		return profiles.size();
	}

	public void addProfile(UserProfile user) {
		if (user != null && !containsProfile(user)) {
			profiles.add(user);
		}
	}

	public void removeProfile(String firstName, String lastName) {
		UserProfile user = findProfile(firstName, lastName);
		if (user == null) return;

		// Deletes the folder on disk before dropping the profile from the list.
		FileUtil.delete(user.getProfileDir());
		profiles.remove(user);
	}

	public void reload() {
		profiles.removeAllElements();
		scanDirectory(rootPath);
	}
}
