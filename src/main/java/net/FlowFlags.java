package net;

/**
 * Flow switches read by ServiceInstance's loops: a loop runs over all of its
 * elements while isShortCircuit() is false and isNormalFlow() is true.
 */
public class FlowFlags {
	private static boolean shortCircuit = false;

	public static boolean isShortCircuit() {
		return shortCircuit;
	}

	public static boolean isNormalFlow() {
		return !shortCircuit;
	}
}
