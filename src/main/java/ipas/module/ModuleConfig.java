package ipas.module;

import common.util.IniFile;

import ipas.core.AppContext;

/**
 * One entry of the plan: the step name, its settings (the keys of the plan section of the same
 * name) and the application context the step runs in.
 */
public class ModuleConfig {

	private final AppContext context;

	private final IniFile plan;

	private final String name;

	public ModuleConfig(AppContext context, IniFile plan, String name) {
		this.context = context;
		this.plan = plan;
		this.name = name;
	}

	/**
	 * @return the value of a setting of this plan entry, or def when the plan has none
	 */
	public String getString(String key, String def) {
		return plan.getString(name, key, def);
	}

	/** @return whether the entry's Flags setting (a comma list) names the flag, ignoring case */
	public boolean hasFlag(String flag) {
		for (String f : getString("Flags", "").split(",")) {
			if (f.trim().equalsIgnoreCase(flag)) return true;
		}
		return false;
	}

	/** @return the entry's Text setting, "" when it has none */
	public String getText() {
		return getString("Text", "");
	}

	public String getName() {
		return name;
	}

	public AppContext getContext() {
		return context;
	}
}
