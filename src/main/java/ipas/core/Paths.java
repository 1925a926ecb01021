package ipas.core;

import common.util.FileUtil;

/**
 * The program's folders: the install folder (what the installer put down) and the data folder
 * (settings, downloads, skins). Every path ends with a separator.
 */
public class Paths {

	private final String installFolder;

	private final String dataPath;

	public Paths(String installFolder, String dataPath) {
		this.installFolder = FileUtil.withSeparator(installFolder);
		this.dataPath = FileUtil.withSeparator(dataPath);
	}

	public String getInstallFolder() {
		return installFolder;
	}

	public String getDataPath() {
		return dataPath;
	}

	/** The series packs: one folder per installed series, each with its series.ini. */
	public String getSeriesPath() {
		return installFolder + "series/";
	}

	/** The download cache: every downloaded file, and what the install folder's cache holds. */
	public String getCacheFolder() {
		return dataPath + "cache/";
	}

	/** The unpacked skin the pages are shown with. */
	public String getViewFolder() {
		return dataPath + "view/";
	}

	/** The 3D lessons copied from the install folder's lessons folder: one folder per lesson. */
	public String getLessonsDir() {
		return dataPath + "lessons/";
	}

	/** The 3D practice tools' files copied from the install folder's ppt folder. */
	public String getPptDir() {
		return dataPath + "ppt/";
	}

	/** The settings flag raised when the install changed and the install files must be copied again. */
	public String getRefreshKey() {
		return "RefreshInstall";
	}
}
