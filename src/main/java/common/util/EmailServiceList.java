package common.util;

import java.io.File;
import java.util.ArrayList;

/** The e-mail services of the publisher (email.services.ini): one section per service. */
public class EmailServiceList {

    private final ArrayList<EmailServiceSettings> services = new ArrayList<EmailServiceSettings>();

    public EmailServiceList(File file) {
        IniFile ini = new IniFile(file.getPath());
        for (String section : ini.getSectionNames())
            services.add(new EmailServiceSettings(ini, section));
    }

    /** Every service, in the order of the file. */
    public EmailServiceSettings[] getServices() {
        return services.toArray(new EmailServiceSettings[services.size()]);
    }

    /** The service of that name (case ignored), or null. */
    public EmailServiceSettings findService(String name) {
        for (EmailServiceSettings s : services)
            if (s.getName().equalsIgnoreCase(name)) return s;
        return null;
    }
}
