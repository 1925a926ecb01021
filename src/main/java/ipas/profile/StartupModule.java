/*
 * Runs SetupTask on the first activation and turns its result into navigation. "passed" queues the
 * module's end, "failed" opens EXIT, and "setup_proxy" deactivates, resets the context and opens
 * PROXY. A later activation finds the task already created and ends immediately.
 */
package ipas.profile;

import ipas.module.Module;
import ipas.module.ModuleConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StartupModule extends Module {

	public static String startupModuleName = "VBOOK_STARTUP";

	/**
	 * Created once and never cleared, so setup runs only once per module instance.
	 */
	private SetupTask setup = null;

	public StartupModule(ModuleConfig module) {
		super(module, startupModuleName);
	}
		
	ActionListener resultListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			
			// Commands are compared ignoring case, and any other command is ignored.
			if(e.getActionCommand().equalsIgnoreCase("passed"))
				getViewManager().queueAction(continueListener);
			
			else if(e.getActionCommand().equalsIgnoreCase("failed")) 
				getNavigator().open("EXIT");
			
			else if(e.getActionCommand().equalsIgnoreCase("setup_proxy")) {
				deactivate();
				getContext().reset();
				getContext().getNavigator().open("PROXY");
			}
			
		}
	};
	
    private ActionListener continueListener = new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
        	deactivate();
    		finish();
        }
    };
    
    @Override
    public synchronized void activate() {
    	
    	if(isActive()) return;
    	super.activate();
    	
    	if(setup != null) {
    		// This is a repeat activation: setup has already run, so the module just ends.
    		deactivate(); finish();
    	} else {
        	try {
        		setup = new SetupTask(getContext(), resultListener);
        		setup.start();
        	} catch(Exception e) {
        		e.printStackTrace();
        		deactivate();
        		finish();
        	}    		
    	}
    }

    @Override
    public synchronized void deactivate() {
    	
		if(!isActive()) return;
		super.deactivate();
		
		// Dismisses any dialogs that setup left open.
		if(setup != null) setup.close();
	}
}
