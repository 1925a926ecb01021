package ipas;

import javax.sound.sampled.AudioFormat;

/**
 * Build-time constants of the program.
 */
public class AppConstants {

	// ---- licence (LicenseManager)

	/** Set only in a build made for a fresh install; activation then starts the evaluation. */
	public static final boolean installPending = false;

	/** Evaluation days given at activation; 0 = no expiry. */
	public static final int evaluationDays = 30;

	public static final String installerPath = "Installers/";

	public static final String installerName = "setup";

	public static final String productName = "iPAS";

	/** Folder the install CD carries, looked for on every drive. */
	public static final String installPath = "iPAS";

	/** Where the install CD is mounted on machines without drive letters. */
	public static final String installDrive = "/media/cdrom/";

	/** Days from the epoch to the base date of generated serial numbers. */
	public static final long installTime = 14000L;

	public static final long dayMillis = 24L * 60L * 60L * 1000L;

	/** Serial number prefixes of the product types. */
	public static final String proPrefixes = "IPRO,PRO";

	public static final String labPrefixes = "ILAB,LAB";

	public static final String studentPrefixes = "ISTU,STU";

	// ---- settings (SettingsManager)

	/** A package the installer leaves to be unzipped into the series folder at the next start. */
	public static final String PACKAGE_PATH = "";

	public static final String PACKAGE_NAME = "series.package.zip";

	public static final String PPT_PLUGIN = "Performer's Practice Tools";

	public static final String SMICT_PLUGIN = "SMICT Tool Set";

	public static final String VBOOK_PLUGIN = "vBook Viewer";

	/** Flag files an administrator leaves beside the program for a lab or walk-in setup. */
	public static final String LAB_FLAG_FILE = "lab.setup";

	public static final String SETUP_FLAG_FILE = "walkin.setup";

	public static final String SCHOOL_TITLE = "iPAS School Edition";

	public static final String HOME_TITLE = "iPAS Home Edition";

	public static final String DEFAULT_TITLE = "iPAS";

	/** One hour: the unit of update delays and message expiries. */
	public static final long UNIT_MILLIS = 60L * 60L * 1000L;

	/** Days between update checks. */
	public static final int DEFAULT_UPDATE_INTERVAL = 7;

	/** Wait between e-mail requests: EMAIL_DELAY times EMAIL_DELAY_UNIT. */
	public static final long EMAIL_DELAY = 10;

	public static final long EMAIL_DELAY_UNIT = 60L * 1000L;

	public static final int MAX_EMAIL_COUNT = 20;

	// ---- others

	/** Enables the developer tools (encrypted settings generator). */
	public static final boolean DEVELOPER_MODE = false;

	/** Microphone capture: 16-bit signed mono PCM, little-endian. */
	public static final AudioFormat MIC_FORMAT = new AudioFormat(22050f, 16, 1, true, false);
}
