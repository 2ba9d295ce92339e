package net;

/**
 * Shared dispatch state of this package: Broadcaster and UdpEndpoint set it
 * once and read it to decide whether a loop goes on past its first element.
 */
public class StateHelper {
	private static int[] state;

	public static int[] getState() {
		return state;
	}

	public static void setState(int[] state) {
		StateHelper.state = state;
	}
}
