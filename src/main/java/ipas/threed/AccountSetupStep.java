package ipas.threed;

import ipas.lesson.StepElement;
import ipas.lesson.LessonStep;
import ipas.stage.StagePanel;
import ipas.threed.account.AccountSetupPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Step that shows the account setup wizard unless one of the skip rules applies.
 */
public class AccountSetupStep extends LessonStep {		
	public static String activityName = "3D_SETUP_ACCOUNT";
	private AccountSetupPanel setupPanel = null;
	private boolean ifNeeded;
	private boolean askOnce;
	
	public AccountSetupStep(StepElement ann) throws Exception {
		super(ann, activityName);	
		ifNeeded = ann.hasFlag("IfNeeded");
		askOnce = ann.hasFlag("AskOnce");
	}
	
	private void configureSetupPanel() {
		setupPanel.setWizard(getContext().getWizard()); 
	}
	
	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();

		// Determine if we must prompt the user
		if (ifNeeded && (getContext().getLicense().hasAccount())) {
			stop();
			advance();
			return;
		}
		// Without a connection the step is skipped before the flag is set, so AskOnce still
		// prompts on a later online run.
		if (getContext().getLicense().requiresConnection() && !getContext().getNetwork().isOnline()) {
			stop();
			advance();
			return;
		}
		if (askOnce && getContext().getVariables().isSet("ACCOUNT_SETUP_SHOWN")) {
			stop();
			advance();
			return;
		}
		// Set before the panel is built, so a construction failure still counts as shown for
		// AskOnce.
		getContext().getVariables().put("ACCOUNT_SETUP_SHOWN", "true");
	
		try {
			// Configure and display the wizard panel
			setupPanel = new AccountSetupPanel(getContext());
	    	setupPanel.setListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			if (e.getActionCommand().equalsIgnoreCase("Setup3DAccount Passed")) {
	    				// Continue to next step
	    				stop();
	    				advance();
	    			}
	    		}
	    	});
			StagePanel ctl = getStage();
			ctl.refresh();
			ctl.addPanel(setupPanel);
			configureSetupPanel();
			setupPanel.display();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			advance();
		}		
	}
	
	@Override
	public synchronized void stop() {
		// Makes repeated stop calls harmless, since the listener, the catch block and the lesson
		// may all stop the step.
		if (!isActive()) return;
		if (setupPanel != null) setupPanel.dispose();
		getStage().removePanel(setupPanel);
		setupPanel = null;
		super.stop();
	}
}
