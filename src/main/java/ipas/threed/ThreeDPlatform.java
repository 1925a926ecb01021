package ipas.threed;

import app.performer.GameContext;

import common.util.IniFile;

import ipas.core.AppContext;
import ipas.features.FeatureGate;
import ipas.users.UserProfile;

import java.io.File;

/**
 * The 3D practice tools' access to the program: their content folders, the 3D account and users
 * (the user file 3Dusers.ini in the data folder) and the 3D view.
 */
public class ThreeDPlatform {

	/** The user file in the data folder: [Account] Name, and a section per user. */
	public static final String USERS_FILE = "3Dusers.ini";

	private final AppContext context;

	private ContentPaths content;

	private IniFile users;

	private GameContext view = null;

	public ThreeDPlatform(AppContext context) {
		this.context = context;
	}

	/** Makes the content folders and reads the user file. */
	public void initialize() {
		content = new ContentPaths(this);
		new File(content.getLessonsPath()).mkdirs();
		new File(content.getPptPath()).mkdirs();
		users = new IniFile(context.getPaths().getDataPath() + USERS_FILE);
	}

	public AppContext getContext() {
		return context;
	}

	/** Whether a 3D account was set up on this computer. */
	public boolean hasAccount() {
		return users.getString("Account", "Name", null) != null;
	}

	/** Records the 3D account signed in with; its name names the current user. */
	public void setAccount(String name) {
		users.setString("Account", "Name", name);
		save();
	}

	/** The 3D account service is online, unless the program works from an offline mirror. */
	public boolean requiresConnection() {
		return !context.getSettings().hasOfflineMirror();
	}

	/** Online unless the licence restricts the program to offline work. */
	public boolean isOnline() {
		return !context.getLicensing().hasRestriction(FeatureGate.OFFLINE_ONLY);
	}

	/** The user of the 3D account, null before an account was set up. */
	public UserProfile getCurrentUser() {
		String name = users.getString("Account", "Name", null);
		if (name == null) return null;
		return new UserProfile(users, name);
	}

	/** Writes the user file. */
	public void save() {
		users.save();
	}

	/** Whether the 3D lessons' files still have to be copied into the data folder. */
	public boolean needsInstall() {
		return !users.getBoolean("Install", "Lessons", false);
	}

	/** Records in the user file that the 3D lessons' files were copied. */
	public void markInstalled() {
		users.setBoolean("Install", "Lessons", true);
		save();
	}

	/** The 3D view, started on first use. */
	public synchronized GameContext getView() {
		if (view == null) {
			view = new GameContext(null);
			view.start();
		}
		return view;
	}

	/** Stops the 3D view, if one runs; the next getView() starts a new one. */
	public synchronized void closeView() {
		if (view != null) view.stop(true);
		view = null;
	}
}
