/*
 * Shows the coordinator's shared sign-in panel as a module and turns its events into navigation.
 * activate schedules on the Swing thread the menu state, listener registration, placement in the
 * view manager, skinning and loadUser. deactivate reverses the listener and placement and resets
 * the panel. Panel events become queued actions: add-user opens the AddUser target, sign-in
 * finishes the module, and a user lookup posts menu messages that show or hide the settings and
 * MWT links.
 */
package ipas.profile;

import ipas.module.ModuleConfig;
import ipas.module.Module;
import ipas.view.ViewManager;
import ipas.menu.MenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class SignInModule extends Module {
	public static String moduleName = "VBOOK_SIGNIN";
	private SignInPanel signInPanel;
	private String addUserTarget = null;
	private String settingsTarget = null;

	public SignInModule(ModuleConfig config) {
		super(config, moduleName);
		// Both targets are null when the config lacks the key; a null settingsTarget turns off the
		// lookup messages.
		this.addUserTarget = config.getString("AddUser", (String) null);
		this.settingsTarget = config.getString("Settings", (String) null);
	}

	@Override
	public synchronized void activate() {
		// Being synchronized and guarded, a repeated activate doesn't schedule a second setup or
		// add the listener twice.
		if (isActive()) {
			return;
		}

		super.activate();

		try {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					try {
						getContext().getMenus().setMenuState("PublisherSignin");
						signInPanel = getContext().getVBookCoordinator().getListPanel();
						signInPanel.addPropertyChangeListener(panelListener);

						ViewManager mgr = getViewManager();
						mgr.add(signInPanel);
						mgr.refresh();

						signInPanel.applySkin(getContext().getDisplay());
						signInPanel.loadUser();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
			// Only a failure while scheduling reaches this; errors inside the scheduled task are
			// printed there.
			deactivate();
			finish();
		}
	}

	@Override
	public synchronized void deactivate() {
		if (!isActive()) {
			return;
		}

		super.deactivate();

		signInPanel.removePropertyChangeListener(panelListener);
		getViewManager().remove(signInPanel);
		signInPanel.reset();
		signInPanel = null;
	}

	PropertyChangeListener panelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("AddUserClick")) {
				getViewManager().queueAction(addUserAction);
			}

			if (evt.getPropertyName().equalsIgnoreCase("SignInClick")) {
				getViewManager().queueAction(signInAction);
			}

			// Matches the panel's "UserLookup" because the comparison ignores case.
			if (evt.getPropertyName().equalsIgnoreCase("UserLookUp")) {
				if (settingsTarget != null) {
					try {
						// settings menu option
						MenuItem message;
						// The panel sends "found" or "not found"; only "found" shows the links,
						// anything else hides them.
						if (((String) evt.getNewValue()).equalsIgnoreCase("Found")) {
							message = new MenuItem(null, "settings", MenuItem.LINK, "goto:" + settingsTarget + "?bottomLeft&persist\" alt=\"hint:Change My Settings\"");
						} else {
							message = new MenuItem(null, "settings", MenuItem.LINK, "hide");
						}
						getContext().getMessages().add(message);

						// mwt menu option
						if (((String) evt.getNewValue()).equalsIgnoreCase("Found")) {
							message = new MenuItem(null, "MWT", MenuItem.LINK, "?topLeft&persist\" alt=\"hint:Example Music Writer Touch\"");
						} else {
							message = new MenuItem(null, "MWT", MenuItem.LINK, "hide");
						}
						getContext().getMessages().add(message);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private ActionListener addUserAction = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			deactivate();
			getNavigator().open(addUserTarget);
		}
	};

	private ActionListener signInAction = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			deactivate();
			finish();
		}
	};
}
