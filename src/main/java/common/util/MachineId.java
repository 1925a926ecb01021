package common.util;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identifies this computer by the hardware (MAC) addresses of its network interfaces, written
 * as "00-1A-2B-3C-4D-5E".
 */
public class MachineId {

	/** @return the address of the first interface that has one, or "" */
	public static String getAddress() {
		List<String> all = getAddresses();
		return all.isEmpty() ? "" : all.get(0);
	}

	/** @return true when one of this computer's interfaces has the address */
	public static boolean matches(String mac) {
		if (mac == null || mac.length() == 0) return false;
		for (String address : getAddresses()) {
			if (address.equalsIgnoreCase(mac)) return true;
		}
		return false;
	}

	private static List<String> getAddresses() {
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] hw = ni.getHardwareAddress();
				if (hw == null || hw.length == 0 || ni.isLoopback()) continue;
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < hw.length; i++) {
					if (i > 0) text.append('-');
					text.append(String.format("%02X", hw[i]));
				}
				addresses.add(text.toString());
			}
		} catch (Exception e) {
			// no interfaces readable: no address
		}
		Collections.sort(addresses);
		return addresses;
	}
}
