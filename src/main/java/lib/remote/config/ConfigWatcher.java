package lib.remote.config;

import common.util.IniFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Watches the publisher's master configuration ini ([System], [Text], [FTP],
 * [EnabledProducts]) and hands each copy it reads to applyConfig, on the event thread.
 * The address is [VBook]MasterInfoUrl of the program settings, or else
 * ACMEMasterInfo.ini at the publisher root ([VBook]PublisherRootDomain/PublisherRootPath);
 * it is read every [VBook]MasterInfoCheckSeconds (default 300), first after that delay.
 */
public abstract class ConfigWatcher {

    private final IniFile settings;

    public ConfigWatcher(IniFile settings) {
        this.settings = settings;
        long period = 1000L * Math.max(1, settings.getInt("VBook", "MasterInfoCheckSeconds", 300));
        Timer timer = new Timer("ConfigWatcher", true);
        timer.schedule(new TimerTask() {
            public void run() {
                check();
            }
        }, period, period);
    }

    /** Applies the master configuration just read. */
    public abstract void applyConfig(IniFile config);

    private void check() {
        String address = settings.getString("VBook", "MasterInfoUrl", null);
        if (address == null || address.length() == 0)
            address = "http://" + settings.getString("VBook", "PublisherRootDomain", "") + '/'
                    + settings.getString("VBook", "PublisherRootPath", "") + "ACMEMasterInfo.ini";
        final IniFile remote = new IniFile();
        try {
            if (!remote.load(new URL(address))) {
                System.out.println("ConfigWatcher: can't read " + address);
                return;
            }
        } catch (MalformedURLException e) {
            System.out.println("ConfigWatcher: " + e.getMessage());
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    applyConfig(remote);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
