package ipas.profile;

import common.util.FileUtil;
import common.util.ModalDialog;
import common.util.UpdateEvent;
import common.util.UpdateListener;

import common.desktop.DesktopOpener;

import ipas.core.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * This class is used to check for updates and to download and
 * open the installer.
 */
public class UpdateChecker
	{
	/**
	 * The application settings.
	 */
	private AppContext app;
	/**
	 * Used in dialogs.
	 */
	private VBookCoordinator product;
	/**
	 * Default number of days between update reminders.
	 */
	private static int reminderDays = 3;
	
	/**
	 * Very simple ctor.
	 * 
	 * @param product
	 */
	public UpdateChecker(VBookCoordinator product)
		{
		this.product = product;
		this.app = product.getSettings();
		}
	/**
	 * Used to show the update dialog.
	 * 
	 * @param silentIfUpToDate
	 */
	public void showUpdateDialog(boolean silentIfUpToDate)
		{
		// Find the latest for this product.
		
		ProductCatalog.UpdateEntry ue = product.findSelectedStudio();
		
		if (ue != null)
			{
			app.getDialogs() .showOptions(
				product.getLevelName() + " Update found...",
				"There is a FREE update currently available online for this program!!!\n\n" 
				+ "Do you want to download the update now, or wait "
				+ reminderDays + " days to be asked again?",
				"  Update Now  ",
				"  Update Later  ",
				null, new InstallNowListener(ue));
			}
		else
			{
			if (silentIfUpToDate == false)
				{
				app.getDialogs() .showMessage(
					"No Update Found...",
					"This version of \"" 
					+ product.getLevelName() + "\" is the current version.",
					null);
				}
			}
		}
	/**
	 * Checks for updates on start, if that is enabled.
	 *
	 */
	public void checkForUpdatesOnStart()
		{
		if (app.getSettings().isUpdateDue())
			{
			app.getSettings().resetUpdateSchedule();
			showUpdateDialog(true);
			}
		}
	/**
	 * Handles the answer to the update dialog: downloads the update
	 * or sets the reminder.
	 *
	 */
	private class InstallNowListener implements ActionListener
		{
		/**
		 * The update to download.
		 */
		private ProductCatalog.UpdateEntry update;
		/**
		 * Takes the update to download.
		 *
		 */
		public InstallNowListener(ProductCatalog.UpdateEntry update)
			{
			this.update = update;
			}
		/**
		 * Reacts to the chosen button.
		 */
		public void actionPerformed(ActionEvent e)
			{
			if (e.getID() == app.getDialogs() .DECLINED)
				{
				app.getSettings() .scheduleUpdateCheck(reminderDays * 24);
				}
			else if (e.getID() == app.getDialogs() .ACCEPTED)
				{
				ModalDialog md = app.getCache() .createTask(true);
				String urlString = product.getPublisherUrls() .resolveUrl(
					update.getDecodedPath());
				md.setUrl(urlString);
				md.setModal(true);
				md.start(downloadListener);
				}
			}
		}
	/**
	 * Copies the downloaded installer to the installer folder,
	 * opens that folder and then exits the application.
	 *
	 */
	private class OpenInstallerListener implements ActionListener
		{
		/**
		 * The downloaded installer.
		 */
		private URL installerUrl;
		
		/**
		 * Just takes the URL as an input.
		 * @param installerUrl
		 */
		public OpenInstallerListener(URL installerUrl)
			{
			this.installerUrl = installerUrl;
			}
		/**
		 * Copies the installer and opens its folder.
		 */
		public void actionPerformed(ActionEvent e)
			{
			if (e.getID() == app.getDialogs() .ACCEPTED)
				{
				String installerFileName = installerUrl.getPath();
				String onlyFileName = FileUtil.getFileName(installerFileName);
				
				String installerDiskDir = app.getPaths() .getDataPath()
					+ "Installers/";
				new File(installerDiskDir) .mkdirs();
				
				try
					{
					FileUtil.copyFile(
						installerFileName,
						installerDiskDir + onlyFileName);
					}
				catch (Exception sucks)
					{
					sucks .printStackTrace();	
					app.getDialogs() .showMessage(
						product.getLevelName() + " Update",
						"There is a problem preparing the installer.\n\n" + sucks.getMessage(),
						null);
					return;
					}
				
				try
					{
					URI installerFile = DesktopOpener.toUri(
						installerDiskDir,
						"");
					
					DesktopOpener openIt = new DesktopOpener(app.getMainWindow() .getFrame());
					openIt.open(installerFile);
					}
				catch (Exception sucks)
					{
					sucks .printStackTrace();	
					}
				
					// Now we close the application.  After this, the folder will open
					// and the user can take over.
				
				app.getDialogs()
					.showTimedMessage(product.getLevelName() + " Update",
					"Please wait while the installer folder opens.  "
					+ "\n\nAfter the installer folder is opened, "
					+ "double-click on the installer named:" 
					+ "\n\n           " + FileUtil.getFileName(installerUrl.getFile()),
					10000,
					new ExitListener());
				}
			}
		}
	/**
	 * Simple little exit
	 *
	 */
	private class ExitListener implements ActionListener
		{
		/**
		 * Exits the application.
		 */
		public void actionPerformed(ActionEvent e)
			{
			System.exit(0);
			}
	}

	/**
	 * Reports the progress of the update download.
	 */
	private UpdateListener downloadListener = new UpdateListener()
		{
		@Override
		public void statusChanged(UpdateEvent evt)
			{
			if (evt.hasStatus(UpdateEvent.DOWNLOADING) == true)
				{
				app.getDialogs() .showMessage(
					product.getLevelName()
						+ " Update",
					"Your update is currently downloading.  When it is ready to install, you will be notified.\n\n", 
					null);
				}
			if (evt.hasStatus(UpdateEvent.COMPLETE) == false)
				{
				return;
				}
			
			if (evt.isSuccess() == false) return;
			
			app.getDialogs() .showConfirm(
				product.getLevelName()
					+ " Update",
				"Your update has been downloaded and is ready to install.\n\n"
				+ "Do you want to exit the program and install the update now?\n\n"
				+ "If you want to install the update later, go to Settings and select \"Check for Available Updates\".",
				new OpenInstallerListener(evt.getFileUrl()));
			}

		@Override
		public void progressChanged(UpdateEvent evt)
			{
			return;
			}

		@Override
		public void errorOccurred(UpdateEvent evt)
			{
			if (evt.isSuccess() == true) return;
			if (evt.getError() == UpdateEvent.NO_CONNECTION)
				{
				app.getDialogs() .showMessage(
					"Unable to find server...",
					"It will be necessary to connect to the internet to download the update."
					+ "Check your internet connection and try again.\n\n\n\n\n",
					null);
				}
			else
				{
				app.getDialogs() .showMessage(
					"Update download error...",
					"There is a problem downloading this update.\n\n" + evt.getMessage(),
					null);
				}
			return;
			}
		};
	}
