package unnamed;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AndroidNetworkInterfaces extends BaseNetworkInterfaces {
	/**
	 * The logger takes InterfaceHelper's name, so its output follows that logger's level and
	 * handlers.
	 */
	public static final Logger LOGGER = Logger.getLogger(InterfaceHelper.class.getName());

	@Override
	public final void enumerateInterfaces() {
		try {
			// A first failure is logged and retried once; a second failure propagates.
			super.enumerateInterfaces();
		} catch (Exception e) {
			String msg = "Exception while enumerating network interfaces, trying once more: " + e;
			LOGGER.warning(msg);
			super.enumerateInterfaces();
		}
	}

	@Override
	public final InetAddress selectAddress(NetworkInterface nif, boolean ipv6) {
		// Returns the first address of the requested family, in enumeration order.
		for (InetAddress inetAddress : Collections.list(nif.getInetAddresses())) {
			if (ipv6 && inetAddress instanceof Inet6Address)
				return inetAddress;
			else if (!ipv6 && inetAddress instanceof Inet4Address)
				return inetAddress;
		}
		// When there is no match, the missing address is reported and null is returned.
		Options2.reportMissing(nif.getDisplayName(), "Can't find any IPv4 or IPv6 address on interface: ");
		return null;
	}

	@Override
	public final boolean useAddress(InetAddress address) {
		boolean useInterface = true;
		// Only non-loopback IPv4 addresses pass; an empty wantedAddresses set accepts every
		// address.
		if (!(address instanceof Inet4Address)) {
			logger.finer("Skipping unsupported non-IPv4 address: " + address);
			useInterface = false;
		} else if (address.isLoopbackAddress()) {
			logger.finer("Skipping loopback address: " + address);
			useInterface = false;
		} else if (wantedAddresses.size() > 0 && !wantedAddresses.contains(address.getHostAddress())) {
			logger.finer("Skipping unwanted address: " + address);
			useInterface = false;
		}
		if (useInterface) {
			// To work around the Android InetAddress DNS bug, inject the host address as hostName
			// directly into the address (or its holder object).
			String hostName = address.getHostAddress();
			try {
				Field hostnameField;
				Object target;
				try {
					// The holder's hostName field is tried first; if there is no holder field,
					// hostName is set on InetAddress itself.
					Field holderField = InetAddress.class.getDeclaredField("holder");
					holderField.setAccessible(true);
					Object holderObject = holderField.get(address);
					hostnameField = holderObject.getClass().getDeclaredField("hostName");
					target = holderObject;
				} catch (NoSuchFieldException e) {
					hostnameField = InetAddress.class.getDeclaredField("hostName");
					target = address;
				}
				if (hostnameField != null && hostName != null) {
					hostnameField.setAccessible(true);
					hostnameField.set(target, hostName);
				} else {
					// Returns false when the field cannot be set, so the address is skipped even
					// though it passed the filters.
					return false;
				}
			} catch (Exception e) {
				String msg = "Failed injecting hostName to work around Android InetAddress DNS bug: " + address;
				LOGGER.log(Level.SEVERE, msg, e);
				return false;
			}
		}
		return useInterface;
	}
}
