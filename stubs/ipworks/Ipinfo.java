/*
 * Stand-in for ipworks.Ipinfo of the commercial IP*Works library (not served by any package
 * registry). Does the host name lookup with java.net.InetAddress and reports it to its one
 * listener, as the library does.
 */
package ipworks;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TooManyListenersException;

public class Ipinfo {

    private IpinfoEventListener listener;
    private String hostAddress = "";

    /** One listener only, as in the library. */
    public void addIpinfoEventListener(IpinfoEventListener l) throws TooManyListenersException {
        if (listener != null) throw new TooManyListenersException();
        listener = l;
    }

    /** Looks the host up; the listener hears requestComplete, or error when it can't be found. */
    public void setHostName(String hostName) {
        try {
            hostAddress = InetAddress.getByName(hostName).getHostAddress();
            if (listener != null) listener.requestComplete(new IpinfoRequestCompleteEvent(this, 0, "OK"));
        } catch (UnknownHostException e) {
            hostAddress = "";
            if (listener != null) {
                listener.error(new IpinfoErrorEvent(this, 1, "Host not found: " + hostName));
                listener.requestComplete(new IpinfoRequestCompleteEvent(this, 1, "Host not found: " + hostName));
            }
        }
    }

    public String getHostAddress() {
        return hostAddress;
    }
}
