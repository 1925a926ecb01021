package ipas.core;

import common.util.PlatformInfo;
import common.web.BrowserLauncher;

import java.io.File;
import java.util.Vector;

/**
 * Finds the installations of the companion composer program on this computer: folders named
 * after the program in the usual program folders of the system (and in the folders listed in the
 * settings as Preferences/MWTSearchPaths), and the one chosen before (Preferences/MWTAppPath).
 * Installing a new one opens the program's download page.
 */
public class InstallationManager {

    private static final String APP_NAME = "Notewell Composer";

    private final AppContext context;

    private String downloadUrl = null;

    public InstallationManager(AppContext context) {
        this.context = context;
    }

    public String getAppName() {
        return APP_NAME;
    }

    /** The page installNew opens (the publisher's download address for this system). */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    /** Every installation found, each folder once, in the order of the folders searched. */
    public Installation[] findInstallations() {
        Vector<Installation> found = new Vector<Installation>();
        String chosen = context.getSettings().getPreferenceString("MWTAppPath", null);
        if (chosen != null && new File(chosen).isDirectory()) add(found, new File(chosen));
        String[] roots = getSearchFolders();
        for (int i = 0; i < roots.length; i++) {
            File[] folders = new File(roots[i]).listFiles();
            if (folders == null) continue;
            for (int j = 0; j < folders.length; j++) {
                if (folders[j].isDirectory()
                        && folders[j].getName().toLowerCase().startsWith(APP_NAME.toLowerCase())) {
                    add(found, folders[j]);
                }
            }
        }
        return found.toArray(new Installation[found.size()]);
    }

    /** Opens the download page of the program in the browser. */
    public void installNew() {
        new BrowserLauncher(context.getMainWindow().getFrame()).open(downloadUrl);
    }

    private void add(Vector<Installation> found, File folder) {
        String path = folder.getAbsolutePath();
        for (int i = 0; i < found.size(); i++) {
            if (found.get(i).getPath().equalsIgnoreCase(path)) return;
        }
        found.add(new Installation(path));
    }

    private String[] getSearchFolders() {
        Vector<String> roots = new Vector<String>();
        String[] listed = context.getSettings().getPreferenceStrings("MWTSearchPaths");
        if (listed != null) {
            for (int i = 0; i < listed.length; i++) roots.add(listed[i]);
        }
        if (PlatformInfo.isMac()) {
            roots.add("/Applications");
        } else if (PlatformInfo.hasDriveLetters()) {
            if (System.getenv("ProgramFiles") != null) roots.add(System.getenv("ProgramFiles"));
            if (System.getenv("ProgramFiles(x86)") != null) roots.add(System.getenv("ProgramFiles(x86)"));
        } else {
            roots.add("/opt");
            roots.add("/usr/local");
        }
        return roots.toArray(new String[roots.size()]);
    }

    /**
     * One installation: the folder the program is installed in.
     */
    public static class Installation {

        private final String path;

        Installation(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
