/*
 * Builds web addresses on a publisher's server: a root URL with user, product, media, skin,
 * download and settings paths under it, plus a product registration request on a separate
 * starting-point URL. The constructor starts RootFinder on a background thread. It reads the
 * starting-point settings from the application's ini, fetches startingPoint.ini from the server
 * (by IP, then by domain), writes the root domain and path it names back to the ini, and sets
 * rootUrl, startingPointUrl and proxyHelpPage from them. It then posts "PublisherRootFound" to the
 * listener on the Swing event thread. The root-based builders depend on that step, since rootUrl
 * is null until it happens.
 */
package ipas.profile;

import common.util.FileUtil;
import common.util.IniFile;

import ipas.core.SettingsManager;

import ipworks.Ipinfo;
import ipworks.IpinfoErrorEvent;
import ipworks.IpinfoEventListener;
import ipworks.IpinfoRequestCompleteEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;

public class PublisherUrls {
	private VBookCoordinator app;
	private SettingsManager settings;
	/**
	 * Segments that getUserRoot and getProductRoot append under the root; both stay null until
	 * their setters run.
	 */
	private String productPath = null;
	private String userPath = null;
	private String rootUrl = null;
	/**
	 * Receives the single "PublisherRootFound" action once RootFinder has filled in the fields
	 * below.
	 */
	private ActionListener rootListener;
	/**
	 * Built from the stored starting-point IP, not the root domain; only getRegisterProductUrl
	 * uses it.
	 */
	private String startingPointUrl = null;
	private String welcomePage;
	private String proxyHelpPage;

	public PublisherUrls(VBookCoordinator controller, ActionListener listener) {
		this.app = controller;
		this.settings = controller.getSettings().getSettings();
		this.rootListener = listener;
		new RootFinder(controller.getSettings().getSettings().getIni());
	}

	public String getStartingPointUrl() {
		return startingPointUrl;
	}

	public String getRootUrl() {
		return rootUrl;
	}

	/**
	 * Comes from the coordinator, not from rootUrl, and feeds only getPublisherRootUrl.
	 */
	public String getAppRoot() {
		return app.getRootPrefix();
	}

	public void setProductPath(String path) {
		this.productPath = path;
	}

	public String getProductPath() {
		return productPath;
	}

	public boolean hasProductPath() {
		if (productPath != null) {
			return true;
		}
		return false;
	}

	public void setUserPath(String path) {
		this.userPath = path;
	}

	/**
	 * Returns the same field as getRootUrl; every web path builder below starts from this.
	 */
	public String getRootPrefix() {
		return rootUrl;
	}

	public String getUserRoot() {
		return getRootPrefix() + userPath + '/';
	}

	public String getProductRoot() {
		return getUserRoot() + productPath + '/';
	}

	public String getAudioUrl() {
		return getProductRoot() + "audio/";
	}

	public String getImagesUrl() {
		return getProductRoot() + "images/";
	}

	public String getVideoUrl() {
		return getProductRoot() + "video/";
	}

	public String getWelcomeUrl() {
		// welcomePage is read during construction, but the prefix is only set later by the thread.
		return getRootPrefix() + welcomePage;
	}

	public String getIntroUrl() {
		return getProductRoot() + "/intro.htm";
	}

	public String getExpiredUrl() {
		return getProductRoot() + "/expired.htm";
	}

	public String getAlmostExpiredUrl() {
		return getProductRoot() + "/almost_expired.htm";
	}

	public String getPublisherRootUrl() {
		// Built from the settings' publisher root and the coordinator prefix through
		// FileUtil.resolvePath; getUserDataUrl and getMediaDownloadsUrl extend it.
		return FileUtil.resolvePath(settings.getPublisherRoot() + getAppRoot(), true);
	}

	public String getUserDataUrl() {
		UserProfile user = app.getCurrentUser();
		UserProfile.Product product = app.getBookSelection();
		// Needs a current user and a book selection; the folder is named by full name, then
		// product serial.
		return getPublisherRootUrl() + user.getFullName() + "/" + product.getSerial() + "/";
	}

	public String getMediaDownloadsUrl() {
		return getPublisherRootUrl() + "Media Downloads/";
	}

	public URL getEmailServicesUrl() {
		// This getter and the other URL getters return null instead of throwing on a malformed
		// string. Before the root is found, the string starts with "null" and has no protocol, so
		// the result is null.
		try {
			return new URL(getRootPrefix() + "email.services.ini");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public URL getMediaListUrl() {
		try {
			return new URL(getProductRoot() + "media.list.ini");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public URL getUserMediaListUrl() {
		try {
			return new URL(getUserRoot() + "media.list.ini");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public URL getProductInfoUrl() {
		try {
			return new URL(getProductRoot() + "product.info.ini");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public URL getPublisherSettingsUrl() {
		try {
			return new URL(getRootPrefix() + "publisher.settings.ini");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public URL getDownloadUrl(String fileName) {
		try {
			return new URL(getDownloadsRoot() + fileName);
		} catch (MalformedURLException e) {
		}
		return null;
	}

	public String getDownloadsRoot() {
		return this.getRootPrefix() + "downloads/";
	}

	public URL getIsbnSampleUrl() {
		try {
			return new URL(getRootPrefix() + "images/ISBNSample.png");
		} catch (MalformedURLException e) {
		}
		return null;
	}

	/** The publisher's folder of skins (zip files). */
	public String getSkinFolder() {
		return getRootPrefix() + "skins/";
	}

	public URL getSkinUrl(String name) {
		try {
			return new URL(getSkinFolder() + name);
		} catch (MalformedURLException e) {
		}
		return null;
	}

	/** An address given in the catalog: absolute as it is, else relative to the publisher root. */
	public String resolveUrl(String path) {
		// Anything holding "://" is taken as absolute. Otherwise leading slashes are stripped, so
		// "//media/a.mp3" becomes root prefix + "media/a.mp3".
		if (path.indexOf("://") >= 0) {
			return path;
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return getRootPrefix() + path;
	}

	public String getProxyHelpPage() {
		return this.proxyHelpPage;
	}

	public URL getLicensedDownloadUrl() {
		try {
			return new URL(getDownloadsRoot() + app.getDownloadFileName(true));
		} catch (MalformedURLException e) {

		}
		return null;
	}

	public URL getRegisterProductUrl(String userName, String serial, String title, String email, String teacherEmail,
			String sponFirst, String sponLast) {
		URL retVal = null;
		try {
			// Values are concatenated unescaped, and the whole string then goes through
			// FileUtil.encodeUrl. The base is startingPointUrl, so this needs RootFinder to have
			// finished.
			String url = FileUtil.encodeUrl(getStartingPointUrl() + "registerProduct.php"
					+ "?user_license_code=" + userName
					+ "&prod_code=" + serial
					+ "&prod_title=" + title
					+ "&student_email=" + email
					+ "&teacher_email=" + teacherEmail
					+ "&login_first_name=" + sponFirst
					+ "&login_last_name=" + sponLast);

			retVal = new URL(url);
		} catch (MalformedURLException e) {
		}
		return retVal;
	}

	/**
	 * Created once by the constructor. The constructor reads the welcome page synchronously; run,
	 * on a thread named PublisherRootFinder, sets the outer class's other fields.
	 */
	private class RootFinder implements Runnable {
		private Thread thread = null;
		private IniFile vbookConfig;
		private Ipinfo ipLookup = new Ipinfo();

		public RootFinder(IniFile iniFile) {
			this.vbookConfig = iniFile;
			// Falls back to "welcome.htm" when the ini has no PublisherWelcomePage.
			welcomePage = iniFile.getString("VBook", "PublisherWelcomePage", "welcome.htm");
			System.out.println("publisher welcome page:" + welcomePage);

			thread = new Thread(this);
			thread.setName("PublisherRootFinder");
			thread.start();
		}

		public void run() {

			try {
				// The listener is attached before setHostName is called further down, so the
				// completed lookup reaches onIpLookupComplete; if attaching fails, the stored IP
				// just isn't refreshed.
				ipLookup.addIpinfoEventListener(new IpinfoEventListener() {

					@Override
					public void error(IpinfoErrorEvent event) {
						System.out.println("ipInfo error:" + event);
					}

					@Override
					public void requestComplete(IpinfoRequestCompleteEvent event) {
						onIpLookupComplete(event);
					}
				});
			} catch (TooManyListenersException e) {
			}

			// load up the connection values
			String staticIp = vbookConfig.getString("VBook", "PublisherStartingPointIP", null);
			String domain = vbookConfig.getString("VBook", "PublisherStartingPointDomain", null);
			String path = vbookConfig.getString("VBook", "PublisherStartingPointPath", null);
			try {
				// Two addresses for the same file: the stored IP is tried first, the domain is the
				// fallback.
				URL startUrl = new URL("http://" + staticIp + '/' + path + "startingPoint.ini");
				URL domainUrl = new URL("http://" + domain + '/' + path + "startingPoint.ini");

				System.out.println("Starting point: " + domainUrl + "   (" + startUrl + ")");

				// get the paths from the server
				IniFile ini = new IniFile(startUrl);
				if (!ini.isLoaded()) {
					// When the IP fetch fails, the domain is loaded and a host lookup for it is
					// started; a successful lookup replaces the stored IP for later runs.
					ini.load(domainUrl);
					ipLookup.setHostName(domain);
				}

				if (ini.isLoaded()) {
					// Notify that the test server is used
					if (app.getSettings().getSettings().isTestEnabled("UseServerTestLocation")) {
						app.getSettings().getDialogs().showOptions(
								"Rerouting to test site...",
								"Notice!!!\n\n"
										+ "The data collected online is currently downloading from the test site.\n\n"
										+ "Test Server\n"
										+ "    Host: " + ini.getString("Paths", "DeveloperStartingPointDomain", "") + "\n"
										+ "    Path: " + ini.getString("Paths", "DeveloperStartingPointPath", ""), "OK", null, null,
								null);

						vbookConfig.setString("VBook", "PublisherRootDomain", ini.getString("Paths", "DeveloperStartingPointDomain", ""));
						vbookConfig.setString("VBook", "PublisherRootPath", ini.getString("Paths", "DeveloperStartingPointPath", ""));
					} else {
						// Apply default server settings
						vbookConfig.setString("VBook", "PublisherRootDomain", ini.getString("Paths", "PublisherRootDomain", ""));
						vbookConfig.setString("VBook", "PublisherRootPath", ini.getString("Paths", "PublisherRootPath", ""));
					}
					// Saved, so the chosen root survives into later runs even when the server
					// can't be reached then.
					vbookConfig.save();
					System.out.println("Updated routing info.");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reads the ini after the updates above, so these values reflect this run's server
			// answer when one arrived.
			startingPointUrl = "http://" + vbookConfig.getString("VBook", "PublisherStartingPointIP", null) + '/'
					+ vbookConfig.getString("VBook", "PublisherStartingPointPath", null);

			rootUrl = "http://" + vbookConfig.getString("VBook", "PublisherRootDomain", "") + '/'
					+ vbookConfig.getString("VBook", "PublisherRootPath", "");

			proxyHelpPage = vbookConfig.getString("VBook", "PublisherProxyHelpPage", "");

			System.out.println("Rerouting to: " + rootUrl);

			// synch up local media folder
			app.getSettings().getCache().setRootPath(vbookConfig.getString("VBook", "PublisherRootPath", ""));
			// Queued only after every field has been assigned, so the listener sees complete
			// values on the Swing thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						rootListener.actionPerformed(new ActionEvent(this, 0, "PublisherRootFound"));
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			});
		}

		private void onIpLookupComplete(IpinfoRequestCompleteEvent event) {
			// Any non-zero status, or a null or empty address, leaves the stored IP as it was.
			if (event.statusCode != 0) {
				return;
			}

			String newIp = ipLookup.getHostAddress();
			if (newIp == null) {
				return;
			}

			if (newIp.length() == 0) {
				return;
			}

			vbookConfig.setString("VBook", "PublisherStartingPointIP", newIp);
			vbookConfig.save();
		}
	}
}
