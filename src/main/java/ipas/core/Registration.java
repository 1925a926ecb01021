package ipas.core;

import common.util.FileUtil;

import ipas.AppConstants;
import ipas.prefs.PreferenceStore;

/**
 * The registered edition of this installation, as the settings store holds it.
 */
public class Registration {

	private int edition;

	public Registration(PreferenceStore store) {
		reload(store);
	}

	/** Reads the registration again (after the install changed). */
	public void reload(PreferenceStore store) {
		edition = store.getInt("Registration", "Edition", 0);
	}

	/** @return SCHOOL_EDITION, HOME_EDITION, LAB_EDITION or 0 */
	public int getEdition() {
		return edition;
	}

	/** @return true when the installer left a series package to unpack */
	public boolean hasPendingPackage() {
		return FileUtil.exists(AppConstants.PACKAGE_PATH + AppConstants.PACKAGE_NAME);
	}
}
