package ipas.core;

import common.util.IniFile;
import common.util.LabLoginDialog;
import common.util.FileUtil;
import common.util.ZipExtractor;

import ipas.AppConstants;
import ipas.prefs.PreferenceStore;
import ipas.plugins.PlugInCatalog;
import ipas.dialogs.SetupDialog;

import java.awt.Frame;
import java.io.File;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Reads and writes the application's persistent settings.
 */
public class SettingsManager {
    private Frame owner;
	private AppContext context;	// Reference to the application context
    private PreferenceStore store;


    /**
     * @param owner is the caller's frame, used as the parent of modal messages
     * @param context reference to the main AppContext object
     * @param store reference to the app's persistent preference and settings storage
     */

    public SettingsManager( Frame owner, AppContext context, PreferenceStore store ){
		this.store = store;
		this.context = context;
        this.owner = owner;

        // Order matters here. The write check runs first and exits if the store cannot be written,
        // so no later step writes to it. checkLabSetup may end the process on the walk-in path, so
        // the steps after it run only when it returns.
        checkWritePermission();
        checkLabSetup();
        updateExpiryFromFolders();
        syncPlugIns();

        // Extract the pending package, if any
       if( context.getRegistration().hasPendingPackage() ) {
            extractPackage( AppConstants.PACKAGE_NAME );
		}
        // The refresh flag is set on every launch while the timestamp file is missing or differs
        // from the recorded time. It stops only once recordInstallTimestamp stores the file's
        // current time.
        if( isInstallTimestampChanged() ){
            store.setFlag( context.getPaths().getRefreshKey(), true );
            context.getRegistration().reload( store );
        }
    }

    //Dumps the current environment variables
    private void dumpEnvironment() {
        // Prints the same map three ways to standard output.
        Map map = System.getenv();
        System.out.println("--- Using toString() ---");
        System.out.println(map);

        System.out.println("--- Using entrySet() ---");
        for ( Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            System.out.println( entry.getKey() + "=" + (String)entry.getValue() );
        }
        System.out.println("--- Using keySet() and foreach ---");
        for (Object key : map.keySet()) {
            System.out.println(key + "=" + (String)map.get(key));
        }
    }

    /**
     * Ensures that the user can write to the application path. Alerts the user if rights are missing and exits the application.
     */

    public void checkWritePermission() {
        if( store.canWrite() ){
            return;
        }
        JOptionPane.showMessageDialog(owner, "Your computer's OS configuration is preventing you from writing to programs data folder.\n\nContact your computer's administrator to increase your user privileges for this folder:\n      \"" + context.getPaths().getDataPath() +"\"", "Permission to write needed...", JOptionPane.ERROR_MESSAGE );
        // The process exits with status 0 once the modal message is closed.
        System.exit(0);
    }

    //Enables or disables plug-ins, based on whether they are installed
    private void syncPlugIns(){

        // An installed plug-in gets a freshly computed key written, so its entry matches again
        // after a serial change. An uninstalled plug-in has its entry removed. The install check
        // uses the package name, while the store entry uses the constant.
        if( !PlugInCatalog.isInstalled( "ipas.ppt" ) ){
            if( isPlugInEnabled( AppConstants.PPT_PLUGIN ) ) {
                disablePlugIn(AppConstants.PPT_PLUGIN);
            }
        }
        else {
            if( !isPlugInEnabled( AppConstants.PPT_PLUGIN ) ) {
                enablePlugIn(AppConstants.PPT_PLUGIN);
            }
        }

        if( !PlugInCatalog.isInstalled( "ipas.smict" ) ){
            if( isPlugInEnabled( AppConstants.SMICT_PLUGIN ) ) {
                disablePlugIn(AppConstants.SMICT_PLUGIN);
            }
        }
        else {
            if( !isPlugInEnabled( AppConstants.SMICT_PLUGIN ) ) {
                enablePlugIn(AppConstants.SMICT_PLUGIN);
            }
        }

        if( !PlugInCatalog.isInstalled( "ipas.vBook" ) ){
            if( isPlugInEnabled( AppConstants.VBOOK_PLUGIN ) ) {
                disablePlugIn(AppConstants.VBOOK_PLUGIN);
            }
        }
        else {
            if( !isPlugInEnabled( AppConstants.VBOOK_PLUGIN ) ) {
                enablePlugIn(AppConstants.VBOOK_PLUGIN);
            }

        }

        // One save covers all three plug-ins and any unsaved changes made earlier in the
        // constructor, including those from the lab branch of checkLabSetup.
        store.save(); // Flush to disk

    }

	/**
	 * Sets whether the lab log-in is enabled.
	 * @param isEnabled indicates if lab log-in is enabled.
	 */
	public void setLabLogIn( boolean isEnabled ){
	    setPreferenceBoolean( "LabLogIn", isEnabled );
	}

	/**
	 * @return true if lab log-in is enabled.
	 */
	public boolean isLabLogIn(){
	    return getPreferenceBoolean( "LabLogIn", false );
	}

    //Handles the lab setup flag files, if present

    public void checkLabSetup(){

        File labFile = new File( AppConstants.LAB_FLAG_FILE );
        File walkInFile = new File( AppConstants.SETUP_FLAG_FILE );
        // The lab flag file takes precedence. The walk-in file is looked at only when the lab file
        // is absent.
        if( labFile.exists() ){
            if( hasFtpAccount() ){
                // With an account already configured, the flag file is consumed and the
                // asked-for-password marker is cleared. The login dialog would then show again if
                // the flag file reappears without an account.
                labFile.delete();
                store.remove( "Preferences", "TempPasswordAskedForLab" );
            }
            else {
                setLabLogIn( true );
                setPreferenceBoolean( "UseStudentManagerPassword", false );
                // The login dialog shows only on the first launch with the flag file, because the
                // marker set below stops it afterwards. The setup dialog shows on every launch
                // until an account exists. None of these changes is saved in this branch.
                if( !getPreferenceBoolean( "TempPasswordAskedForLab", false ) ){
                    new LabLoginDialog( owner, store ).setVisible( true ); // Show the login dialog
                }
                setPreferenceBoolean( "TempPasswordAskedForLab", true );
                new SetupDialog( owner, context ).setVisible( true ); // Show the setup dialog
            }
        }
        else if( walkInFile.exists() ){
            setLabLogIn( true );
            setPreferenceBoolean( "UseStudentManagerPassword", true );
            // Saved before the message and exit, because importOfflineSettings saves only when it
            // finds an offline settings file. Without this save the two flags above would be lost
            // on exit.
            store.save();              // Flush is needed
            JOptionPane.showMessageDialog( owner, "Installation setup is complete.\n\nPassword protection and assignment linking for this installation of iPAS will be\nsetup by the iPAS Teacher Software after the first assignment schedule is created.", "iPAS Security", JOptionPane.INFORMATION_MESSAGE );
            walkInFile.delete();
            importOfflineSettings();
            // The process ends here, so the constructor's later steps (expiry, plug-in sync,
            // package extraction, timestamp check) do not run on this launch.
            System.exit(0);
        }

        // This also runs after the lab branch, where UseStudentManagerPassword has just been set
        // false, so it returns at once there.
        importOfflineSettings();

    }

     /* Imports the user passwords from the offline settings .ini file,
     * if the student manager password is in use.
	*/
	private void importOfflineSettings(){

        if( !getPreferenceBoolean( "UseStudentManagerPassword", false ) ){
			return;
		}
        String importPath = store.getString( "FTP", "OfflineSettings", null );
        if( importPath == null ){
            return;                                     // Offline settings feature is not being used
		}
        if( !new File( importPath ).exists() ){
            return;                                     // Offline settings feature is not being used
		}
		IniFile iniFile = new IniFile( importPath );
        String p = iniFile.getString( "User", "p", null );
        String q = iniFile.getString( "User", "q", null );
        String a = iniFile.getString( "User", "a", null );
        // Only values present in the file overwrite stored ones. A missing p, q or a leaves the
        // existing value.
        if( p != null ){
        store.setString( "User", "p", p );
		}
        if( q != null ){
        store.setString( "User", "q", q );
		}
        if( a != null ){
        store.setString( "User", "a", a );
		}
        store.save();           // Write to disk
    }

    /**
     * Searches the series packs subfolder of the APP folder and derives the series code and version number of
     *  every code pack folder found.
     * Returns <code>Hashtable</code>, a key:value store of pairs of code:version pairs
     *  containing the installed versions of each code pack found on the hard disk.
     * @return Container of Hashtable pairs of keys:values denoting a series pack's product code, version number.
     *  Uses product code as the retrievable key, and version number as the value.
     */

    public Hashtable getInstalledVersions(){
		Hashtable installeds = new Hashtable();
        String dir_contents[] = FileUtil.listFiles( context.getPaths().getSeriesPath() );
        for (int i = 0; i < dir_contents.length; i++) {
            // The name is appended without a separator, so the series path must already end with
            // one. A folder counts only if its series.ini has both Version and Product Code. When
            // two folders give the same product code, the one listed later replaces the earlier.
            String path = context.getPaths().getSeriesPath() + dir_contents[i];
            if( !FileUtil.isDirectory( path ) ){
				continue;
			}
            IniFile ini_file = new IniFile( path + "/series.ini" );
            String version_found = ini_file.getString( "Settings", "Version", null );
            String series_code_found = ini_file.getString( "Settings", "Product Code", null );
			if( version_found == null || series_code_found == null ){
			// Not a valid series folder
			continue;
			}
            installeds.put( series_code_found, version_found );
		}
		return installeds;
	}


    /**
     * Searches the series packs subfolder of the APP folder and derives the series code and install
     *  path of every code pack folder found.
     * Returns <code>Hashtable</code>, a key:value store of pairs of code:path pairs
     *  containing the installed path of each code pack found on the hard disk.
     * @return Container of Hashtable pairs of keys:values denoting a series pack's product code, install path.
     *  Uses product code as the retrievable key, and install path as the value.
     */

    public Hashtable getInstalledPaths(){
		Hashtable installeds = new Hashtable();
        String dir_contents[] = FileUtil.listFiles( context.getPaths().getSeriesPath() );
        for (int i = 0; i < dir_contents.length; i++) {
            // The same rules apply as in getInstalledVersions. The stored path gets a trailing
            // slash.
            String path = context.getPaths().getSeriesPath() + dir_contents[i];
            if( !FileUtil.isDirectory( path ) ){
				continue;
			}
            IniFile ini_file = new IniFile( path + "/series.ini" );
            String version_found = ini_file.getString( "Settings", "Version", null );
            String series_code_found = ini_file.getString( "Settings", "Product Code", null );
			if( version_found == null || series_code_found == null ){
			// Not a valid series folder
			continue;
			}
            installeds.put( series_code_found, path + "/" );
		}
		return installeds;
	}

    /**
     * @return <code>boolean</code>, whether or not it is time check for app updates
     */
    public boolean isUpdateDue(){
        if(!getPreferenceBoolean("CheckUpdates", true)) {
			return false;	// Update checks are disabled
		}
        // A missing NextUpdate defaults to the epoch, so a fresh store is due at once unless
        // CheckUpdates is stored false.
        Timestamp updates = store.getTimestamp( "Preferences", "NextUpdate", new Timestamp( 0 ) );
        Timestamp now = new Timestamp( System.currentTimeMillis() );
        return now.after( updates );
    }

    /**
     * Sets the timestamp for the next check for updates to now + delay_hours. Saves this to user prefs.
     * @param delay_hours <code>float</code>, how long into future the next check for updates should be made
     */
    public void scheduleUpdateCheck( float delay_hours ){
        // A negative delay only turns checks off and leaves NextUpdate as it was. The save below
        // runs in both branches.
        if( delay_hours < 0 ){
            setCheckUpdates( false );   // Negative values disable update checks
        }
        else {
            // Held in a long, so delays of more than 24 days (the preferences allow up to 365) are
            // kept. A zero delay sets NextUpdate to now, and isUpdateDue needs the current time to
            // be strictly after it.
            long delay_ms = new Float( delay_hours * AppConstants.UNIT_MILLIS ).longValue();
            store.setTimestamp( "Preferences", "NextUpdate", new Timestamp( delay_ms + System.currentTimeMillis() ) );
        }
       store.save();   // Flush
	}

    public void resetUpdateSchedule(){
        // The stored int interval is passed on as the float delay, so a negative stored value
        // turns update checks off.
        scheduleUpdateCheck( getPreferenceInt( "CheckUpdateInterval", AppConstants.DEFAULT_UPDATE_INTERVAL ) * 24 );
	}

    /**
     * Binary update reminder setting to on or off
     * @param is_on <code>bool</code>, whether or not automatic update checks are on or off
     */
    public void setCheckUpdates(boolean is_on){
        setPreferenceBoolean( "CheckUpdates", is_on );
    }

    public void setPreferenceBoolean(String key, boolean b){
        store.setBoolean( "Preferences", key, b );
    }

    public void setPreferenceLong(String key, long l){
        store.setLong( "Preferences", key, l );
    }

    public void setPreferenceInt(String key, int i){
        store.setInt( "Preferences", key, i );
    }

    public void setPreferenceString(String key, String s){
        store.setString( "Preferences", key, s );
    }

    public void setPreferenceStrings(String key, String[] s){
        store.setStrings( "Preferences", key, s );
    }

    public String[] getPreferenceStrings(String key){
        return store.getStrings( "Preferences", key );
    }

    public String getPreferenceString( String key, String def ){
        return store.getString( "Preferences", key, def );
    }

    public boolean getPreferenceBoolean(String key, boolean def){
        return store.getBoolean( "Preferences", key, def );
    }

    public int getPreferenceInt( String key, int def ){
        return store.getInt( "Preferences", key, def );
    }

    /**
     * Retrieves the Timestamp of the last app session.
     * @return <code>Timestamp</code> of the last app session launch.
     */
    public Timestamp getLaunchTime(){
        // Epoch 0 stands for no recorded launch.
        return store.getTimestamp( "Launch", "Time", new Timestamp(0) );
    }

	/**
	 * Records current time to appear as LaunchTime.
	 */
	public void recordLaunchTime(){
        store.setTimestamp( "Launch", "Time", new Timestamp(System.currentTimeMillis()) );
	}

	/**
	 * Clears the timestamp of the last launch.
	 */
    public void clearLaunchTime(){
        store.remove( "Launch", "Time" );
	}

	/**
	 * @return <code>boolean</code> indicating if the stored launch redirect matches the given type
	 */
	public boolean isRedirect( String type ){
        // A missing redirect compares as "INITIAL", and case is ignored.
        return store.getString( "Launch", "Redirect", "INITIAL" ).equalsIgnoreCase( type );
	}

	/**
	 * Stores the launch redirect type.
	 */
	public void setRedirect( String type ){
        store.setString( "Launch", "Redirect", type );
	}

    /**
     * Increments the total times app has been opened.
     */
    public void incrementLaunchRuns(){
        int runs = store.getInt( "Launch", "Runs", 0 );
		runs++;
        store.setInt( "Launch", "Runs", runs );
	}

	/**
	 * @return <code>boolean</code> indicating if app has run before.
	 */
	public boolean hasRunBefore(){
        // Counts only runs made through incrementLaunchRuns, which does not save on its own.
        if( store.getInt( "Launch", "Runs", 0 ) > 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * @return <code>boolean</code>, true if registration has been sent
	 */
	public boolean isRegistrationSent(){
        return store.getBoolean( "Registration", "Sent", false );
	}

	/**
	 * Set a registration value variable.
	 * @param var_name <code>String</code>, the name value of the variable to be set
	 * @param value <code>String</code>, the contents of the variable to be set
	 */
	public void setRegistrationValue( String var_name, String value ){
        store.setString( "Registration", var_name, value );
	}

	/**
	 * Set a registration setting flag.
	 * @param var_name <code>String</code>, the name value of the variable to be set
	 * @param flag <code>boolean</code>, the state of the flag to be set
	 */
	public void setRegistrationFlag( String var_name, boolean flag ){
        store.setBoolean( "Registration", var_name, flag );
	}

	/**
	 * Set a timestamp variable.
	 * @param var_name <code>String</code>, the name value of the variable to be set
	 * @param time_stamp <code>Timestamp</code>, the time to set for the variable
	 */
	public void setRegistrationTime( String var_name, Timestamp time_stamp ){
        store.setTimestamp( "Registration", var_name, time_stamp );
	}

	/**
	 * Retrieve a registration value variable.
	 * @param key <code>String</code>, the name value of the variable to be retrieved
	 * @param default_value <code>String</code>, to be returned if the variable is not found.
	 */
	public String getRegistrationValue( String key, String default_value ){
        return store.getString( "Registration", key, default_value );
	}

	/**
	 * Retrieve a registration setting flag.
	 * @param key <code>String</code>, the name value of the variable to be retrieved
	 * @param default_flag <code>boolean</code>, to be returned if the variable is not found.
	 */
	public boolean getRegistrationFlag( String key, boolean default_flag ){
        return store.getBoolean( "Registration", key, default_flag );
	}

	/**
	 * Retrieve a timestamp variable.
	 * @param time_name <code>String</code>, the name value of the time variable.
	 * @param default_time <code>Timestamp</code>, the timestamp value to be returned
	 * if the variable is not found.
	 */
	public Timestamp getRegistrationTime( String time_name, Timestamp default_time ){
        return store.getTimestamp( "Registration", time_name, default_time );
	}

	/**
	 * Delete a registration settings variable.
	 * @param var_name <code>String</code>, the name value of the variable to be deleted
	 */
	public void removeRegistrationValue( String var_name ){
        store.remove( "Registration", var_name );
	}

    /**
     * Attempts to get a folder path recently accessed by the app and falls back to using default_path if not.
     * Used mainly to remember resource access paths between sessions.
     * @param path_key <code>String</code>, the name value of the path variable.
     * @param default_path <code>String</code>, a default path to be returned if none has been recorded for path_key
     * @return <code>String</code> the recorded recent path to a file save/open location.
     */
    public String getRecentPath( String path_key, String default_path ){
        return store.getString( "Recent Paths", path_key, default_path );
    }

    /**
     * Records the path that was recently accessed by the app
     * @param path_key <code>String</code>, the name value of the path saved
     * @param path_value <code>String</code>, the path to a file save/open location.
     */
    public void setRecentPath( String path_key, String path_value ){
        store.setString( "Recent Paths", path_key, path_value );
    }

    /**
     * Clears all path locations set under "Recent Paths"
     */
    public void clearRecentPaths(){
        store.clearSection("Recent Paths" );
    }

    //Derives a plug-in's key from its name and the license serial number
    private int computePlugInKey( String pin_name ){
        // Both checksums are int, and their sum wraps on overflow. A stored key matches only for
        // the same plug-in name and the same serial, so changing the serial makes every stored
        // entry read as disabled until it is written again.
        return PreferenceStore.weight( pin_name ) + PreferenceStore.weight(  store.getString( "Licensing", "SN", "" ) );
    }

    /**
     * Checks whether the given plug-in is registered to be enabled.
     * A plug-in must be registered for this to report it is approved for the app to load.
     * @param pin_name <code>String</code>, the full package path and name of the plug-in to check.
     * @return <code>boolean</code>, true if the plug-in is registered to be enabled.
     */
    public boolean isPlugInEnabled( String pin_name ){

        int key = store.getInt( "PlugIns", pin_name , 0 );
        int constant_key = computePlugInKey( pin_name );
        if( key == constant_key ) {
            return true;
        }
        return false;
    }


    public String[] getEnabledPlugIns(){
        java.util.Vector carrier = new java.util.Vector();
        // This entry is always present, whatever the store holds. Stored entries whose value no
        // longer matches their computed key are skipped, not removed. With no PlugIns section,
        // only this entry is returned.
        carrier.addElement( "Standard Plug-In Tool Set" ); // Always listed first
        String[] plugIns_installed = store.getKeys( "PlugIns" );
        if( plugIns_installed != null ){
            String p;
            for( int i=0; i<plugIns_installed.length; i++ ){
                p = plugIns_installed[i];
                if( store.getInt( "PlugIns", p , 0 ) == computePlugInKey( p ) ) {
                    carrier.add(p);
                }
            }
        }
        String p[] = new String[ carrier.size() ];
        carrier.copyInto(p);
        return p;
    }

    /**
     * Enables selected plug-in for app use.
     * @param pin_name <code>String</code>, the package path and code of the plug-in tool.
     */
    public void enablePlugIn( String pin_name ){
        store.setInt( "PlugIns", pin_name, computePlugInKey( pin_name ) );
    }

    /**
     * Disables selected plug-in for app use.
     * @param pin_name <code>String</code>, the package path and code of the plug-in tool.
     */
    public void disablePlugIn( String pin_name ){
        store.remove( "PlugIns", pin_name );
    }

    /**
     * Modifies the confirm before action prompt settings
     */
    public void setPrompt( String context, boolean confirm ){
        store.setBoolean( "Prompts", context, confirm );
    }

    /**
     * Prompts that have no stored setting are enabled.
     */
    public boolean isPromptEnabled( String context ){
        return store.getBoolean( "Prompts", context , true );
    }

    public void clearPrompts(){
        store.clearSection( "Prompts" );
    }

    /**
     * Indicates whether remote messages are active or expired.
     * @param message_id <code>String</code>, the (generally index) code given to the message in remote store.
     * @return <code>boolean</code>, indicating whether the message is active (not expires).
     */
    public boolean isMessageActive( String message_id ){
        Timestamp Pywaremessage_time = new Timestamp( 0L );
        Timestamp expiry_threhold = store.getTimestamp( "Pygraphics Messages", message_id, Pywaremessage_time );

        // A stored value equal to the epoch reads the same as no entry and counts as inactive.
        // Otherwise only an expiry still in the future is active.
        if( expiry_threhold.equals(Pywaremessage_time) ){
            return false;  // Timestamp at 0 represents message denoted by message_id was found not to have been saved in user preferences.
        }
        if( expiry_threhold.after( new Timestamp( System.currentTimeMillis() ) ) ){
            return true;
        }
        return false;       // Message has expired
    }

    /**
    * Stores the expiry time of a message.
    * @param message_id <code>String</code>, index code of the message
    * @param expiry_hours <code>int</code>, how long from now the message expires
    */
    public void suppressMessage( String message_id, int expiry_hours ) {
        // Until this time passes, isMessageActive returns true for the id.
        Timestamp expires = new Timestamp( System.currentTimeMillis() + (AppConstants.UNIT_MILLIS  * expiry_hours));
        store.setTimestamp( "Pygraphics Messages", message_id, expires );
    }

    private void updateExpiryFromFolders(){
        long newest = 0L;
        File app_dir = new File( context.getPaths().getSeriesPath() );
        File contents[] = app_dir.listFiles();
        // listFiles gives null when the series path is missing or cannot be read. Treating that as
        // an empty listing leaves the stored expiry unchanged.
        if( contents == null ) {
            contents = new File[0];
        }
        for( int i=0; i<contents.length; i++ ){
            if( !contents[i].isDirectory() ){
                continue;
            }
            if( contents[i].getName().equalsIgnoreCase( "Custom Lessons" ) ){
                continue;	// Not a series folder, don't count
            }
            if( contents[i].lastModified() > newest ){
                // lastModified returns 0 for an entry it cannot read, so such folders never raise
                // the newest time.
                newest = contents[i].lastModified();
            }
        }
        // None seen should simply leave the expiry be
        if( newest != 0 ){
            long newest_365_days = newest + ( 365L * AppConstants.dayMillis );
            store.setLong( "EMail", "EXP", newest_365_days );
        }
    }

    public void setEmailExpiry( long expiry ){
        store.setLong( "EMail", "EXP", expiry );
    }

    public long getEmailExpiry(){
        return store.getLong( "EMail", "EXP", 0L );
    }

    public Timestamp getEmailTime(){
        // Without a stored time, the current time is returned.
        return store.getTimestamp( "EMail", "Time", new Timestamp( System.currentTimeMillis() ) );
    }

    public void setEmailTime(){
        Timestamp expires = new Timestamp( System.currentTimeMillis() + ( AppConstants.EMAIL_DELAY * AppConstants.EMAIL_DELAY_UNIT ) );
        store.setTimestamp( "EMail", "Time", expires );
    }

	/**
	 * @return <code>boolean</code> indicating whether the current number of mail requests has exceeded the limit.
	 */
	public boolean isEmailCountExceeded(){
        // The test is strictly greater, so reaching MAX_EMAIL_COUNT exactly does not yet count as
        // exceeded.
        if( store.getInt( "EMail", "Count", 0 ) > AppConstants.MAX_EMAIL_COUNT ) {
			return true;
		}
		return false;
	}

    public String getEmailValue( String key, String default_value ){
        return store.getString( "EMail", key, default_value );
	}

    public void setEmailValue( String key, String value ){
        store.setString( "EMail", key, value );
    }

    public void resetEmailCount(){
        store.setInt( "EMail", "Count", 0 );
	}

	public void incrementEmailCount(){
        int doByeCount = store.getInt( "EMail", "Count", 0 );
		doByeCount++;
        store.setInt( "EMail", "Count", doByeCount );
        // The count is saved at once, unlike in resetEmailCount and incrementLaunchRuns, which
        // leave the write to a later save.
        store.save(); // Write the count to disk
	}

	/**
	 * Counts the runs and reports whether this one is due for the server check, which happens every 20th run.
	 * @return <code>boolean</code> indicating whether or not a server-tied resource should be engaged during
	 * the session.
	 */
	public boolean isFtpCheckDue(){
        long i = store.getLong( "FTP", "Run", 0L );
        store.setLong( "FTP", "Run", i + 1L );  // Count this run
        // The count is read before it is incremented, so the very first run (stored 0) is due,
        // then the runs that find 20, 40 and so on. Each call advances the count, so calling this
        // twice in a session shifts the cadence. For example, stored 19 gives false and stores 20,
        // and the next call then gives true.
        if((i%20) == 0 ){
			return true;
		}
		return false;
	}

    public String getFtpAccountDomain(){
        String domain_name = store.getString( "FTP", "Account", null );
        if( domain_name == null ){
            return null;
        }
        // With no dot, indexOf gives -1 and the whole stored value is returned.
        return domain_name.substring( domain_name.indexOf( '.' ) + 1 );
    }

    public String getFtpAccountName(){
        String domain_name = store.getString( "FTP", "Account", null );
        if( domain_name == null ){
            return null;
        }
        return domain_name.substring( 0, domain_name.indexOf( '.' ) );
    }

    /**
     * Gets the ftp account name and domain. Signals if no feature enabling account is present
     * @return <code>String</code>, containing the account name, domain. If no account, returns null response
     */
    public String getFtpAccountIfConfigured(){
        if( hasFtpAccount() ) {
            return getFtpAccount();
        } else {
            return null;
        }
    }

    public String getFtpAccount(){
        String account = store.getString( "FTP", "Account", null );
        if( account == null ){
            return null;
        }
        return FileUtil.decode( account );
    }

    public boolean hasFtpAccount(){
        if( getFtpAccount() != null ) {
            return true;
        } else {
            return false;
        }
    }

    public void setFtpAccount(String accountName, String accountDmain, boolean isSchoolLocked){
        // Either part being null clears the account. The home account and school lock are written
        // in both cases, and the home account becomes null after a clear.
        if( ( accountName == null ) | ( accountDmain == null ) ){
            clearFtpAccount();
        } else {
            // Stored as name + '.' + domain, both trimmed. getFtpAccountName and
            // getFtpAccountDomain split the stored value at the first dot, so "abc.school.org"
            // gives "abc" and "school.org".
            store.setString( "FTP", "Account", accountName.trim() + '.' + accountDmain.trim() );
        }
        setHomeAccount( getFtpAccount() );
        store.setBoolean( "FTP", "SchoolLock", isSchoolLocked );
    }

	public void setFtpAccountUnlocked( String accountName, String accountDmain ){
		setFtpAccount( accountName, accountDmain, false );
	}

	public boolean isSchoolLocked(){
        return store.getBoolean( "FTP", "SchoolLock", false );
	}

    public void clearFtpAccount(){
    	store.remove( "FTP", "Account" );
    }

    public void setFtpUser(String userName){
        store.setString( "FTP", "User", userName );
    }

    public void setFtpPassword(String pwd){
        store.setString( "FTP", "Password", pwd );
    }
    public String getFtpUser(){
        return store.getString( "FTP", "User", "" );
    }

    public String getFtpPassword(){
        return store.getString( "FTP", "Password", "" );
    }

    public void setFtpAutoFillPassword(boolean filled){
        store.setBoolean( "FTP", "AutoFillPassword", filled );
    }

    // Sets the system id (sid)
    // Defaults to aa when not set
    public void setFtpSid( String sid ){
        store.setString( "FTP", "SID", sid );
    }

    public String getFtpSid(){
        return store.getString( "FTP", "SID", "aa" );
    }

    /**
     * Returns the folder of the student manager server mirror, relative to the data folder.
     * @return <code>String</code> containg the path to the location.
     */
    public String getOfflineMirrorPath(){
        // The stored value is relative and is appended to the data path without a separator.
        return context.getPaths().getDataPath() +
                       store.getString( "FTP", "OfflineMirror", null );
    }

    /**
     * Returns the path to the local folder to be used by the app.
     * Defaults to the temp folder under the data folder.
     * @return <code>String</code> containing the path to the folder.
     */
    public String getLocalPath(){
        return context.getPaths().getDataPath() +
                       store.getString( "FTP", "LocalPath", "temp/" );
    }

    public boolean hasOfflineMirror(){
        if( store.getString( "FTP", "OfflineMirror", null ) != null ) {
            return true;
        } else {
            return false;
        }
    }


    public void setHomeAccount(String account){
        store.setString( "Accounts", "home1", account );
    }

    public void markAssignCheck(String sub8path){
        String key = "LastAssignCheck:" + sub8path;
        Timestamp time = new Timestamp( System.currentTimeMillis() );
        store.setTimestamp( "FTP", key, time );
    }

    public Timestamp getAssignCheckTime(String sub8path){
        String key = "LastAssignCheck:" + sub8path;
        Timestamp time = new Timestamp( System.currentTimeMillis() );
        // A path that was never checked reports the current time, so it looks just checked. Each
        // path has its own key.
        return store.getTimestamp( "FTP", key, time );
    }

    public String getFirewallValue( String key, String default_value ){
        return store.getString( "Firewall", key, default_value );
    }

	/**
	 * Retrieves a Firewall setting.
	 * @param variable_name <code>String</code> value of the variable to be retrieved
	 * @param default_value <code>String</code> if variable can't be found, to be returned instead
	 */
	public String getFirewallSetting( String variable_name, String default_value ){
		return store.getString( "Firewall", variable_name, default_value );
	}

	public void setFirewallValue( String key, String value ){
        store.setString( "Firewall", key, value );
	}



	/**
	 * Sets the value of an analyzer setting.
	 * @param key <code>String</code> value of the variable to be set
	 * @param value <code>String</code> value to set
	 */
	public void setAnalyzerValue( String key, String value ){
        store.setString( "Analyzers", key, value );
	}

	/**
	 * Retrieves the value of an Analyzer setting.
	 * @param key <code>String</code> value of the variable to be retrieved
	 * @param default_value <code>String</code> value to return if var isn't found
	 */
	public String getAnalyzerValue( String key, String default_value ){
        return store.getString( "Analyzers", key, default_value );
	}

	/**
	 * Retrieves the value of an Analyzer setting.
	 * @param key <code>String</code> value of the variable to be retrieved
	 * @param default_value <code>int</code> value to return if var isn't found
	 */
	public int getAnalyzerInt( String key, int default_value ){
        return store.getInt( "Analyzers", key, default_value );
	}

    /**
     * Retrieves an Analyzer flag.
     * @param key <code>String</code> value of the variable to be retrieved
     * @param default_value <code>boolean</code> value to return if var isn't found
     */
    public boolean getAnalyzerFlag( String key, boolean default_value ){
        return store.getBoolean( "Analyzers", key, default_value );
    }

    public String[] getAnalyzerList(String varName){
        return store.getStrings( "Analyzers", varName );
    }

	/**
	 * @return <code>boolean</code> indicating if Analyzers are in self-test mode.
	 */
	public boolean isSelfTest(){
        return store.getBoolean( "Analyzers", "SelfTest", false );
	}

    public String getPublisherRoot(){
        return store.getString( "VBook", "PywarePublisherRoot", "" );
    }

    public String getPublisherRootUrl(){
        return store.getString( "VBook", "PublisherRootDomain", "" ) + '/' +
               store.getString( "VBook", "PublisherRootPath", "" );
    }

    private String applyHostOverride( String url ){
        String host_ip = store.getString( "MasterSwitches", "IP" , null );
        String wwwed_host = store.getString( "MasterSwitches", "Host" , null );
        if( host_ip == null || wwwed_host == null ){
            return url;
        }
        // Every occurrence of the host is replaced, and only when both the IP and Host switches
        // are set.
        if( !url.contains( wwwed_host ) ){
            return url;
        }
        return url.replace( wwwed_host, host_ip );
    }

    public String getHomeUrl(){
        return applyHostOverride( "http://www.publisher.example" );
    }

    public String getEnhancementInfoUrl(){
        return applyHostOverride( "http://www.publisher.example/3DPPT/EnhancementInformation.htm" );
    }

    public String getMarchPadHelpUrl(){
        String url = "http://www.publisher.example/3DPPT/MarchPadHelp.htm";
        return applyHostOverride( url );
    }

    public String getKeyPadHelpUrl(){
        return applyHostOverride( "http://www.publisher.example/3DPPT/KeyPadHelp.htm" );
    }


    /**
     * @return <code>boolean</code>, whether or not the license name is "py".
     */
    public boolean isInternalLicensee(){
        String name = store.getString( "Licensing", "Name" , "" );
        // Lowercased so "PY" and "Py" also match.
        name = name.toLowerCase();       // For case-insensitive comparison
        if( name.equals( "py" ) ) {
        	return true;
        }
        return false;
    }

    public boolean isBetaBuild(){
        if( store.getInt( "Version", "BetaBuild", 0 ) > 0 ) {
            return true;
        }
        return false;
    }

    public static boolean isJava6OrLater(){
        // This is a plain string comparison, not a numeric one. "1.8.0_202" and "11.0.2" both sort
        // at or after "1.6.0" because the first differing character decides.
        if( System.getProperty( "java.version" ).compareTo( "1.6.0" ) >= 0 ) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>String</code> of the title for the app, based on the registered edition.
     */
    public String getProductTitle(){
        // Editions are compared with ==, and any other edition gets the default title.
        if( context.getRegistration().getEdition() == PreferenceStore.SCHOOL_EDITION ) {
            return  AppConstants.SCHOOL_TITLE;
        } else if( context.getRegistration().getEdition() == PreferenceStore.HOME_EDITION ) {
            return  AppConstants.HOME_TITLE;
        }
        return AppConstants.DEFAULT_TITLE;
    }

    public boolean isTestEnabled(String test_name) {
        return store.getBoolean( "Testing", test_name, false );
    }

    public void setTestEnabled(String test_name, boolean is_enabled) {
        store.setBoolean( "Testing", test_name, is_enabled );
    }

    public boolean isLabProduct() {
        if( context.getRegistration().getEdition() == PreferenceStore.LAB_EDITION ) {
            return  true;
        }
        return false;
    }

    public boolean extractPackage(String pkg_name){
        String location;
        try {
            location =  AppConstants.PACKAGE_PATH + pkg_name;
            if( !FileUtil.exists( location ) ){
                return false;   // Package not present
            }
            ZipExtractor mine = new ZipExtractor();
            mine.extract( location, context.getPaths().getSeriesPath() );		// Expand
            // The package is deleted only after a successful extraction, so a failed extraction
            // leaves it in place for the next launch. Any exception, including one from the
            // delete, gives false. The constructor ignores the result.
            FileUtil.delete( location );   // Cleanup
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getAppVersion(){
        return store.getString( "Version", "AppVer", "0.0.0" );
    }

    public boolean isInstallTimestampChanged() {

        File gnomeFile = new File( context.getPaths().getInstallFolder() + "install.timestamp" );
        if( !gnomeFile.exists() ) {
            return true;   // Timestamp file is missing
        }
        // The default of -1 never equals a real modification time, so a timestamp that was never
        // recorded counts as changed.
        if( gnomeFile.lastModified() != store.getLong( "Version", "install.timestamp", -1L ) ) {
            return true;  // Timestamp file has changed
        }
        return false;
    }

    public void recordInstallTimestamp() {
        // With the file missing this stores 0, and isInstallTimestampChanged still reports a
        // change because it checks for the file first.
        store.setLong( "Version", "install.timestamp" , new File( context.getPaths().getInstallFolder() + "install.timestamp" ).lastModified() );
        store.save();   // Store to disk right away
    }

    public String[] getProxySettings(){
        return store.getStrings( "Preferences", "Proxy" );
    }

    public void setProxySettings( String[] proxy_keys  ){
        store.setStrings( "Preferences", "Proxy", proxy_keys );
    }

    public float getRecordingSampleRate(){
        // The stored int is widened to float, and 22050 is used when none is stored.
        return store.getInt( "Players", "RecordingSampleRate", 22050 );
    }

    public int getVideoBufferSize(){
        return store.getInt( "Players", "VideoBufferSize", 9000 );
    }

    public void saveSettings() {
        store.save();
    }

    public PreferenceStore getIni() {
        return store;
    }
}
