package ipas.users;

import common.util.IniFile;

/**
 * A user of the 3D practice tools: a section of the 3D user file named after the user, with the
 * user's level and the performer the user marches as.
 */
public class UserProfile {

	private final IniFile users;

	private final String name;

	public UserProfile(IniFile users, String name) {
		this.users = users;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return users.getInt(name, "Level", 1);
	}

	public void setLevel(int level) {
		users.setInt(name, "Level", level);
	}

	public void setPerformerName(String performer) {
		users.setString(name, "PerformerName", performer);
	}
}
