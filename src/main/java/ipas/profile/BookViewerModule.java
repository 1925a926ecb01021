/*
 * Starts the book viewer once a product info file has been downloaded. activate() takes the shared
 * coordinator, opens a modal download task for its product info URL and passes the outcome to
 * ViewerCallback. On success the callback builds the viewer, adds it to the view manager, shows it
 * and adds toolbar links; on an error it shows a message and ends the module. Page events go to
 * the viewer only while it exists, and deactivate() removes and closes it.
 */
package ipas.profile;

import common.util.ModalDialog;
import common.util.UpdateEvent;
import common.util.UpdateListener;

import ipas.core.PageEvent;
import ipas.core.Toolbar;
import ipas.module.Module;
import ipas.module.ModuleConfig;
import ipas.profile.viewer.iViewer;
import ipas.view.ViewManager;

public class BookViewerModule extends Module {

	/**
	 * Name handed to the Module superclass.
	 */
	public static String viewerModuleName = "VBOOK_VIEWER";

	/**
	 * Null until the download succeeds and null again after deactivate, so handlePageEvent and
	 * deactivate both check it.
	 */
	private iViewer viewer = null;
	/**
	 * Optional "Settings" entry from the module config; when it is null the settings link is left
	 * off the toolbar.
	 */
	private String settingsPath = null;
	/**
	 * Assigned in activate before the download starts, because the callback uses it to create the
	 * viewer.
	 */
	private VBookCoordinator session;
	
	public BookViewerModule(ModuleConfig module) {
		super(module, viewerModuleName);
		settingsPath = module.getString("Settings", (String)null);
	}
	
	
	private class ViewerCallback extends UpdateListener {

		@Override
		public void statusChanged(UpdateEvent event) {

			// Only the final COMPLETE status matters; a failed completion does nothing here
			// because errorOccurred handles it.
			if(!event.hasStatus(UpdateEvent.COMPLETE)) return;

			if(event.isSuccess()) {			
    			// The viewer is added to the view manager and refreshed before showViewer is
    			// called.
    			viewer = session.createViewer();

				ViewManager viewMgr = getViewManager();
				viewMgr.add(viewer);
				viewMgr.refresh();
				viewer.showViewer();
				addSettingsPages();
			}
		}

		@Override
		public void errorOccurred(UpdateEvent event) {

			if(event.isSuccess()) return;
			
			// Each branch shows a message with no callback, and then every branch ends the module
			// below.
			if(event.getError() == UpdateEvent.NO_CONNECTION) {

				getContext().getDialogs().showMessage(
  						  "Unable to start the Book Viewer...",
						  "It will be necessary to connect to the internet to download this publication's information.\n\n" +
						  "Check your internet connection and try again.",
  						  null);		
			} else if(event.getError() == UpdateEvent.NOT_FOUND) {

				getContext().getDialogs().showMessage(
  						  "Unable to start the Book Viewer...",
						  "The online product.info.ini file is missing at\n" +
						  getContext().getVBookCoordinator().getPublisherUrls().getProductInfoUrl(),
  						  null);

			} else {

				getContext().getDialogs().showMessage(
  						  "Unable to start the Book Viewer...",
						  "Problem downloading the product.info.ini file.\n\n" +
						  event.getMessage(),
  						  null);
			}

			deactivate();
			finish();
		}

		@Override
		public void progressChanged(UpdateEvent event) {
		}
	}

	private void addSettingsPages() {
		
		Toolbar pages = getContext().getMessages();
		
		// Any exception while building items is printed, and the links not yet added are skipped;
		// the last three link strings carry a closing quote followed by alt="hint:..." text.
		try {
			
		if(settingsPath != null)
		pages.add(new ipas.menu.MenuItem
				(null, "settings", ipas.menu.MenuItem.LINK,
						"goto:" + settingsPath +
						"?bottomLeft&persist"));
		
		pages.add(new ipas.menu.MenuItem
				(null, "media", ipas.menu.MenuItem.LINK,
						"goto:media" +
						"?topLeft&persist\" " + 
						"alt=\"hint:Media Manager"));

		pages.add(new ipas.menu.MenuItem
				(null, "myFiles", ipas.menu.MenuItem.LINK,
						"goto:myFiles" +
						"?topLeft&persist\" " + 
						"alt=\"hint:My Files"));

		pages.add(new ipas.menu.MenuItem
				(null, "tuner", ipas.menu.MenuItem.LINK,
						"goto:tuner" +
						"?topLeft&persist\" " + 
						"alt=\"hint:Tuner & Metronome"));
		
		} catch(Exception e){ e.printStackTrace(); }
		
	}

	@Override
	public void handlePageEvent(PageEvent event) {

		// Events that arrive before the download finishes, or after deactivation, are dropped.
		if(viewer != null)
		viewer.handlePageEvent(event);
	}

    @Override
    public synchronized void activate() {
    	
    	// Repeated activation is a no-op.
    	if(isActive()) return;
    	super.activate();

    	try {

    	session = getContext().getVBookCoordinator();

    	ModalDialog d = getContext().getCache()
    			.openTask(session.getPublisherUrls()
    					.getProductInfoUrl(), true);

    	d.setModal(true);
    	d.start(new ViewerCallback());

    	} catch(Exception e) {
    		// When setting up the download fails, no callback will arrive, so the module shuts
    		// itself down here.
    		e.printStackTrace();
    		deactivate();
    		finish();
    	}		    	
    }

    @Override
    public synchronized void deactivate() {
    	
		if(!isActive()) return;
		super.deactivate();
		
		// If the download never succeeded, there is nothing to remove.
		if(viewer == null) return;
		
		getViewManager().remove(viewer);
		viewer.closeViewer();
		
		// Clearing the field stops event forwarding and makes the next activation build a fresh
		// viewer.
		viewer = null;
	}
}
