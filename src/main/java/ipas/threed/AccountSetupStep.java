/*
 * Shows an account setup wizard panel as one lesson step, or skips straight to the next step in
 * three cases: IfNeeded is set and the platform already has an account, the platform needs a
 * connection but is offline, or AskOnce is set and ACCOUNT_SETUP_SHOWN already exists in the
 * context variables. The panel's "Setup3DAccount Passed" action, or any failure while building the
 * panel, deactivates and finishes the step, and deactivate disposes and removes the panel.
 */
package ipas.threed;

import ipas.module.ModuleConfig;
import ipas.view.ViewManager;
import ipas.threed.account.AccountSetupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AccountSetupStep extends ThreeDStep {		
	public static String activityName = "3D_SETUP_ACCOUNT";
	private AccountSetupPanel setupPanel = null;
	private boolean ifNeeded;
	private boolean askOnce;
	
	public AccountSetupStep(ModuleConfig ann) throws Exception {
		super(ann, activityName);	
		ifNeeded = ann.hasFlag("IfNeeded");
		askOnce = ann.hasFlag("AskOnce");
	}
	
	private void configureSetupPanel() {
		setupPanel.setWizard(getContext().getMainWindow().getFrame()); 
	}
	
	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();

		// Determine if we must prompt the user
		if (ifNeeded && (getContext().getPlatform().hasAccount())) {
			deactivate();
			finish();
			return;
		}
		if (getContext().getPlatform().requiresConnection() && !getContext().getPlatform().isOnline()) {
			deactivate();
			finish();
			return;
		}
		if (askOnce && getContext().getVariables().containsKey("ACCOUNT_SETUP_SHOWN")) {
			deactivate();
			finish();
			return;
		}
		// The flag is set before the panel is built, so with AskOnce a later activation skips even
		// when this display fails.
		getContext().getVariables().put("ACCOUNT_SETUP_SHOWN", "true");
	
		try {
			// Configure and display the wizard panel
			setupPanel = new AccountSetupPanel(getContext());
	    	setupPanel.setListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			// Other action commands leave the panel up and the step active.
	    			if (e.getActionCommand().equalsIgnoreCase("Setup3DAccount Passed")) {
	    				// Continue to next step
	    				deactivate();
	    				finish();
	    			}
	    		}
	    	});
			ViewManager ctl = getViewManager();
			ctl.refresh();
			ctl.add(setupPanel);
			configureSetupPanel();
			setupPanel.display();
		} catch (Exception e) {
			e.printStackTrace();
			deactivate();
			finish();
		}		
	}
	
	@Override
	public synchronized void deactivate() {
		if (!isActive()) return;
		if (setupPanel != null) setupPanel.dispose();
		getViewManager().remove(setupPanel);
		setupPanel = null;
		super.deactivate();
	}
}
