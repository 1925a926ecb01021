package ipas.core;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The main window's menus. The modules name the state the program is in ("PublisherSignin",
 * "PublisherProductPicker", "PublisherWelcome", ...); a menu or menu item whose client property
 * STATES lists states (comma separated) is enabled only in those, one without it always.
 */
public class MenuBar extends JMenuBar {

	/** Client property of a menu or item: the states it is enabled in. */
	public static final String STATES = "menuStates";

	private String state = "";

	public synchronized void setMenuState(String state) {
		this.state = state == null ? "" : state;
		for (int i = 0; i < getMenuCount(); i++) {
			apply(getMenu(i));
		}
	}

	public synchronized String getMenuState() {
		return state;
	}

	private void apply(JComponent item) {
		if (item == null) return;
		Object states = item.getClientProperty(STATES);
		if (states != null) {
			boolean on = false;
			for (String s : states.toString().split(",")) {
				if (s.trim().equalsIgnoreCase(state)) on = true;
			}
			item.setEnabled(on);
		}
		if (item instanceof JMenu) {
			for (Component child : ((JMenu) item).getMenuComponents()) {
				if (child instanceof JComponent) apply((JComponent) child);
			}
		}
	}
}
