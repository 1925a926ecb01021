package ipas.threed.drill;

import app.data.Marker2;
import app.data.Production;

import ipas.users.UserProfile;

import javax.swing.JOptionPane;

/**
 * Asks the user which of the cast members whose names match is the user.
 */
public class CastChooserDialog {

	private final Production production;

	private final UserProfile user;

	private final Marker2[] cast;

	public CastChooserDialog(Production production, UserProfile user, Marker2[] cast) {
		this.production = production;
		this.user = user;
		this.cast = cast;
	}

	/** Shows the choice (modal); null when the user chose none. */
	public Marker2 choose() {
		String[] names = new String[cast.length];
		for (int i = 0; i < cast.length; i++) {
			names[i] = cast[i].getLabel() + " " + cast[i].getName();
		}
		Object chosen = JOptionPane.showInputDialog(null,
				"Several performers of " + production.getCode() + " match "
						+ (user != null ? user.getName() : "your name") + ".\nWhich one are you?",
				"Choose Your Performer", JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(chosen)) return cast[i];
		}
		return null;
	}
}
