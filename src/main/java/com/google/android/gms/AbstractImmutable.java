/*
 * Provides a base for messages that cannot be copied. The static initializer builds the exception
 * message once by masking each character of a string. copy always throws
 * UnsupportedOperationException with that message, and clone passes the same exception through.
 * Subclasses start with frozen set to true and cachedHash set to -1.
 */
package com.google.android.gms;

public abstract class AbstractImmutable implements CopyableMessage {
    private static final String unsupportedMessage;
    private boolean frozen = true;
    private int cachedHash = -1;

    static {
        // Each character is XORed with a mask picked by its position modulo 7 and combined with
        // 0x47. The result is interned as the exception message.
        char[] toCharArray = "".toCharArray();

        int length = toCharArray.length;

        int mask;

        for (int i = 0; length > i; i++) {

            char ch = toCharArray[i];
            switch (i % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 62;
                    break;
                default:
                    mask = 85;
                    break;
            }
            toCharArray[i] = (char) (ch ^ (mask ^ 0x47));
        }

        unsupportedMessage = new String(toCharArray).intern();


    }

    /**
     * This method is final, so no subclass can supply a working copy; it throws on every call.
     */
    @Override
    public final CopyableMessage copy() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    /**
     * This never returns normally: the unchecked UnsupportedOperationException from copy
     * propagates, and CloneNotSupportedException is never thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
