package common.setup.installer;

import java.io.File;

/**
 * Starts an installer the program carries.
 */
public class InstallerHelper {

	/**
	 * @param path the installer file, or the folder holding it
	 * @param name the installer's file name inside that folder
	 */
	public static void install(String path, String name) {
		File installer = new File(path);
		if (installer.isDirectory()) installer = new File(installer, name);
		try {
			new ProcessBuilder(installer.getAbsolutePath()).directory(installer.getParentFile()).start();
		} catch (Exception e) {
			System.out.println("InstallerHelper: cannot start " + installer + ": " + e.getMessage());
		}
	}
}
