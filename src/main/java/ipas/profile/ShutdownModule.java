/*
 * Confirms shutdown while work is still pending. activate records the current module, queues a
 * view manager resume, and then checkPendingWork asks a question if media downloads or email
 * uploads are running. Answering "yes" ends the module; any other answer returns to the recorded
 * module. When nothing is pending, the module ends at once.
 */
package ipas.profile;

import ipas.module.Module;
import ipas.module.ModuleConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShutdownModule extends Module {

	public static String shutdownModuleName = "VBOOK_SHUTDOWN";
	
	/**
	 * Captured in activate before any question is shown; ShutdownConfirm returns to it.
	 */
	private Module previousScreen = null;

	private class ShutdownConfirm implements ActionListener {
        public void actionPerformed(ActionEvent arg0) {
        	// Any command other than "yes", ignoring case, counts as declining.
        	if(arg0.getActionCommand().equalsIgnoreCase("yes")) {
        		deactivate(); finish();				
			} else {
        		deactivate();
				getContext().getNavigator().returnTo(previousScreen);
				getViewManager().refresh();				
			}
        }
    }
	
	public ShutdownModule(ModuleConfig module) { super(module, shutdownModuleName); }

	private void checkPendingWork() {

		// Stays true only when neither job is busy.
		boolean done = true;
		VBookCoordinator session = getContext().getVBookCoordinator();

		// Pending jobs share one question, so only one is shown even when both are busy.
		if(session.getMediaList().isDownloading()) {
			done = false;
			getContext().getDialogs().showQuestion(
					"Shutting Down...",
					"There are still items being downloaded in the Media Downloader.\n\n" +
					(session.getStorePanel().isUploading() ? "There are still emails being uploaded in My Files.\n\n" : "") +
					"Do you want to exit anyway?",
					new ShutdownConfirm());
		} else if(session.getStorePanel().isUploading()) {
			done = false;
			getContext().getDialogs().showQuestion(
					"Shutting Down...", "There are still emails being uploaded in My Files.\n\n" +
					"Do you want to exit anyway?",
					new ShutdownConfirm());
		}

		if(done) {
        	deactivate();
        	finish();				
		}
	}
	
    @Override
    public synchronized void activate() {
    	
    	if(isActive()) return;

    	// Recorded before super.activate runs.
    	previousScreen = getNavigator().getCurrentModule();  
        
		// The resume is queued on the view manager before activation rather than called directly.
		getViewManager().queueAction(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
            	getViewManager().resume();
            }
        });
		
    	super.activate();
    	checkPendingWork();
    }

    @Override
    public synchronized void deactivate() {
    	
		if(!isActive()) return;
		super.deactivate();
	}
}
