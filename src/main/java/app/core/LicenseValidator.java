/*
 * Derives three-letter keys from weighted character checksums of INI entries and compares them
 * with the stored Licensing key; it also checks a separate version key. checksum feeds both key
 * builders, which differ only in which Licensing fields they sum. Each is...Valid method
 * recomputes its key and compares it with the stored Key string.
 */
package app.core;

import app.util.Codec;
import common.util.IniFile;

public class LicenseValidator
{
  /**
   * Narrows each character to a signed byte and weights it by its 1-based position, so "AB" gives
   * 1*65 + 2*66 = 197; characters above 127 can add negative amounts.
   */
  public static int checksum(String paramString)
  {
    int i = 0;
    int j = paramString.length();
    for (int k = 0; k < j; k++)
    {
      int m = (k + 1) * (byte)paramString.charAt(k);
      i += m;
    }
    return i;
  }
  
  public static String computeLicenseKey(IniFile paramIniFile)
  {
    // Missing entries fall back to the listed defaults, so an absent field still adds a fixed
    // amount.
    int i = checksum(paramIniFile.getString("Licensing", "Name", "untitled")) + checksum(paramIniFile.getString("Licensing", "SN", "xxxxx")) + checksum(paramIniFile.getString("Licensing", "SNPrefix", "xxxx")) + checksum(paramIniFile.getString("Licensing", "Encryptor", "0")) + checksum(paramIniFile.getString("Licensing", "Restrictions", "xxxxxxxx")) + checksum(paramIniFile.getString("Licensing", "Security", "xxxxxxxx")) + checksum(paramIniFile.getString("Licensing", "InstallDate", "date")) + checksum(paramIniFile.getString("Licensing", "DDate", "date")) + checksum(paramIniFile.getString("Licensing", "ComputerID", "xxx")) + checksum(paramIniFile.getString("Licensing", "BlockDate", "")) + checksum(paramIniFile.getString("Licensing", "MADDR", ""));
    
    // Each letter is round(i times a factor) mod 26, offset from 'A'. For i = 197 the factors 1.2,
    // 1.4 and 1.8 give 236, 276 and 355, with remainders 2, 16 and 17, so the key is CQR. A
    // negative total gives a negative remainder and a character below 'A'.
    char c1 = (char)new Long(Math.round(i * 1.2D) % 26L + 65L).byteValue();
    char c2 = (char)new Long(Math.round(i * 1.4D) % 26L + 65L).byteValue();
    char c3 = (char)new Long(Math.round(i * 1.8D) % 26L + 65L).byteValue();
    
    return String.valueOf(c1) + c2 + c3;
  }
  
  public static String computeInstallKey(IniFile paramIniFile)
  {
    // Sums seven fields: Install is added, and Encryptor, Security, ComputerID, BlockDate and
    // MADDR are left out.
    int i = checksum(paramIniFile.getString("Licensing", "Name", "untitled")) + checksum(paramIniFile.getString("Licensing", "SN", "xxxxx")) + checksum(paramIniFile.getString("Licensing", "SNPrefix", "xxxx")) + checksum(paramIniFile.getString("Licensing", "Restrictions", "xxxxxxxx")) + checksum(paramIniFile.getString("Licensing", "InstallDate", "date")) + checksum(paramIniFile.getString("Licensing", "DDate", "date")) + checksum(paramIniFile.getString("Licensing", "Install", ""));
    
    char c1 = (char)new Long(Math.round(i * 1.2D) % 26L + 65L).byteValue();
    char c2 = (char)new Long(Math.round(i * 1.4D) % 26L + 65L).byteValue();
    char c3 = (char)new Long(Math.round(i * 1.8D) % 26L + 65L).byteValue();
    
    return String.valueOf(c1) + c2 + c3;
  }
  
  public static boolean isLicenseKeyValid(IniFile paramIniFile)
  {
    // This method and isInstallKeyValid read the same Licensing Key entry, which defaults to "..."
    // when absent.
    return paramIniFile.getString("Licensing", "Key", "...").equals(computeLicenseKey(paramIniFile));
  }
  
  public static boolean isInstallKeyValid(IniFile paramIniFile)
  {
    return paramIniFile.getString("Licensing", "Key", "...").equals(computeInstallKey(paramIniFile));
  }
  
  public static boolean isVersionKeyValid(IniFile paramIniFile)
  {
    // With no stored Version key, a padded version that sorts before 04.00.02 as a
    // case-insensitive string is accepted at once. A missing AppPaddedVer defaults to 99.99.99 and
    // so goes on to the key check.
    if ((paramIniFile.getString("Version", "Key", null) == null) && (paramIniFile.getString("Version", "AppPaddedVer", "99.99.99").compareToIgnoreCase("04.00.02") < 0)) {
      return true;
    }
    String str = Codec.encode(paramIniFile.getInt("Version", "AppMajor", 0) + paramIniFile.getInt("Version", "AppMinor", 0) + paramIniFile.getInt("Version", "AppMinorMinor", 0) + Codec.convert(paramIniFile.getString("Version", "AppPaddedVer", "")));
    // Drops the first character of the encoded string before the case-insensitive comparison with
    // the stored key.
    str = str.substring(1);
    return str.equalsIgnoreCase(paramIniFile.getString("Version", "Key", ""));
  }
}
