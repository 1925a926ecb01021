/*
 * Stand-in for ipworks.IpinfoErrorEvent of the commercial IP*Works library (not served):
 * an error of the Ipinfo stand-in's lookup.
 */
package ipworks;

import java.util.EventObject;

public class IpinfoErrorEvent extends EventObject {

    public int errorCode;
    public String description;

    public IpinfoErrorEvent(Object source, int errorCode, String description) {
        super(source);
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return errorCode + " " + description;
    }
}
