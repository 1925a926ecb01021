package lib.remote.config;

import common.util.IniFile;

/** The master FTP account kept in the program settings: [FTP]MastUsr and MastPwd. */
public class FtpAccount {

    private final IniFile settings;

    public FtpAccount(IniFile settings) {
        this.settings = settings;
    }

    /** Stores the user name; null (not given) keeps the stored one. */
    public void setUser(String user) {
        if (user == null) return;
        settings.setString("FTP", "MastUsr", user);
        settings.save();
    }

    /** Stores the password; null (not given) keeps the stored one. */
    public void setPassword(String password) {
        if (password == null) return;
        settings.setString("FTP", "MastPwd", password);
        settings.save();
    }
}
