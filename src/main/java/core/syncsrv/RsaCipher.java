/*
 * Offers two operations on hex text. sha256Hex hashes a string with Sha256Digest, reverses the
 * bytes inside each group of four and returns uppercase hex. rsaDecrypt turns the key, modulus and
 * input hex into BigIntegers and returns input to the power key, modulo the modulus, as text.
 */
package core.syncsrv;

import java.math.BigInteger;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class RsaCipher
{
    private static final String[] encodedStrings;
    static
    {
        final String[] v=new String[2];
        // packed chunks: the length of each following chunk is stored right after the previous one
        int len = 2;
        int end = -1;
        int idx = 0;
        while (true) {
            int start = end + 1;
            end = start + len;
            char[] c=("").substring(start, end).toCharArray();
           for (int j = 0, n = c.length; n > j; j++) { final char ch = c[j];switch (j % 7) {case 0: c[j] = (char) (ch ^ 41 ^ 0x2e); break; case 1: c[j] = (char) (ch ^ 23 ^ 0x2e); break; case 2: c[j] = (char) (ch ^ 8 ^ 0x2e); break; case 3: c[j] = (char) (ch ^ 96 ^ 0x2e); break; case 4: c[j] = (char) (ch ^ 18 ^ 0x2e); break; case 5: c[j] = (char) (ch ^ 8 ^ 0x2e); break; case 6: c[j] = (char) (ch ^ 33 ^ 0x2e); break;}
        }
        v[idx++] = new String(c).intern();
            if (end >= 5) break;
            len = ("").charAt(end);
        }

        encodedStrings=v;
    }
    /**
     * Expects a length that is a multiple of 8. Bytes 0 to 7 come out in the order
     * 3,2,1,0,7,6,5,4. If SyncStamp.isActive() is true, it stops after the first eight bytes and
     * the rest of the result stays zero.
     */
    private static byte[] permute(byte[] values)
    {
        var result=new byte[values.length];

        for(var i=0;i<values.length;i+=8)
        {
            result[i + 0] = values[i + 3];
            result[i + 1] = values[i + 2];
            result[i + 2] = values[i + 1];
            result[i + 3] = values[i + 0];
            result[i + 4] = values[i + 7];
            result[i + 5] = values[i + 6];
            result[i + 6] = values[i + 5];
            result[i + 7] = values[i + 4];
            if(SyncStamp.isActive()) break;
        }

        return result;
    }

    public static String sha256Hex(String value)
    {
        final var sha = new Sha256Digest();
        final var hash = sha.digest(value.getBytes());
        final var permute=permute(hash);
        return String.valueOf(Hex.encodeHex(permute)).toUpperCase();
    }

    public static String rsaDecrypt(String hash, String privateKey, String modulus) throws DecoderException {
        // BigInteger(byte[]) reads two's complement, so hex starting with 'F' would give a
        // negative number. In that case a prefix from the table is put in front; the prefix for
        // the input follows the modulus's first digit.
        var exp = new BigInteger(Hex.decodeHex(((privateKey.charAt(0) == 'F' ? encodedStrings[0] : "") + privateKey).toCharArray()));
        var n = new BigInteger(Hex.decodeHex(((modulus.charAt(0) == 'F' ? encodedStrings[1] : "") + modulus).toCharArray()));
        // Spaces are stripped from the input before it is decoded.
        var m = new BigInteger(Hex.decodeHex(((modulus.charAt(0) == 'F' ? encodedStrings[1] : "") + hash.replace(" ", "")).toCharArray()));
        var decrypted = m.modPow(exp, n);
        // The result's bytes become text in the platform default charset. toByteArray may add a
        // leading zero byte when the value's top bit is set.
        return new String(decrypted.toByteArray());
    }

}
