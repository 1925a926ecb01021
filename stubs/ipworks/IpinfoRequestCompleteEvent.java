/*
 * Stand-in for ipworks.IpinfoRequestCompleteEvent of the commercial IP*Works library (not
 * served): the end of the Ipinfo stand-in's lookup; statusCode 0 is success.
 */
package ipworks;

import java.util.EventObject;

public class IpinfoRequestCompleteEvent extends EventObject {

    public int statusCode;
    public String description;

    public IpinfoRequestCompleteEvent(Object source, int statusCode, String description) {
        super(source);
        this.statusCode = statusCode;
        this.description = description;
    }
}
