package net;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Loggers {

	public static final Logger ROOT;

	// the root logger's name is stored XOR-encoded
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			char sequence;
			switch (i % 7) {
			case 0:
				sequence = 122;
				break;
			case 1:
				sequence = 78;
				break;
			case 2:
				sequence = 117;
				break;
			case 3:
				sequence = 125;
				break;
			case 4:
				sequence = 126;
				break;
			case 5:
				sequence = 42;
				break;
			default:
				sequence = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ (sequence ^ 0x5f));
		}
		ROOT = Logger.getLogger(new String(chars).intern());
	}

	public static final Logger getLogger(String name, boolean debugMode) {
		Logger l = Logger.getLogger(name);
		l.setParent(ROOT);
		if (debugMode)
			l.setLevel(Level.FINEST);
		return l;
	}

	public static final Logger getLogger(Class<?> clazz, boolean debugMode) {
		return getLogger(clazz.getName(), debugMode);
	}

}
