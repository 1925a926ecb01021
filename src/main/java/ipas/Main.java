package ipas;

import common.util.FileUtil;
import common.util.IniFile;

import ipas.core.AppContext;
import ipas.core.MainWindow;
import ipas.core.Paths;
import ipas.module.Navigator;
import ipas.prefs.PreferenceStore;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the program: main window, data folder, settings store, application context (whose
 * settings manager runs the start-up checks), the licence check and program password, then the
 * plan.
 *
 * Usage: ipas.Main [data folder]; the folder may also be given as -Dipas.data=...; by default
 * it is "iPAS" in the user's home. The install folder is the working folder (or -Dipas.install).
 */
public class Main {

	/** The settings file in the data folder. */
	public static final String SETTINGS_FILE = "settings.acme.student.ini";

	/** The plan, shipped with the classes. */
	public static final String PLAN_RESOURCE = "/ipas/plan.ini";

	public static void main(String[] args) throws Exception {
		String data = args.length > 0 ? args[0]
				: System.getProperty("ipas.data", FileUtil.withSeparator(System.getProperty("user.home")) + "iPAS");
		AppContext context = createContext(System.getProperty("ipas.install", System.getProperty("user.dir")), data);
		context.getLicensing().checkLicense();
		if (!context.getLicensing().promptPassword()) System.exit(0);
		runPlan(context, new Runnable() {
			public void run() {
				System.exit(0);
			}
		});
	}

	/**
	 * Everything before the licence check: opens the main window and builds the context over the
	 * settings file of the data folder.
	 */
	public static AppContext createContext(String installFolder, String dataFolder) throws Exception {
		new File(dataFolder).mkdirs();
		Paths paths = new Paths(installFolder, dataFolder);
		PreferenceStore store = new PreferenceStore(paths.getDataPath() + SETTINGS_FILE);
		// the users' profiles live in the data folder unless the settings name another place
		if (store.getString("VBook", "PywarePublisherRoot", "").length() == 0) {
			store.setString("VBook", "PywarePublisherRoot", paths.getDataPath() + "publisher/");
		}
		IniFile plan = new IniFile(Main.class.getResource(PLAN_RESOURCE));

		final MainWindow window = new MainWindow();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getFrame().setTitle(AppConstants.DEFAULT_TITLE);
				window.getFrame().setVisible(true);
			}
		});
		AppContext context = new AppContext(window, paths, store, plan);
		window.getFrame().setTitle(context.getSettings().getProductTitle());
		return context;
	}

	/**
	 * Everything after the licence check: the close box leads into the plan, and the plan runs
	 * from its Start entry until EXIT, then atEnd runs.
	 */
	public static Navigator runPlan(final AppContext context, Runnable atEnd) {
		final Navigator navigator = context.getNavigator();
		context.getMainWindow().addPreferencesMenu(context);
		context.getMainWindow().getFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				navigator.close();
			}
		});
		navigator.start(atEnd);
		return navigator;
	}
}
