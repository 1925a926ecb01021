package ipas.prefs;

import app.core.LicenseValidator;
import common.util.IniFile;

import java.io.File;
import java.sql.Timestamp;

/**
 * The program's settings file ([Licensing], [Preferences], [FTP], ... sections), with the typed
 * members the settings and licence managers read and write.
 */
public class PreferenceStore extends IniFile {

	/** Positions in [Licensing] Security ('1' = the check is on). */
	public static final int SECURITY_CD = 0;
	public static final int SECURITY_COMPUTER = 1;
	public static final int SECURITY_INSTALL = 2;
	public static final int SECURITY_SERIAL = 3;
	public static final int SECURITY_TRIAL = 4;

	/** Product types given by the serial number prefix. */
	public static final int PRODUCT_PRO = 0;
	public static final int PRODUCT_LAB = 1;
	public static final int PRODUCT_STUDENT = 2;

	/** Registered editions ([Registration] Edition). */
	public static final int SCHOOL_EDITION = 1;
	public static final int HOME_EDITION = 2;
	public static final int LAB_EDITION = 3;

	private static final String FLAGS = "Flags";

	public PreferenceStore(String path) {
		super(path);
	}

	/** The checksum the licence fields are weighed with. */
	public static int weight(String text) {
		return LicenseValidator.checksum(text);
	}

	/** @return the value, or "" when there is none */
	public String getString(String section, String key) {
		return getString(section, key, "");
	}

	public Timestamp getTimestamp(String section, String key, Timestamp def) {
		long millis = getLong(section, key, Long.MIN_VALUE);
		if (millis == Long.MIN_VALUE) return def;
		return new Timestamp(millis);
	}

	public void setTimestamp(String section, String key, Timestamp time) {
		setLong(section, key, time.getTime());
	}

	public void setFlag(String name, boolean on) {
		setBoolean(FLAGS, name, on);
	}

	public boolean getFlag(String name) {
		return getBoolean(FLAGS, name, false);
	}

	/**
	 * @return true when the settings file (or, while it is missing, its folder) may be written
	 */
	public boolean canWrite() {
		File file = new File(getPath());
		if (file.exists()) return file.canWrite();
		File folder = file.getAbsoluteFile().getParentFile();
		return folder != null && folder.isDirectory() && folder.canWrite();
	}
}
