package ipas.module;

import common.util.IniFile;

import ipas.core.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the plan: a data file whose [Plan] section names the Start entry (and the Close entry the
 * window's close box opens), and whose other sections are the named entries with their settings;
 * an entry's Next setting names the entry finish() runs after it. [Modules] maps each entry
 * name to the class that runs it. A module is made once per name and kept for the run.
 */
public class Navigator {

	public static final String PLAN = "Plan";

	public static final String MODULES = "Modules";

	public static final String EXIT = "EXIT";

	private final AppContext context;

	private final IniFile plan;

	private final Map<String, String> registry = new LinkedHashMap<String, String>();

	private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

	private Module current = null;

	private boolean running = false;

	private Runnable endAction = null;

	public Navigator(AppContext context, IniFile plan) {
		this.context = context;
		this.plan = plan;
		for (String name : plan.getKeys(MODULES)) {
			register(name, plan.getString(MODULES, name, null));
		}
	}

	/** Names the class (with a constructor taking a ModuleConfig) that runs the entry name. */
	public void register(String name, String className) {
		registry.put(name, className);
	}

	/** @return whether a class runs the named entry (EXIT included) */
	public boolean isRegistered(String name) {
		return registry.containsKey(name);
	}

	/** Opens the plan's Start entry; endAction runs once the run has ended. */
	public void start(Runnable endAction) {
		synchronized (this) {
			this.endAction = endAction;
			running = true;
		}
		open(plan.getString(PLAN, "Start", EXIT));
	}

	/** Activates the module of the named entry (EXIT ends the run). */
	public void open(String name) {
		if (!isRunning()) return;
		Module module;
		try {
			module = getModule(name);
		} catch (Exception e) {
			System.err.println("Navigator: cannot run \"" + name + "\": " + e);
			end();
			return;
		}
		// an entry whose screen is still up (the viewer after My Files) is the current one again
		if (module.isActive()) setCurrentModule(module);
		module.activate();
	}

	/** What the window's close box does: the plan's Close entry. */
	public void close() {
		open(plan.getString(PLAN, "Close", EXIT));
	}

	/** Activates a module that ran before again (e.g. after a refused shutdown). */
	public void returnTo(Module module) {
		if (module.isActive()) setCurrentModule(module);
		module.activate();
	}

	/** Runs the entry the plan names after the module's. */
	void next(Module module) {
		open(module.getConfig().getString("Next", EXIT));
	}

	public synchronized Module getCurrentModule() {
		return current;
	}

	synchronized void setCurrentModule(Module module) {
		current = module;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/** Ends the run: every module stops its work and is deactivated, then the end action runs. */
	public void end() {
		Runnable action;
		List<Module> all;
		synchronized (this) {
			if (!running) return;
			running = false;
			action = endAction;
			all = new ArrayList<Module>(modules.values());
		}
		for (Module module : all) {
			module.cancel();
			if (module.isActive()) module.deactivate();
		}
		if (action != null) action.run();
	}

	/** Forgets the modules made so far (after each reset), so the plan starts over fresh. */
	public void reset() {
		List<Module> all;
		synchronized (this) {
			all = new ArrayList<Module>(modules.values());
			modules.clear();
		}
		for (Module module : all) module.reset();
	}

	private synchronized Module getModule(String name) throws Exception {
		Module module = modules.get(name);
		if (module != null) return module;
		String className = registry.get(name);
		if (className == null) throw new IllegalArgumentException("no module is registered under this name");
		module = (Module) Class.forName(className).getConstructor(ModuleConfig.class)
				.newInstance(new ModuleConfig(context, plan, name));
		modules.put(name, module);
		return module;
	}
}
