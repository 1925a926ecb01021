package ipas.profile.store;

import common.util.IniFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results a user has completed, kept in the [Store] section of the user's profile.ini:
 * one key per result (e.g. the cache name of a page or media file), whose value is the
 * activity it belongs to and a note.
 */
public class ProfileStore {

	public static final String SECTION = "Store";

	private final String dir;

	private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

	/** An empty store for a profile folder. */
	public ProfileStore(String dir) {
		this.dir = dir;
	}

	/** The store as the profile file holds it. */
	public ProfileStore(IniFile profile, String dir) {
		this(dir);
		String[] keys = profile.getKeys(SECTION);
		for (int i = 0; i < keys.length; i++) {
			entries.put(keys[i], profile.getStrings(SECTION, keys[i]));
		}
	}

	public synchronized void writeTo(IniFile profile) {
		profile.clearSection(SECTION);
		for (Map.Entry<String, String[]> e : entries.entrySet()) {
			profile.setStrings(SECTION, e.getKey(), e.getValue());
		}
	}

	/** Writes the store into the profile file (in the folder dir) at once. */
	public void save(String file, String dir) {
		new File(dir).mkdirs();
		IniFile profile = new IniFile(file);
		writeTo(profile);
		profile.save();
	}

	/**
	 * Records a completed result of an activity.
	 *
	 * @return the entry recorded, or null when the store already had the result for that
	 *         activity
	 */
	public synchronized Object addEntry(String activity, String result, String text) {
		String[] old = entries.get(result);
		if (old != null && old.length > 0 && old[0].equals(activity)) return null;
		String[] entry = new String[] { activity, text == null ? "" : text };
		entries.put(result, entry);
		return entry;
	}

	/** @return whether the result has been recorded */
	public synchronized boolean isComplete(String result) {
		return result != null && entries.containsKey(result);
	}
}
