package net;

/**
 * Read access to the shared dispatch state kept by StateHelper; null until a
 * Broadcaster or UdpEndpoint has set it.
 */
public class StateHolder {

	public static int[] get() {
		return StateHelper.getState();
	}
}
