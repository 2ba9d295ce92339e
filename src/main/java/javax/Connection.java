package javax;

/**
 * Parse state read by MimeType: while it is null, parse takes its normal
 * branches and the token check looks at every character.
 */
public class Connection {
	private static Object[] state;

	public static Object[] debugState() {
		return state;
	}
}
