package ipas.core;

import common.util.DownloadManager;
import common.util.IniFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ipas.module.Navigator;
import ipas.prefs.PreferenceStore;
import ipas.profile.VBookCoordinator;
import ipas.threed.Lesson;
import ipas.threed.ThreeDPlatform;
import ipas.view.ViewManager;

/**
 * The application context: the one place the modules and pages reach the program's services.
 */
public class AppContext {

	private final MainWindow mainWindow;

	private final Paths paths;

	private final Registration registration;

	private final EventIds dialogs;

	private final ViewManager viewManager;

	private final Navigator navigator;

	private final InstallState installState;

	private final PageEvent display;

	private final SettingsManager settings;

	private final LicenseManager licensing;

	/**
	 * Builds the services in order; the settings manager's start-up checks run last, when the
	 * services they use exist.
	 */
	public AppContext(MainWindow mainWindow, Paths paths, PreferenceStore store, IniFile plan) {
		this.mainWindow = mainWindow;
		this.paths = paths;
		this.registration = new Registration(store);
		this.dialogs = new EventIds(mainWindow.getFrame());
		this.viewManager = new ViewManager(mainWindow.getFrame());
		this.navigator = new Navigator(this, plan);
		this.installState = new InstallState(this, store);
		this.display = new PageEvent(mainWindow.getFrame(), paths.getViewFolder());
		this.settings = new SettingsManager(mainWindow.getFrame(), this, store);
		this.licensing = new LicenseManager(mainWindow.getFrame(), this, store);
		mainWindow.applyDisplay(display);
		mainWindow.getToolbar().setNavigator(navigator);
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public Paths getPaths() {
		return paths;
	}

	public Registration getRegistration() {
		return registration;
	}

	public EventIds getDialogs() {
		return dialogs;
	}

	public ViewManager getViewManager() {
		return viewManager;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public InstallState getInstallState() {
		return installState;
	}

	public PageEvent getDisplay() {
		return display;
	}

	public SettingsManager getSettings() {
		return settings;
	}

	public LicenseManager getLicensing() {
		return licensing;
	}

	private HelpTracker help = null;

	private MicService micService = null;

	private InstallationManager installationManager = null;

	public synchronized HelpTracker getHelp() {
		if (help == null) help = new HelpTracker();
		return help;
	}

	public synchronized MicService getMicService() {
		if (micService == null) micService = new MicService(settings);
		return micService;
	}

	public synchronized InstallationManager getInstallationManager() {
		if (installationManager == null) installationManager = new InstallationManager(this);
		return installationManager;
	}

	private DownloadManager cache = null;

	private VBookCoordinator coordinator = null;

	private AudioPlayer audioPlayer = null;

	private VideoPlayer videoPlayer = null;

	/** The download manager over the cache folder, with the stored proxy settings. */
	public synchronized DownloadManager getCache() {
		if (cache == null) cache = new DownloadManager(paths.getCacheFolder(), settings.getProxySettings());
		return cache;
	}

	/** The vBook coordinator (made by the start-up step). */
	public synchronized VBookCoordinator getVBookCoordinator() {
		return coordinator;
	}

	public synchronized void setVBookCoordinator(VBookCoordinator coordinator) {
		this.coordinator = coordinator;
	}

	/** The toolbar the modules put their links on. */
	public Toolbar getMessages() {
		return mainWindow.getToolbar();
	}

	public MenuBar getMenus() {
		return mainWindow.getMenus();
	}

	public StatusBar getStatusBar() {
		return mainWindow.getStatusBar();
	}

	public synchronized AudioPlayer getAudioPlayer() {
		if (audioPlayer == null) audioPlayer = new AudioPlayer(mainWindow.getFrame(), dialogs);
		return audioPlayer;
	}

	public synchronized VideoPlayer getVideoPlayer() {
		if (videoPlayer == null) videoPlayer = new VideoPlayer(dialogs);
		return videoPlayer;
	}

	private ThreeDPlatform platform = null;

	private Lesson lesson = null;

	private final Map<String, String> variables = Collections.synchronizedMap(new HashMap<String, String>());

	/** The 3D practice tools' platform (made by the 3D start-up step). */
	public synchronized ThreeDPlatform getPlatform() {
		return platform;
	}

	public synchronized void setPlatform(ThreeDPlatform platform) {
		this.platform = platform;
	}

	/** The 3D lesson running now. */
	public synchronized Lesson getLesson() {
		return lesson;
	}

	public synchronized void setLesson(Lesson lesson) {
		this.lesson = lesson;
	}

	/** The named values the steps of the run share. */
	public Map<String, String> getVariables() {
		return variables;
	}

	/** Clears the run's state before the plan starts over (e.g. after the proxy setup). */
	public void reset() {
		navigator.reset();
		synchronized (this) {
			// made again with the proxy settings entered meanwhile
			cache = null;
		}
	}
}
