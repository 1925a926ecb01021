package ipas.module;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.view.ViewManager;

/**
 * A named step of the plan. The navigator activates it; it shows its screens through the view
 * manager and calls finish() when the plan should go on with the next entry.
 */
public class Module {

	private final ModuleConfig config;

	private final String name;

	private boolean active = false;

	public Module(ModuleConfig config, String name) {
		this.config = config;
		this.name = name;
	}

	/**
	 * Marks the module active; from here on the navigator reports it as the current module.
	 */
	public synchronized void activate() {
		active = true;
		getNavigator().setCurrentModule(this);
	}

	public synchronized void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Runs the entry the plan names after this one.
	 */
	public void finish() {
		getNavigator().next(this);
	}

	/**
	 * Stops work still running in the background; called when the run ends.
	 */
	public void cancel() {
	}

	/**
	 * Clears what the module kept between activations; called when the context is reset.
	 */
	public void reset() {
	}

	/**
	 * Receives the display (skin) events while the module is the current one.
	 */
	public void handlePageEvent(PageEvent event) {
	}

	public String getName() {
		return name;
	}

	public ModuleConfig getConfig() {
		return config;
	}

	public AppContext getContext() {
		return config.getContext();
	}

	public Navigator getNavigator() {
		return getContext().getNavigator();
	}

	public ViewManager getViewManager() {
		return getContext().getViewManager();
	}
}
