/*
 * Shows the coordinator's continue panel and ends when the panel fires a ContinueClick property
 * change. activate schedules the panel setup on the Swing event thread, which attaches the
 * listener, adds the panel to the view manager and displays it. The click queues continueAction,
 * which deactivates and finishes the module. deactivate detaches the listener, removes and hides
 * the panel and clears it.
 */
package ipas.profile;

import ipas.core.PageEvent;
import ipas.module.Module;
import ipas.module.ModuleConfig;
import ipas.view.ViewManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class WelcomeModule extends Module {

	public static String welcomeModuleName = "VBOOK_WELCOME";

	/**
	 * Null until the scheduled runnable has run, so handlePageEvent ignores events that arrive
	 * earlier.
	 */
	private ContinuePanel screen = null;

	PropertyChangeListener propertyListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			// The property name is compared ignoring case; other properties are ignored.
			if(evt.getPropertyName().equalsIgnoreCase("ContinueClick"))
				getViewManager().queueAction(continueAction);
		}};

    private ActionListener continueAction = new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
        	deactivate();
    		finish();
        }
    };

	public WelcomeModule(ModuleConfig module) { super(module, welcomeModuleName); }

	@Override
	public void handlePageEvent(PageEvent event) {
		if(screen != null)
		screen.applyDisplay(event);
	}

    @Override
    public synchronized void activate() {
    	
    	if(isActive()) return;
    	super.activate();

    	try {
    		
    		// Setup runs later on the event dispatch thread, so activate returns before the panel
    		// exists. Exceptions inside the runnable are only printed, leaving the module active;
    		// the outer catch covers only the scheduling.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {

    		    	try {
    		    		
    		    	screen = getContext()
    		    			.getVBookCoordinator().getContinuePanel();

    		    	screen.addPropertyChangeListener(propertyListener);
    		    	
    		    	ViewManager viewMgr = getViewManager();
    		    	viewMgr.add(screen);
    		    	viewMgr.refresh();
    		    	// The display is applied after the panel has been added and the view
    		    	// refreshed.
    		    	screen.applyDisplay(getContext().getDisplay());
    		    	screen.showPanel();
    		    	
    		    	} catch(Exception e) { e.printStackTrace(); }
    		}});

    	} catch(Exception e) {
    		e.printStackTrace();
    		deactivate();
    		finish();
    	}    		    	
    }

    @Override
    public synchronized void deactivate() {
    	
		if(!isActive()) return;
		super.deactivate();
		screen.removePropertyChangeListener(propertyListener);
		getViewManager().remove(screen);
		screen.hidePanel();
		screen = null;
	}
}
