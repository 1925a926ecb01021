package ipas.core;

import ipas.prefs.PreferenceStore;

/**
 * Whether the install files still have to be copied into the data folder: the refresh flag the
 * settings manager raises when the install changed.
 */
public class InstallState {

	private final AppContext context;

	private final PreferenceStore store;

	public InstallState(AppContext context, PreferenceStore store) {
		this.context = context;
		this.store = store;
	}

	public boolean isNewInstall() {
		return store.getFlag(context.getPaths().getRefreshKey());
	}

	/** Clears the flag and records the install time stamp, so the next start finds nothing new. */
	public void markInstalled() {
		store.setFlag(context.getPaths().getRefreshKey(), false);
		context.getSettings().recordInstallTimestamp();
	}
}
