package ipas.profile;

import ipas.b.ModuleConfig;
import ipas.b.BaseModule;
import ipas.k.PanelManager;
import ipas.p.PanelMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class SignInModule extends BaseModule {
	public static String moduleName = "VBOOK_SIGNIN";
	private SignInPanel signInPanel;
	private String addUserTarget = null;
	private String settingsTarget = null;

	public SignInModule(ModuleConfig config) {
		super(config, moduleName);
		this.addUserTarget = config.getString("AddUser", (String) null);
		this.settingsTarget = config.getString("Settings", (String) null);
	}

	@Override
	public synchronized void start() {
		if (isActive()) {
			return;
		}

		super.start();

		try {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					try {
						getApp().getPageHost().showPage("PublisherSignin");
						signInPanel = getApp().getLoginManager().createPanel();
						signInPanel.addPropertyChangeListener(panelListener);

						PanelManager mgr = getPanelManager();
						mgr.setPanel(signInPanel);
						mgr.show();

						signInPanel.applySkin(getApp().getSkin());
						signInPanel.loadUser();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
			stop();
			openPanel();
		}
	}

	@Override
	public synchronized void stop() {
		if (!isActive()) {
			return;
		}

		super.stop();

		signInPanel.removePropertyChangeListener(panelListener);
		getPanelManager().removePanel(signInPanel);
		signInPanel.reset();
		signInPanel = null;
	}

	PropertyChangeListener panelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("AddUserClick")) {
				getPanelManager().bindAction(addUserAction);
			}

			if (evt.getPropertyName().equalsIgnoreCase("SignInClick")) {
				getPanelManager().bindAction(signInAction);
			}

			if (evt.getPropertyName().equalsIgnoreCase("UserLookUp")) {
				if (settingsTarget != null) {
					try {
						// settings menu option
						PanelMessage message;
						if (((String) evt.getNewValue()).equalsIgnoreCase("Found")) {
							message = new PanelMessage(null, "settings", PanelMessage.KIND_HINT, "goto:" + settingsTarget + "?bottomLeft&persist\" alt=\"hint:Change My Settings\"");
						} else {
							message = new PanelMessage(null, "settings", PanelMessage.KIND_HINT, "hide");
						}
						getApp().getMessages().post(message);

						// mwt menu option
						if (((String) evt.getNewValue()).equalsIgnoreCase("Found")) {
							message = new PanelMessage(null, "MWT", PanelMessage.KIND_HINT, "?topLeft&persist\" alt=\"hint:Example Music Writer Touch\"");
						} else {
							message = new PanelMessage(null, "MWT", PanelMessage.KIND_HINT, "hide");
						}
						getApp().getMessages().post(message);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private ActionListener addUserAction = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			stop();
			getCurrentUser().setRecentProduct(addUserTarget);
		}
	};

	private ActionListener signInAction = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			stop();
			openPanel();
		}
	};
}
