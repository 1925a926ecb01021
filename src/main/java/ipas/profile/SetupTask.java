/*
 * Runs first-start setup. start() builds a VBookCoordinator; its callback installs the bundled
 * cache and skins on a new install, then setupUi starts the publisher settings download.
 * settingsCallback parses the settings into a ProductCatalog and chains the email services
 * download; servicesCallback hands both results to the coordinator, starts the skin downloads and
 * reports "passed". Each error branch in the two callbacks reports "failed" or "setup_proxy" to
 * the constructor's listener. settings is written by the first callback and read by the second and
 * by startDownloads, so the downloads must run in that order.
 */
package ipas.profile;

import common.util.DownloadManager;
import common.util.EmailServiceList;
import common.util.FileUtil;
import common.util.ModalDialog;
import common.util.UpdateEvent;
import common.util.UpdateListener;
import common.util.ZipExtractor;

import ipas.core.AppContext;
import ipas.core.EventIds;
import ipas.core.Paths;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class SetupTask {

	private Paths paths;    
	private DownloadManager downloads;  
	private EventIds dialogs;
	
	private ProductCatalog settings = null;
	private EmailServiceList services = null;

	private ActionListener listener;
	
	boolean cacheReady = false;
	boolean skinsReady = false;
	
	/**
	 * Shared by installCache and installSkins.
	 */
	private ZipExtractor zipper = new ZipExtractor();
    private ModalDialog settingsTask;
	private ModalDialog servicesTask;
	private VBookCoordinator loader;
	private AppContext context;
	
	public SetupTask(AppContext context, ActionListener listener) {
		
		this.context = context;
		
		this.paths = context.getPaths();
		this.downloads = context.getCache();
        this.dialogs = context.getDialogs();
        this.listener = listener;
	}

	/**
	 * Builds one task per skin name from the catalog: the first comes from createTask, and each
	 * later one from createNext on the previous task. All tasks are created before any is started,
	 * and each gets its own SkinInstaller; with no skins, nothing is created.
	 */
	private void startDownloads() {

		ModalDialog next = null;
		final String list[] = settings.getSkins();
		
		ModalDialog d[] = new ModalDialog[list.length];
		
		for(int i = 0; i < list.length; i++) {
		
			if(i == 0)
				next = downloads.createTask(true);
			else
				next = next.createNext();
				
			next.setUrl(loader.getPublisherUrls().getSkinUrl(list[i]));
	        next.setModal(false);
			d[i] = next;
		}
		
		for(int i = 0; i < d.length; i++)
			d[i].start(new SkinInstaller());
	}
	
	private class SkinInstaller extends UpdateListener {

		/**
		 * Set when this task reports DOWNLOADED, and left false when it completes without that
		 * status.
		 */
		private boolean forceUnzip = false;
		
		@Override
		public void statusChanged(UpdateEvent event) {

			if(event.hasStatus(UpdateEvent.DOWNLOADED))
				forceUnzip = true;
			
			if(event.hasStatus(UpdateEvent.COMPLETE)) {
				
				if(event.isSuccess()) {
					
					String viewPath = paths.getViewFolder();
					// True when the view folder already exists.
					boolean wait = FileUtil.exists(viewPath);
					
					// unzip a fresh download, or when nothing has been extracted yet
					if(forceUnzip | !wait) {
						try {			
							
							System.out.println("Unzipping downloaded skin: " + event.getFile().getPath());
						
							ZipExtractor zipper = new ZipExtractor();
							// The target folder is created before extracting into it.
							new File(paths.getViewFolder()).mkdirs();
							zipper.extract(event.getFile().getPath(), paths.getViewFolder());
							
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}				
			
			// This runs when the last task reaches COMPLETE.
			if(event.hasStatus(UpdateEvent.COMPLETE) && event.getTask().isLast())
				event.getQueue().release();
		}			
	}
	
	/**
	 * Walks the install folder's cache/ tree recursively; path is relative and ends in a slash.
	 * For example, path "a/" and child "b.zip" copy install cache/a/b.zip to the cache folder's
	 * a/b.zip, extract it into the cache folder root, and record the timestamp under "a/b.zip". A
	 * failure on one entry is printed and the walk continues.
	 */
	private void installCache(String path) {

		final String child[] = FileUtil.listFiles
				(paths.getInstallFolder() + "cache/" + path);
		
		for(int i = 0; i < child.length; i++) {

			try {
				
				final String abspath = paths
						.getInstallFolder() + "cache/" + path + child[i];
				
				if(new File(abspath).isDirectory()) {
					installCache
						(path + child[i] + "/");
				}
				else {

					final String dest = paths.getCacheFolder() + path + child[i];
					// Creates the parent folder of the copy.
					new File(paths.getCacheFolder() + path).mkdirs();
					
					dialogs.showMessage("Configuring Installation", "   Building the cache (" +
							child[i] + ")", null);
					
					FileUtil.copyFile(abspath, dest);
					
					String exArr[] = zipper.extract(dest, paths.getCacheFolder());
					
					// Both the timestamp entry and the registration of the extracted names use the
					// copied file's modification time.
					long time = new File(dest).lastModified();
					downloads.setTimestamp(path + child[i], time);
					downloads.register(exArr, time);		
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies each bundled skin into the download cache's skin folder and extracts the bundled
	 * original into the view folder, recording a timestamp keyed by the source path; a failure on
	 * one skin is printed and the rest still run.
	 */
	private void installSkins() {

		final String viewPath = downloads.getFolder
				(loader.getPublisherUrls().getSkinFolder());
		
		final String dest2 = paths.getViewFolder();

		new File(viewPath).mkdirs();
		new File(dest2).mkdirs();
		
		final String child[] = FileUtil.listFiles(paths.getInstallFolder() + "skins/");
		
		for(int i = 0; i < child.length; i++) {
			
			try
			{			
				dialogs.showMessage("Configuring Installation", "   Installing skin (" +
						child[i] + ")", null);
				
				final String abspath = paths.getInstallFolder() + "skins/" + child[i];
				
				FileUtil.copyFile(abspath, viewPath + child[i]);
				zipper.extract(abspath, dest2);			
				
				downloads.setTimestamp(abspath, new File(abspath).lastModified());
				
			} catch(Exception e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cache is installed before the skins, and only then is the install state marked as
	 * installed.
	 */
	private void installAll() {

		dialogs.showMessage("Configuring Installation", "One moment..."
				+ "   Configuring your new installation.", null);

		installCache("");
		installSkins();
		
		context.getInstallState().markInstalled();
	}
		
	private void setupUi() {
		
		// Both tasks are created here, but servicesTask is only started from settingsCallback.
		settingsTask = downloads.createTask(true);
		servicesTask = downloads.createTask(true);
		
		settingsTask.setModal(true);
		servicesTask.setModal(true);
		
		settingsTask.download(settingsCallback,
				loader.getPublisherUrls().getPublisherSettingsUrl());
		
		context.getDisplay().setTitle
			(loader.getLevelName() + "   " + "(powered by Examplesoft)   " + 
					"v.1.0.7");
	}
	    
    public void start() {

    	// When the coordinator fires this callback, a new install is populated from bundled files
    	// before the settings download begins.
    	loader = new
    			VBookCoordinator(context, new ActionListener() {
    				public void actionPerformed(ActionEvent arg0) {    					

    					if(context.getInstallState().isNewInstall())
    						installAll();
    					
    					setupUi();
    				}});    	    	
    }

    public void close() {
    	dialogs.dismiss();
    }

    /** Reports the result to the listener once the box it is given to has been answered. */
    private ActionListener report(final String result) {
    	return new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			listener.actionPerformed(new ActionEvent(SetupTask.this, 0, result));
    		}
    	};
    }

    private UpdateListener settingsCallback = new UpdateListener() {

		@Override
		public void statusChanged(UpdateEvent event) {
			
			if(!event.hasStatus(UpdateEvent.COMPLETE)) return;
			
			// Failures are reported through errorOccurred.
			if(!event.isSuccess()) return;
			
			settings = new ProductCatalog(event.getFileUrl());
			
			// Chains the second download so that settings is already set when servicesCallback
			// runs.
			servicesTask.download(
					servicesCallback,
					loader.getPublisherUrls().getEmailServicesUrl());
		}

		@Override
		public void progressChanged(UpdateEvent event) {}

		@Override
		public void errorOccurred(UpdateEvent event) {

			if(event.isSuccess()) return;
			
			if(event.getError() == UpdateEvent.PROXY_BLOCKED) {

				// Proxy blocks report "setup_proxy" (once the warning is answered), not "failed".
				dialogs.dismiss();
				dialogs.showWarning(
						  "Unable to start...",
						  "It is necessary for the program to download information from the internet.\n\n" +
						  "   The internet sites could be blocked by a proxy server, and proxy settings\n" +
						  "   need to be entered.\n",
						  report("setup_proxy"));
				return;
				
			} else if(event.getError() == UpdateEvent.NO_CONNECTION) {

				dialogs.showWarning(
						  "Unable to start...",
						  "It is necessary for the program to download information from the internet.\n\n" +
						  "Check your internet connection and try again.",
						  report("failed"));
			} else if(event.getError() == UpdateEvent.NOT_FOUND) {

				dialogs.showWarning(
						  "Unable to start...",
						  "Thie online settings file is missing.\n\n" +
						  "Check your internet connection and try again.",
						  report("failed"));
			} else {

				dialogs.showWarning(
						  "Unable to start...",
						  "There is a problem downloading the online settings file.\n\n" +
						  event.getMessage(),
						  report("failed"));
			}
		}		
    };
    
    private UpdateListener servicesCallback = new UpdateListener() {

		@Override
		public void statusChanged(UpdateEvent event) {

			if(!event.hasStatus(UpdateEvent.COMPLETE)) return;

			// Failures are handled in errorOccurred, as for the settings.
			if(!event.isSuccess()) return;

			File xml = event.getFile();
			services = new EmailServiceList(xml);
			
			// settings is always set here, because this download is only started after
			// settingsCallback assigned it.
			loader.setServices(settings, services);
			
			startDownloads();
    		
    		// "passed" is sent once the skin downloads have started, not when they finish. The
    		// update check is queued after it, so the boxes it shows outlive the step's close().
    		listener.actionPerformed(
    				new ActionEvent(
    						this, 0, "passed"));
    		context.getViewManager().queueAction(e -> loader.getUpdateChecker().checkForUpdatesOnStart());
		}

		@Override
		public void progressChanged(UpdateEvent event) {}

		@Override
		public void errorOccurred(UpdateEvent event) {
			
			if(event.isSuccess()) return;
				
			// Each of the three known codes shows a box whose answer reports "failed"; any other
			// code reports "failed" at once without a box.
			if(event.getError() == UpdateEvent.NO_CONNECTION)
				dialogs.showMessage(
						  "Unable to start...",
						  "To continue, it is necessary for the program to download information from the internet.\n" +
						  "Check your internet connection and try again.",
						  report("failed"));

			else if(event.getError() == UpdateEvent.NOT_FOUND)
					dialogs.showMessage(
							  "Unable to start...",
							  "Thie email services file is missing.\n" +
							  "Check your internet connection and try again.",
							  report("failed"));

			else if(event.getError() == UpdateEvent.FAILED)
					dialogs.showMessage(
							  "Unable to start...",
							  "There is a problem downloading the email services file.\n" +
							  "Check your internet connection and try again.",
							  report("failed"));

			else listener.actionPerformed(
					new ActionEvent(
							this, 0, "failed"));
		}	    	
    };
}
