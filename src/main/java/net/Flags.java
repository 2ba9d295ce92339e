package net;

/**
 * Flow switch read by ClassNameParser: while it is off, each name component
 * is handled once and the parse takes its normal branches.
 */
public class Flags {
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}
}
