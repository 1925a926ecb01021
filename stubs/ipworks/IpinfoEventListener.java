/*
 * Stand-in for ipworks.IpinfoEventListener of the commercial IP*Works library (not served):
 * the listener of the Ipinfo stand-in.
 */
package ipworks;

import java.util.EventListener;

public interface IpinfoEventListener extends EventListener {

    void error(IpinfoErrorEvent event);

    void requestComplete(IpinfoRequestCompleteEvent event);
}
