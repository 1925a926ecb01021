/*
 * Reads, checks and updates the licence fields in the "Licensing" section of a PreferenceStore,
 * and drives the start-up licence checks against them. checkLicense runs the private checks in a
 * fixed order: it applies a pending activation, verifies the stored Key, and checks the install
 * CD, the agreement, the install record, the serial, the machine address and the purchase date.
 * Any method that changes a field that goes into the Key ends with saveLicense, which recomputes
 * the three-letter Key from those fields before saving. The suspended and unrestricted flags live
 * only in memory and change the answers of isLicensed and the restriction queries.
 */
package ipas.core;

import app.core.LicenseValidator;
import common.setup.installer.InstallerHelper;
import common.util.FileUtil;
import common.util.IniFile;
import common.util.MachineId;
import common.util.PasswordDialog;
import common.util.PlatformInfo;

import ipas.AppConstants;
import ipas.dialogs.LicenseAgreementDialog;
import ipas.prefs.PreferenceStore;
import ipas.licensing.RegistrationDialog;

import java.awt.Frame;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class LicenseManager {

	private PreferenceStore store;

	private Frame parent;

	/**
	 * When true, hasRestriction and hasAnyRestriction return true whatever is stored; applyBlock
	 * sets it.
	 */
	private boolean unrestricted = false;

	/**
	 * Set only by checkInstallCd for lab products when the CD is missing; it makes isLicensed
	 * return false for the rest of the session.
	 */
	private boolean suspended = false;

	private AppContext context;

	public LicenseManager(Frame parent, AppContext context, PreferenceStore store) {
		this.store = store;
		this.context = context;
		this.parent = parent;
	}

	public void checkLicense() {
		// Activation runs first because it saves a fresh Key, so the integrity check that follows
		// accepts the values it has just written.
		handlePendingActivation();
		verifyIntegrity();
		checkInstallCd();
		ensureLicenseAccepted();
		// recordInstallation stores MADDR on first run, before verifyComputerId compares the
		// machine against it.
		recordInstallation();
		generateSerialNumber();
		verifyComputerId();
		checkPurchaseExpiry();
	}

	/**
	 * @return if we are authenticated, see if they've set the program to suppress the password
	 */
	public boolean promptPassword() {
		PasswordDialog authDialog = new PasswordDialog(parent, store);
		// The password is optional unless the UseStudentManagerPassword setting is true.
		authDialog.setPasswordOptional(!context.getSettings().getPreferenceBoolean("UseStudentManagerPassword", false));
		return authDialog.authenticate();
	}

	private void handlePendingActivation() {
		if (AppConstants.installPending) {
			// An evaluation length of zero writes a blank DDate, so hasExpiryDate is false and the
			// copy never expires.
			if (AppConstants.evaluationDays == 0) {
				store.setString("Licensing", "DDate", ""); // never
			} else {
				setExpiryFromNow(AppConstants.evaluationDays);
			}
			if (FileUtil.exists(AppConstants.installerPath)) {
				InstallerHelper.install(AppConstants.installerPath, AppConstants.installerName);
			}
			saveLicense();
			parent.getToolkit().beep();
		}
	}

	private void verifyIntegrity() {
		// A Key that no longer matches the value recomputed from the current fields ends the
		// program at once.
		if (!isKeyValid()) {
			JOptionPane.showMessageDialog(parent, context.getSettings().getProductTitle()
					+ " secured information appears to have been altered.");
			System.exit(0);
		}
	}
	
	private void checkInstallCd() {
		if (hasSecurityBit(PreferenceStore.SECURITY_CD)) {
			if (!isCdInstalled()) {
				// Lab products keep running but are marked suspended. Other products exit.
				if (context.getSettings().isLabProduct()) {
					JOptionPane.showMessageDialog(parent, "This installation of Performer's Practice Tools needs the original installer CD in the drive to operate.");
					suspended = true;
				} else {
					JOptionPane.showMessageDialog(parent, "This installation of iPAS needs the original installer CD in the drive to run.");
					System.exit(0);
				}
			}

		}
	}

	private void checkPurchaseExpiry() {
		long expiry = store.getLong("Licensing", "3DDDate", 0);
		// A value of 0 means there is no purchase date, so there is nothing to check.
		if (expiry == 0) return;
		
		Date expDate = new Date(expiry);
		Date now = new Date(System.currentTimeMillis());
		if (expDate.before(now)) {
			// The date is reset to 0 and saved, so the expiry message appears only once.
			store.setLong("Licensing", "3DDDate", 0);
			saveLicense();
			JOptionPane.showMessageDialog(parent, "The purchase of "+AppConstants.productName+" has expired.");
		}
	}
 

	private void verifyComputerId() {
		if (!hasSecurityBit(PreferenceStore.SECURITY_COMPUTER)) return;
		// The check passes when the security bit is off, or when the current machine matches the
		// stored MADDR.
		if (MachineId.matches(store.getString("Licensing", "MADDR"))) return;

		JOptionPane.showMessageDialog(parent, "This installation of iPAS appears to have been moved to a different computer.");
		System.exit(0);
	}

	private void ensureLicenseAccepted() {
		SettingsManager manager = context.getSettings();
		if (!manager.getPreferenceBoolean("License", false)) {
			if ((new LicenseAgreementDialog(parent)).confirm()) {
				manager.setPreferenceBoolean("License", true);
				manager.saveSettings();
			} else {
				System.exit(0);
			}
		}
	}
	
	private void recordInstallation() {
		// A non-blank InstallDate means first-run recording has already happened.
		if (isInstallDateSet()) return;

		store.setString("Licensing", "MADDR", MachineId.getAddress());

		if (hasSecurityBit(PreferenceStore.SECURITY_INSTALL)) {
			// Lab products return without setting InstallDate, so this branch runs again at the
			// next start. MADDR is written but is only saved by a later saveLicense.
			if (context.getSettings().isLabProduct()) {
				return;
			}
			RegistrationDialog dlg = new RegistrationDialog(parent, context);
			dlg.open();
		} else {
			// Without the install bit the current time is recorded as InstallDate and saved at
			// once.
			setInstallDate(true);
		}
	}

	public void setInstallDate(boolean now) {
		if (now) {
			store.setTimestamp("Licensing", "InstallDate", new Timestamp(System.currentTimeMillis()));
		} else {
			store.setString("Licensing", "InstallDate", "");
		}
		saveLicense();
	}

	private void generateSerialNumber() {
		// A serial is created only once, and only when the SECURITY_SERIAL bit is set.
		if (getSerialNumber().length() > 0) return;

		if (!hasSecurityBit(PreferenceStore.SECURITY_SERIAL)) return;

		// The current time minus installTime days is written in base 35 and upper-cased, then '0'
		// becomes '1' and 'O' becomes 'X'. For example, a value of 35 gives "10", which becomes
		// "11".
		long now = System.currentTimeMillis() - AppConstants.installTime * AppConstants.dayMillis;
		String number = Long.toString(now, 35).toUpperCase().replace('0', '1').replace('O', 'X');

		store.setString("Licensing", "SN", number);
		saveLicense();
	}

	// three-letter checksum over all licensing fields
	public String computeKey(IniFile file) {
		// Each field adds its weight to the sum, with a fixed default when the field is absent.
		// Fields outside this list, such as Key, DrillKey or FTP/BlockDesc, do not affect the
		// result.
		int key = PreferenceStore.weight(file.getString("Licensing", "Name", "untitled"));
		key += PreferenceStore.weight(file.getString("Licensing", "SN", "xxxxx"));
		key += PreferenceStore.weight(file.getString("Licensing", "SNPrefix", "xxxx"));
		key += PreferenceStore.weight(file.getString("Licensing", "Encryptor", "0"));
		key += PreferenceStore.weight(file.getString("Licensing", "Restrictions", "xxxxxxxx"));
		key += PreferenceStore.weight(file.getString("Licensing", "Security", "xxxxxxxx"));
		key += PreferenceStore.weight(file.getString("Licensing", "InstallDate", "date"));
		key += PreferenceStore.weight(file.getString("Licensing", "DDate", "date"));
		key += PreferenceStore.weight(file.getString("Licensing", "ComputerID", "xxx"));
		key += PreferenceStore.weight(file.getString("Licensing", "BlockDate", ""));
		key += PreferenceStore.weight(file.getString("Licensing", "VAR", ""));
		key += PreferenceStore.weight(file.getString("Licensing", "MADDR", ""));
		key += PreferenceStore.weight(file.getString("Licensing", "3DDDate", ""));

		// Each letter is 'A' plus the rounded scaled sum mod 26. For example, a sum of 10 gives
		// 12, 14 and 18, which are the letters "MOS".
		char a = (char) new Long(65 + Math.round(key*1.2)%26).byteValue();
		char b = (char) new Long(65 + Math.round(key*1.4)%26).byteValue();
		char c = (char) new Long(65 + Math.round(key*1.8)%26).byteValue();

		return String.valueOf(a) + String.valueOf(b) + String.valueOf(c);
	}

	private boolean isCdInstalled() {
		if (PlatformInfo.hasDriveLetters()) {
			// On systems with drive letters, the first character of "C:\" plus installPath is
			// replaced by each letter from C to Z in turn. The method returns true at the first
			// path that exists.
			StringBuffer path = new StringBuffer("C:\\"+AppConstants.installPath);
			StringBuffer letters = new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
			for (int i=0; i<letters.length(); i++) {
				path.setCharAt(0, letters.charAt(i));
				if (FileUtil.exists(path.toString())) return true;
			}
			return false;
		}
		// Without drive letters, one fixed installDrive prefix is checked.
		if (FileUtil.exists(AppConstants.installDrive + AppConstants.installPath)) return true;

		return false;
	}

	public boolean isSecurityBitB() {
		return hasSecurityBit(PreferenceStore.SECURITY_TRIAL);
	}

	public boolean hasSecurityBit(int bit) {
		// Each position in the eight-character Security string is one bit, and '1' means the bit
		// is set. A missing setting falls back to all ones, and a string shorter than eight
		// characters answers true for every bit.
		String secur = store.getString("Licensing", "Security", "11111111");
		if (secur.length() < 8) return true;

		if (secur.charAt(bit) == '1') return true;

		return false;
	}

	public boolean isBlockedPermanently() {
		// The text "0" in BlockDate marks a permanent block, as written by applyBlock.
		if (store.getString("Licensing", "BlockDate", "").compareTo("0") == 0) return true;
		return false;
	}

	public boolean hasNoBlockDate() {
		if (store.getString("Licensing", "BlockDate", "").length() == 0) return true;
		return false;
	}

	public boolean hasBlockDate() {
		// Only a stored positive time counts as a dated block, so the permanent marker "0" does
		// not count.
		if (store.getLong("Licensing", "BlockDate", 0) > 0) return true;
		return false;
	}

	public boolean isBlockExpired() {
		if (!hasBlockDate()) return false;

		// Only a positive stored time gets this far, and it is compared with the current time.
		Timestamp blockDate = store.getTimestamp("Licensing", "BlockDate", new Timestamp(0));
		return blockDate.before(new Timestamp(System.currentTimeMillis()));
	}
	
	public void applyBlock(String reason) {
		if (store.getString("Licensing", "BlockDate", "").compareTo("0") == 0) return; // already blocked
		// The block reason goes to the FTP section, which is outside the Key sum.
		// setUnrestricted(true) then makes every restriction query return true.
		store.setString("Licensing", "BlockDate", "0");
		store.setString("FTP", "BlockDesc", reason);
		saveLicense();
		setUnrestricted(true);
	}

	public void clearBlock() {
		if (store.getString("Licensing", "BlockDate", "").length() == 0) return;  // already blank

		store.setString("Licensing", "BlockDate", "");
		store.setString("FTP", "BlockDesc", "");
		saveLicense();
	}

	public String getBlockDate() {
		// Timestamp.toString begins with yyyy-mm-dd, so the first ten characters are the date
		// alone.
		return store.getTimestamp("Licensing", "BlockDate", new Timestamp(0)).toString().substring(0, 10);
	}

	public void extendBlock(int days) {
		// Writing a future time turns a permanent "0" block into a dated one, which isBlockExpired
		// later compares with the clock.
		store.setTimestamp("Licensing", "BlockDate", new Timestamp(System.currentTimeMillis() + days * AppConstants.dayMillis));
		saveLicense();
	}

	public String getBlockReason() {
		return store.getString("FTP", "BlockDesc", "");
	}

	public boolean isValidAfterDays(int days) {
		return isValidUntil(new Timestamp(System.currentTimeMillis() + days * AppConstants.dayMillis));
	}

	public boolean isValidUntil(Timestamp stamp) {
		// Returns false when there is no DDate and true when the copy has already expired.
		// Otherwise it returns true only if DDate falls before the given stamp.
		if (!hasExpiryDate()) return false;

		if (isExpired()) return true;

		return (store.getTimestamp("Licensing", "DDate", new Timestamp(0))).before(stamp);
	}

	public boolean isExpired() {
		if (!hasExpiryDate()) return false;

		Timestamp expiry = store.getTimestamp("Licensing", "DDate", new Timestamp(0));
		// A DDate that reads back as time zero is treated as expired.
		if (expiry.equals(new Timestamp(0))) return true;
		if (expiry.before(new Timestamp(System.currentTimeMillis()))) {
			// A past expiry is rewritten as "0" and saved, so getExpiryText shows "(Expired Copy)"
			// from then on.
			store.setString("Licensing", "DDate", "0");
			saveLicense();
			return true;
		}
		return false;
	}

	public boolean hasExpiryDate() {
		return !store.getString("Licensing", "DDate", "").equals("");
	}

	public String getExpiryText() {
		if (hasExpiryDate()) {
			String expDate = store.getString("Licensing", "DDate", "");
			if (expDate.equals("0")) {
				return "(Expired Copy)";
			} else {
				// DDate holds milliseconds as text, the same form setExpiryFromNow writes.
				String date = (new Timestamp(new Long(expDate).longValue())).toString();
				return "Expires " + date.substring(0, 10);
			}
		} else {
			return "";
		}
	}

	public void extendExpiryIfNeeded(int days) {
		// The write is reached only when there is no DDate, or when DDate is at or after now plus
		// days. For example, with days=30 and a DDate 60 days ahead, DDate becomes 30 days ahead.
		if (isExpired()) return;
		if (isValidAfterDays(days)) return;

		store.setTimestamp("Licensing", "DDate", new Timestamp(System
				.currentTimeMillis()
				+ days * AppConstants.dayMillis));
	}

	public void setExpiryFromNow(int extraDays) {
		// The time is stored as decimal milliseconds text, then the Key is refreshed and saved.
		store.setString("Licensing", "DDate", new Long(System.currentTimeMillis() + extraDays * AppConstants.dayMillis).toString());
		saveLicense();
	}

	public boolean isInstallDateSet() {
		if (store.getString("Licensing", "InstallDate", "").length() != 0) return true;
		return false;
	}

	public String getInstallDate() {
		// The time-zero default means an unset date shows as the epoch date.
		return store.getTimestamp("Licensing", "InstallDate", new Timestamp(0)).toString().substring(0, 10);
	}

	public void saveLicense() {
		saveKey(store);
	}

	public void saveKey(PreferenceStore licenseStore) {
		// The store is passed in as an IniFile, so the Key is computed over the same fields it
		// will be saved alongside.
		String key = computeKey(licenseStore);
		licenseStore.setString("Licensing", "Key", key);
		licenseStore.save();
	}

	public boolean isKeyValid() {
		// A missing Key falls back to "...", which is compared just like a stored value.
		String key = store.getString("Licensing", "Key", "...");
		String computedKey = computeKey(store);
		return key.equals(computedKey);
	}

	public boolean hasRestriction(int restriction) {
		if (unrestricted) return true;
		// This uses the same eight-position '1' layout as Security. A setting shorter than eight
		// characters reports every restriction as present.
		String restrictions = store.getString("Licensing", "Restrictions", "11111111");
		if (restrictions.length() < 8) return true;
		return restrictions.charAt(restriction) == '1';
	}

	public void setRestriction(int res, char set) {
		String restrictions = store.getString("Licensing", "Restrictions", "11111111");
		char[] cs = restrictions.toCharArray();
		// Only the one position is replaced. The other seven are kept, or taken from the all-ones
		// default when nothing is stored.
		cs[res] = set;
		restrictions = new String(cs);
		store.setString("Licensing", "Restrictions", restrictions);
		saveLicense();
	}

	public boolean hasAnyRestriction() {
		if (unrestricted) return true;
		String restrictions = store.getString("Licensing", "Restrictions", "11111111");
		if (restrictions.length() < 8) return true;
		// The result is true if any position holds '1'.
		return restrictions.indexOf('1') > -1;
	}

	public void setUnrestricted(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}

	public String getLicensedTo() {
		String name = store.getString("Licensing", "Name", "");
		if (name.length() == 0) return "";
		// The "Licensed to: " prefix is added only when no restriction is in force and the manager
		// is not unrestricted.
		if (!hasAnyRestriction()) {
			name = "Licensed to: " + name;
		}
		return name;
	}

	public String getLicenseDisplay() {
		String name = getLicensedTo();
		String serial = store.getString("Licensing", "SN", "");

		String extra = "";
		// The serial is left out when it is empty or begins with "00000".
		if (!serial.startsWith("00000") && serial.length() != 0) {
			extra = "    Serial #" + getFullSerialNumber();
		}

		return name + extra;
	}

	public String getName() {
		return store.getString("Licensing", "Name", "");
	}

	public boolean hasName() {
		if (store.getString("Licensing", "Name", "").length() != 0) return true;
		return false;
	}

	/** The key licensed drills of this licence open with (Licensing DrillKey), null when none is stored. */
	public String getDecryptKey() {
		return store.getString("Licensing", "DrillKey", null);
	}

	public String getSerialNumber() {
		return store.getString("Licensing", "SN", "");
	}

	public void setSerialNumber(String sn) {
		store.setString("Licensing", "SN", sn);
		saveLicense();
	}

	public void setName(String name) {
		store.setString("Licensing", "Name", name);
		saveLicense();
	}

	public String getSerialPrefix() {
		return store.getString("Licensing", "SNPrefix", "");
	}

	public String getVariantCode() {
		return store.getString("Licensing", "VAR", "");
	}

	public String getFullSerialNumber() {
		String vari = getVariantCode();
		// The VAR segment appears only when present. Prefix "AB" with SN "XYZ" gives "AB-XYZ", and
		// with VAR "V" it gives "AB-V-XYZ".
		if (vari.length() > 0) vari = vari + '-';
		return getSerialPrefix() + '-' + vari + store.getString("Licensing", "SN", "");
	}

	/**
	 * @return false when suspended, otherwise true if there is a 'bridge' license or the 3D purchase hasn't expired
	 */
	public boolean isLicensed() {
		// Suspension outranks everything else. After that, a valid bridge licence or a 3DDDate in
		// the future makes the copy licensed.
		if (suspended) return false;

		if (hasBridgeLicense()) return true;

		if (getEvaluationEnd() > System.currentTimeMillis()) return true;
		
		return false;
	}

	public long getEvaluationEnd() {
		return store.getLong("Licensing", "3DDDate", 0L);
	}

	public String getEvaluationEndText(int dateMode) {
		if (hasBridgeLicense()) return "forever";
		
		DateFormat fmt = DateFormat.getDateInstance(dateMode);
		// With no 3DDDate the stored 0 is formatted, which gives the epoch date.
		return fmt.format(new Date(getEvaluationEnd()));
	}

	public void extendEvaluation(int days) {
		// The end date counts from now, not from the current end, so extending never adds to time
		// that is left.
		long millis = AppConstants.dayMillis * days;
		setEvaluationEnd(System.currentTimeMillis() + millis);
	}

	public void setEvaluationEnd(long time) {
		store.setLong("Licensing", "3DDDate", time);
		saveLicense();
	}

	public boolean hasBridgeLicense() {
		String dir3D = store.getString("Bridges", "3D", null);
		if (dir3D == null) return false;

		// The parent folder of the stored 3D path is looked up under the user data path first,
		// then under the common data path. A settings.txt found there counts only when it is
		// non-empty and LicenseValidator accepts it.
		String subDir = FileUtil.getParentPath(dir3D) + '/';

		String userPath = FileUtil.getUserDataPath();
		String settings = FileUtil.readFile(userPath + subDir + "lib/settings.txt", false);
		if (FileUtil.isNonEmpty(settings)) {
			IniFile valid = new IniFile(userPath + subDir + "lib/settings.txt");
			if (LicenseValidator.isLicenseKeyValid(valid)) {
				return true;
			}
		}

		userPath = FileUtil.getCommonDataPath();
		settings = FileUtil.readFile(userPath + subDir + "lib/settings.txt", false);
		if (FileUtil.isNonEmpty(settings)) {
			IniFile valid = new IniFile(userPath + subDir + "lib/settings.txt");
			if (LicenseValidator.isLicenseKeyValid(valid)) {
				return true;
			}
		}

		// Next, the settings.txt inside the 3D folder itself is validated without the non-empty
		// check.
		IniFile valid = new IniFile(dir3D + "/lib/settings.txt");
		if (LicenseValidator.isLicenseKeyValid(valid)) {
			return true;
		}

		// a 3DJH install of major version 5 or later with its own serial
		valid = new IniFile(dir3D + "/3DJH.ver.txt");
		// As a last step the version file must show major version 5 or later, an SNPrefix other
		// than "3DJH", and a non-blank SN.
		if (valid.getInt("Version", "AppMajor", 0) < 5) return false;

		if (valid.getString("Licensing", "SNPrefix", "3DJH").equalsIgnoreCase("3DJH")) return false;

		if (valid.getString("Licensing", "SN", "").length() == 0) return false;

		return true;
	}

	public int getProductType() {
		String prefix = getSerialPrefix();

		int prodType = -1;
		// The prefix is found by searching each prefix list in turn, pro first, then lab, then
		// student. The result is -1 when no list contains it.
		if (AppConstants.proPrefixes.indexOf(prefix) != -1) prodType = PreferenceStore.PRODUCT_PRO;
		else if (AppConstants.labPrefixes.indexOf(prefix) != -1) prodType = PreferenceStore.PRODUCT_LAB;
		else if (AppConstants.studentPrefixes.indexOf(prefix) != -1) prodType = PreferenceStore.PRODUCT_STUDENT;
		
		return prodType;
	}

	public int getEncryptor() {
		// An absent Encryptor reads as 0. It is one of the fields that go into the Key.
		return store.getInt("Licensing", "Encryptor", 0);
	}

}
