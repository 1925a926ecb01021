/*
 * Holds the state of the book viewer for one run: user level, current user, selected book,
 * download URL, product catalog and email services. The constructor registers itself in the app
 * context and creates PublisherUrls, whose callback runs initialize. initialize reads the level
 * settings, checks the tag files and builds the catalog, store, media list panels and update
 * checker. It then starts ConfigLoader and listens for page loads to mark available items. Finally
 * it tells the caller's listener on the event thread. setServices must supply the catalog and
 * email services before users are set. setUser should come before setProduct, the message builders
 * and markAvailableItems, which all read the current user.
 */
package ipas.profile;

import common.util.AccessInfo;
import common.util.DefaultEncoder;
import common.util.DownloadAccess;
import common.util.EmailServiceList;
import common.util.EmailServiceSettings;
import common.util.FileUtil;
import common.util.IniFile;
import common.util.MailMessage;
import common.util.PlatformInfo;
import common.util.UpdateInfo;
import lib.remote.config.ConfigWatcher;
import lib.remote.config.FtpAccount;

import ipas.core.AppContext;
import ipas.core.PageChangeEvent;
import ipas.core.PageEvent;
import ipas.core.PageListener;
import ipas.page.PageItem;
import ipas.page.PageView;
import ipas.profile.catalog.CatalogPanel;
import ipas.profile.media.MediaListPanel;
import ipas.ui.panel.WizardContext;
import ipas.profile.store.StorePanel;
import ipas.profile.viewer.iViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class VBookCoordinator {
    public static final String version = "v.1.0.7";

    /**
     * Both maximums are 7; findSelectedStudio compares a studio update's size against
     * LEVEL_PROGRAMMER_MAX.
     */
    public static final int LEVEL_PROGRAMMER_MAX = 7;
    public static final int LEVEL_WEB_MAX = 7;

    /**
     * Levels are ordered integers, so atLeastLevel(LEVEL_PROGRAMMER) holds for programmers and
     * teachers, and isLevel checks an exact match.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_WEB_DESIGNER = 1;
    public static final int LEVEL_PROGRAMMER = 2;
    public static final int LEVEL_TEACHER = 3;
    private int userLevel = LEVEL_NONE;

    /**
     * Pages whose required version exceeds this are hidden by isVisibleFor; it defaults to 1 until
     * initialize reads the settings.
     */
    private int bookViewerVersion = 1;

    private AppContext settings;
    private PublisherUrls publisherUrls;
    private ProductCatalog productCatalog = null;
    private EmailServiceList emailServices = null;

    private UserProfiles profiles;
    private UserProfile currentUser = null;

    private UserProfile.Product bookSelection;
    private URL downloadUrl = null;

    private CatalogPanel catalog;
    private StorePanel storePanel;
    private UpdateChecker updateChecker;

    private DownloadAccess downloadAccess = null;

    private MediaListPanel mediaList;

    private PageView selectedPage = null;

    private ActionListener coordinatorListener = null;

    public VBookCoordinator(AppContext settings, ActionListener coordinatorListener) {
        this.settings = settings;
        this.coordinatorListener = coordinatorListener;

        // Registering here lets other objects reach this coordinator through the app context,
        // including ConfigLoader.loadProducts and ContinuePanel, before initialize has run.
        settings.setVBookCoordinator(this);

        // initialize() runs when the URL controller calls back
        publisherUrls = new PublisherUrls(this, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                initialize();
            }
        });
    }

    private void initialize() {
        // The level from the settings is only a starting value; checkTagLevel may then raise it
        // from a tag file.
        this.userLevel = this.settings.getSettings().getIni().getInt("VBook", "UserLevel", LEVEL_NONE);
        this.checkTagLevel();

        this.bookViewerVersion = this.settings.getSettings().getIni().getInt("VBook", "BookViewerVersion", 1);

        this.profiles = new UserProfiles(publisherUrls.getPublisherRootUrl());

        this.catalog = new CatalogPanel(this);
        this.storePanel = new StorePanel(this);
        this.mediaList = new MediaListPanel(this);
        this.updateChecker = new UpdateChecker(this);

        // In developer mode the unencrypted default settings files, when present, are rewritten as
        // encrypted ini files before the config is loaded.
        if (ipas.AppConstants.DEVELOPER_MODE) {
            this.createDefaultSettings();
        }

        // reloads product availability and FTP settings from the config
        new ConfigLoader();

        this.settings.getMainWindow().addPageListener(new PageListener() {
            @Override
            public void pageLoaded(PageChangeEvent e) {
                // The loaded page is kept so that a later refresh can re-mark its items; a
                // page-less event clears it and later refreshes do nothing.
                if (e.hasPage()) {
                    selectedPage = e.getPage();
                    markAvailableItems(selectedPage);
                } else {
                    selectedPage = null;
                }
            }

            @Override
            public void pageRefreshed(PageChangeEvent e) {
                if (selectedPage != null) {
                    markAvailableItems(selectedPage);
                }
            }
        }, "PubCoordinator");

        // notify the listener later on the event thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    coordinatorListener.actionPerformed(new ActionEvent(this, 0, "VBookCoordinator Initialized"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.settings.getStatusBar().setLevelText(this.getLevelName());
    }

    /**
     * Reads a value and writes the same value back through setString, after the caller has marked
     * the section as encrypted; absent keys are skipped so no empty entry is created.
     */
    private void copyDefaultSetting(IniFile config, String section, String key) {
        String value = config.getString(section, key, null);

        if (value != null) {
            config.setString(section, key, value);
        }
    }

    private void createDefaultSettings() {
        String defFileName = "settings.acme.student.unencrypted.txt";
        IniFile config = null;

        if (FileUtil.exists(defFileName)) {
            config = new IniFile(defFileName);

            // The licence key is computed from the loaded config and stored before the sections
            // are flagged for encryption.
            config.setString("Licensing", "Key", this.settings.getLicensing().computeKey(config));
            config.setEncrypted("Licensing", true);
            config.setEncrypted("Version", true);
            config.setEncrypted("PlugIns", true);
            config.setEncrypted("FTP", true);
            config.setEncrypted("MasterSwitches", true);
            config.setEncrypted("VBOOK", true);

            copyDefaultSetting(config, "FTP", "MastUsr");
            copyDefaultSetting(config, "FTP", "MastPwd");

            try {
                config.saveAs("settings.acme.student.ini");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // make the same settings, but make the file for the teacher mode
        defFileName = "settings.acme.teacher.unencrypted.txt";
        if (FileUtil.exists(defFileName)) {
            config = new IniFile(defFileName);

            config.setString("Licensing", "Key", this.settings.getLicensing().computeKey(config));
            config.setEncrypted("Licensing", true);
            config.setEncrypted("Version", true);
            config.setEncrypted("PlugIns", true);
            config.setEncrypted("FTP", true);
            config.setEncrypted("MasterSwitches", true);
            config.setEncrypted("VBOOK", true);

            copyDefaultSetting(config, "FTP", "MastUsr");
            copyDefaultSetting(config, "FTP", "MastPwd");

            try {
                config.saveAs("settings.acme.teacher.ini");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // master info file
        String catFile = "ACMEMasterInfo.txt";
        if (FileUtil.exists(catFile)) {
            config = new IniFile(catFile);

            config.setEncrypted("System", true);
            config.setEncrypted("Text", true);
            config.setEncrypted("FTP", true);

            // Unlike the student and teacher files, this file is given a DefaultEncoder before its
            // FTP values are rewritten.
            config.setEncoder(new DefaultEncoder());
            
            copyDefaultSetting(config, "FTP", "Usr");
            copyDefaultSetting(config, "FTP", "Pwd");

            try {
                config.saveAs("ACMEMasterInfo.ini");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The programmer tag wins whenever its file exists: the method returns after it even if its
     * key does not match, so the web designer tag is then never read.
     */
    private void checkTagLevel() {
        String file = "programmerLevel.tag";

        if (FileUtil.exists(file)) {
            IniFile tag = new IniFile(file);
            String key = tag.getString("Tag", "Key", "");

            if (key.equalsIgnoreCase("Real Tag")) {
                this.userLevel = LEVEL_PROGRAMMER;
            }
            return;
        }

        file = "webDesignerLevel.tag";

        if (FileUtil.exists(file)) {
            IniFile tag = new IniFile(file);

            // Key1 is compared with System.currentTimeMillis as an expiry time, and Key2 must
            // equal three times Key1. For example, Key1 1000 and Key2 3000 pass the match check,
            // and Key2 3001 is ignored silently.
            long timeLimit = tag.getLong("Tag", "Key1", 0);
            long tracker = tag.getLong("Tag", "Key2", 0);

            // keys don't match, ignore the tag
            if (3 * timeLimit != tracker) {
                return;
            }

            // if current time more than limit from tag, not good
            if (System.currentTimeMillis() > timeLimit) {
                this.settings.getDialogs().showWarning("Web Designer Key", "Your WEB Designer Access key has expired.  Contact Globex for a new one.", null);
                return;
            }

            this.userLevel = LEVEL_WEB_DESIGNER;
            return;
        }
    }

    public void setServices(ProductCatalog productCatalog, EmailServiceList emailServices) {
        this.productCatalog = productCatalog;
        this.emailServices = emailServices;
    }

    /**
     * Expects a current user to have been set through setUser. Product and media items whose cache
     * entry name the user's store entries accept are marked available; others are left as they
     * were, never reset to unavailable.
     */
    private void markAvailableItems(PageView page) {
        PageItem[] items = page.getItems();
        for (int lp = 0; lp < items.length; lp++) {
            PageItem item = items[lp];
            String itemName = this.settings.getCache().getEntryName(item.getTarget());

            if ((item.getType() == PageItem.TYPE_PRODUCT) &&
                    this.currentUser.checkStoreEntry(itemName)) {
                item.setAvailable(true);
            }

            if ((item.getType() == PageItem.TYPE_MEDIA) &&
                    this.currentUser.checkStoreEntry(itemName)) {
                item.setAvailable(true);
            }
        }
    }

    /**
     * Checks the current user's email service against the available
     * services, then updates or clears it.
     */
    private void checkEmailService() {
        if (this.currentUser.isEmailServiceDisabled()) {
            return;
        }

        EmailServiceSettings userService = this.currentUser.getEmailService();

        if (userService.isEmpty()) {
            return;
        }

        // The service is looked up by the user's saved name; null means the current list no longer
        // offers it.
        EmailServiceSettings service = this.emailServices.findService(userService.getName());

        if (service == null) {
            JOptionPane.showMessageDialog(this.settings.getMainWindow().getFrame(),
                    "The email service [" +
                    userService.getName() + "] is no longer available for use.\n" +
                    "Please go to Setup to select another service for emailing.");

            // force them to pick another by wiping out the one they have
            this.currentUser.setEmailService(new EmailServiceSettings());

            return;
        }

        if (!service.sameAs(userService)) {
            // The listed settings are copied into the user's own object and saved, so the user's
            // saved settings follow the list.
            service.copyTo(userService);

            this.currentUser.saveProfile(true);

            // notify user
            this.settings.getDialogs().showMessage("Automatic Update", "Your email service settings for [" +
                    userService.getName() + "] have been updated.", null);
        }
    }

    /**
     * Sends the password email to the user's own address; only the body has tokens replaced, and
     * the subject is used as the catalog gives it.
     */
    public MailMessage buildMessage() {
        MailMessage message = new MailMessage();

        message.setFrom(this.currentUser.getUserEmail());
        message.setTo(this.currentUser.getUserEmail());
        message.setSubject(this.productCatalog.getPasswordEmailSubject());
        message.setBody(this.replaceTokens(this.productCatalog.getPasswordEmailContent()));

        return message;
    }

    private String replaceTokens(String text) {
        if (text == null) return "";
        // Both <wholeName> and <signInName> become the full name; a null template becomes an empty
        // string, not a NullPointerException.
        return text.replace("<firstName>", this.currentUser.getFirstName()).
                replace("<lastName>", this.currentUser.getLastName()).
                replace("<wholeName>", this.currentUser.getFullName()).
                replace("<signInName>", this.currentUser.getFullName()).
                replace("<password>", this.currentUser.getPassword());
    }

    public void fillMessage(MailMessage message) {
        message.setFrom(this.currentUser.getUserEmail());
        // From the user to the teacher's address, with tokens replaced in both subject and body.
        message.setTo(this.currentUser.getTeacherEmail());
        message.setSubject(this.replaceTokens(this.productCatalog.getTeacherEmailSubject()));
        message.setBody(this.replaceTokens(this.productCatalog.getTeacherEmailContent()));
    }

    public WizardContext createNavigation() {
        return new WizardContext(this);
    }

    public SignInPanel getListPanel() {
        return new SignInPanel(this);
    }

    public BookPickerPanel getBookPicker() {
        return new BookPickerPanel(this);
    }

    public ContinuePanel getContinuePanel() {
        return new ContinuePanel(this);
    }

    /**
     * A new viewer of the selected book.
     */
    public iViewer createViewer() {
        return new iViewer(this);
    }

    public AppContext getSettings() {
        return this.settings;
    }

    /**
     * The publisher's folder below the local publisher root: [VBook]PublisherRootPath.
     */
    public String getRootPrefix() {
        return this.settings.getSettings().getIni().getString("VBook", "PublisherRootPath", "");
    }

    /**
     * The file name, in the publisher's downloads folder, of the installer of this program for
     * the user's level; encoded for use in a URL when asked.
     */
    public String getDownloadFileName(boolean encoded) {
        // The installer depends on level: level none looks up "Practice Studio" and every other
        // level "Teacher Studio". A missing catalog or update gives an empty string.
        ProductCatalog.UpdateEntry update = this.productCatalog == null ? null
                : this.productCatalog.findUpdate(this.isLevel(LEVEL_NONE) ? "Practice Studio" : "Teacher Studio");

        if (update == null) {
            return "";
        }

        String name = FileUtil.getFileName(update.getDecodedPath());
        // Only the last path part is returned; encoding is for placing the name inside a URL.
        return encoded ? FileUtil.encodeUrl(name) : name;
    }

    public CatalogPanel getCatalog() {
        return this.catalog;
    }

    public PublisherUrls getPublisherUrls() {
        return this.publisherUrls;
    }

    public EmailServiceList getCurrentEmailServices() {
        return this.emailServices;
    }

    public UserProfiles getProfiles() {
        return this.profiles;
    }

    public UserProfile getCurrentUser() {
        return this.currentUser;
    }

    public void setUser(UserProfile selection) {
        this.currentUser = selection;

        // The profile is added to the profile list and its email service is checked before
        // DownloadAccess is built, so the access object gets the updated or cleared service.
        this.profiles.addProfile(this.currentUser);

        this.checkEmailService();

        this.downloadAccess = new DownloadAccess(this.currentUser.getEmailService(),
                selection.getUserEmail(), selection.getUserEmailPassword());
    }

    public void setProduct(UserProfile.Product selection) {
        // Reference comparison: picking the same Product object keeps any download URL, while any
        // other object, even an equal one, clears it.
        if (this.bookSelection != selection) {
            this.clearDownloadUrl();
        }

        this.bookSelection = selection;
        // The publisher URL paths follow the selected book, serial for the product path and
        // version for the user path; a current user is required because the recent product is
        // saved to it.
        this.publisherUrls.setProductPath(this.bookSelection.serial);
        this.publisherUrls.setUserPath(this.bookSelection.version);

        this.currentUser.setRecentProduct(this.bookSelection.productKey);
        this.currentUser.saveProfile(true);
    }

    public UserProfile.Product getBookSelection() {
        return bookSelection;
    }

    public boolean hasBookSelection() {
        if (this.bookSelection != null) {
            return true;
        }

        return false;
    }

    public ProductCatalog.ProductEntry[] getChapters() {
        // Chapters are the catalog products whose name matches the selected book's version.
        return productCatalog.getProductsByName(bookSelection.version);
    }

    public void clearDownloadUrl() {
        this.downloadUrl = null;
    }

    public void setDownloadUrl(URL url) {
        this.downloadUrl = url;
    }

    public URL getDownloadUrl() {
        return this.downloadUrl;
    }

    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    public void applyEvent(PageEvent ev) {
        this.catalog.applyDisplay(ev);
        this.storePanel.applyDisplay(ev);
        this.mediaList.applyDisplay(ev);
    }

    public StorePanel getStorePanel() {
        return this.storePanel;
    }

    public MediaListPanel getMediaList() {
        return this.mediaList;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public AccessInfo getAccessFor(UpdateInfo updateInfo) {
        // Null until setUser has created the download access object.
        return this.downloadAccess == null ? null : this.downloadAccess.getAccess(updateInfo);
    }

    /**
     * true if exactly at the given numeric level
     */
    public boolean isLevel(int level) {
        if (this.userLevel == level) {
            return true;
        }

        return false;
    }

    public int getLevel() {
        return this.userLevel;
    }

    public boolean atLeastLevel(int level) {
        if (this.userLevel >= level) {
            return true;
        }

        return false;
    }

    public String getLevelName() {
        // The names are indexed by the numeric level, so with names "None, Web, Programmer,
        // Teacher" level 2 gives "Programmer".
        String[] names = this.settings.getSettings().getIni().getStrings("VBook", "LevelNames");

        if (names.length == 0) {
            return "Undefined in settings";
        }

        return names[this.userLevel];
    }

    public String getMwtDownloadUrl(boolean asUrl) {
        String url = null;

        // platform specific download location
        if (PlatformInfo.isMac()) {
            // Mac systems read MWTDownloadMac and all others MWTDownloadWin; a missing key leaves
            // null for the caller or for FileUtil.toUrl.
            url = this.settings.getSettings().getIni().getString("VBook", "MWTDownloadMac", null);
        } else {
            url = this.settings.getSettings().getIni().getString("VBook", "MWTDownloadWin", null);
        }

        if (asUrl) {
            return FileUtil.toUrl(url);
        }

        return url;
    }

    public void saveRecentUser(UserProfile user) {
        this.settings.getSettings().getIni().setString("VBook", "RecentUserFirst", user.getFirstName());
        this.settings.getSettings().getIni().setString("VBook", "RecentUserLast", user.getLastName());
        this.settings.getSettings().saveSettings();
    }

    /**
     * Returns the studio update for the user's level ("Practice Studio" at
     * level none, else "Teacher Studio") if its value is above 7.
     */
    public ProductCatalog.UpdateEntry findSelectedStudio() {
        ProductCatalog.UpdateEntry ued = null;
        int level = 0;

        if (this.isLevel(LEVEL_NONE)) {
            ued = this.productCatalog.findUpdate("Practice Studio");
            level = LEVEL_PROGRAMMER_MAX;
        } else {
            ued = this.productCatalog.findUpdate("Teacher Studio");
            level = LEVEL_PROGRAMMER_MAX;
        }

        if (ued == null) {
            return null;
        }

        if (ued.getSize() > level) {
            return ued;
        } else {
            return null;
        }
    }

    public boolean isVisibleFor(PageView entry) {
        if (entry.getRequiredVersion() <= this.bookViewerVersion) {
            return true;
        }

        return false;
    }

    /**
     * Reloads system state, product availability and FTP settings from the
     * config.
     */
    public class ConfigLoader extends ConfigWatcher {
        /**
         * Watches the main settings ini; the enclosing coordinator supplies it, so this loader can
         * only be created from a coordinator.
         */
        public ConfigLoader() {
            super(VBookCoordinator.this.settings.getSettings().getIni());
        }

        @Override
        public void applyConfig(IniFile config) {
            // The enabled check comes first, so a disabled system shows its warning before
            // products and FTP settings are loaded.
            this.checkSystemEnabled(config);
            this.loadProducts(config);
            this.configureFtp(config);
        }

        private void checkSystemEnabled(IniFile config) {
            // A missing System/Enabled key counts as enabled; only an explicit false shows the
            // warning, whose callback ends the process.
            boolean available = config.getBoolean("System", "Enabled", true);

            if (available) {
                return;
            }

            // quit app, if application is not enabled
            VBookCoordinator.this.settings.getDialogs().showWarning("System Offline...", config.getString("Text", "SystemDisabledNote", ""), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });
        }

        private void configureFtp(IniFile config) {
            // The account wraps the local settings ini, while the user and password come from the
            // watched config, with null when a key is absent.
            FtpAccount ftp = new FtpAccount(VBookCoordinator.this.getSettings().getSettings().getIni());

            ftp.setUser(config.getString("FTP", "Usr", null));
            ftp.setPassword(config.getString("FTP", "Pwd", null));
        }

        private void loadProducts(IniFile config) {
            // The catalog is reached through the coordinator registered in the app context, which
            // is this one; setServices must have supplied it first.
            ProductCatalog products = VBookCoordinator.this.settings.getVBookCoordinator().getProductCatalog();
            String[] prodNames = config.getKeys("EnabledProducts");

            for (int lp = 0; lp < prodNames.length; lp++) {
                // Each key in EnabledProducts is applied, and a value that cannot be read as true
                // disables the product; products not listed keep their state.
                products.setProductEnabled(prodNames[lp], config.getBoolean("EnabledProducts", prodNames[lp], false));
            }

            products.setDisabledMessage(config.getString("Text", "ProductDisabledNote", ""));
        }
    }
}
