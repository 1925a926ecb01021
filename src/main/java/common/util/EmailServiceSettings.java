package common.util;

/**
 * The SMTP settings of an e-mail service: its name, server, port, security (NONE, SSL or
 * STARTTLS), whether it may be used, and its sign-up page. A profile keeps them in section
 * [EmailService]; email.services.ini has one section per service with the same keys.
 */
public class EmailServiceSettings {

    private static final String SECTION = "EmailService";

    private String name = "";
    private String host = "";
    private int port = 25;
    private String security = "NONE";
    private boolean enabled = true;
    private String signupUrl = "";

    public EmailServiceSettings() {
    }

    /** Reads [EmailService] of a user profile. */
    public EmailServiceSettings(IniFile profile) {
        this(profile, SECTION);
        name = profile.getString(SECTION, "Name", "");
    }

    /** Reads one section; the section name is the service name. */
    EmailServiceSettings(IniFile ini, String section) {
        name = section;
        host = ini.getString(section, "SmtpHost", "");
        port = ini.getInt(section, "SmtpPort", 25);
        security = ini.getString(section, "Security", "NONE");
        enabled = ini.getBoolean(section, "Enabled", true);
        signupUrl = ini.getString(section, "SignupUrl", "");
    }

    public String getName() {
        return name;
    }

    public String getSignupUrl() {
        return signupUrl;
    }

    public boolean isEmpty() {
        return name.length() == 0;
    }

    /** True when the service is set and may be used. */
    public boolean isEnabled() {
        return enabled && !isEmpty();
    }

    public boolean sameAs(EmailServiceSettings other) {
        return other != null && name.equals(other.name) && host.equals(other.host) && port == other.port
                && security.equalsIgnoreCase(other.security) && enabled == other.enabled
                && signupUrl.equals(other.signupUrl);
    }

    /** Copies these settings into the other. */
    public void copyTo(EmailServiceSettings other) {
        other.name = name;
        other.host = host;
        other.port = port;
        other.security = security;
        other.enabled = enabled;
        other.signupUrl = signupUrl;
    }

    /** Writes [EmailService] of a user profile. */
    public void writeTo(IniFile profile) {
        profile.setString(SECTION, "Name", name);
        profile.setString(SECTION, "SmtpHost", host);
        profile.setInt(SECTION, "SmtpPort", port);
        profile.setString(SECTION, "Security", security);
        profile.setBoolean(SECTION, "Enabled", enabled);
        profile.setString(SECTION, "SignupUrl", signupUrl);
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    String getSecurity() {
        return security;
    }
}
