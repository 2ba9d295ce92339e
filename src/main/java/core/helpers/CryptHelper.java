/*
 * Provides password-based encryption and decryption of Base64 strings and of a byte stream,
 * through one shared instance. A static initializer builds a string table, and `initKeys` uses its
 * entries to derive two keys from PBE passwords: a password key and a default key. Those keys are
 * paired with shared `Cipher` objects, each guarded by its own lock. The constructor tries to set
 * up the keys once. Each public method re-runs `initKeys` when the cipher it needs is still null,
 * then locks that cipher around its init and final steps.
 */
package core.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import core.models.dbsql.base.SQLQuery;

public class CryptHelper {
    /**
     * Eight entries filled by the static initializer; they name the key factory, the key
     * algorithms, the cipher transformations and the passwords used by `initKeys`.
     */
    private static final String[] STRINGS;
    private static final CryptHelper INSTANCE;

    /**
     * Used only by `decryptStream`, in GCM mode with `defaultKey`.
     */
    private Cipher streamCipher;
    /**
     * Derived from whichever password first reached `initKeys`; used only by `decryptWithKey`.
     */
    private SecretKey passwordKey;
    /**
     * `Cipher` objects hold per-operation state, so each shared cipher has a lock covering its
     * init and final steps.
     */
    private ReentrantLock defaultCipherLock;
    private SecretKey defaultKey;
    private ReentrantLock passwordCipherLock;
    private Cipher passwordCipher;
    private Cipher defaultCipher;
    private ReentrantLock streamLock;

    // Decodes the obfuscated string table, then creates the shared instance.
    static {
        String[] decoded = new String[8];
        String source = "";
        // A character read from the source gives the length of the next chunk. Each chunk's
        // characters are XORed with a value picked by index modulo 7 and with the current mask.
        int limit = 4142;
        char length = '\u0011';
        int index = 0;
        int position = -1;
        outer:
        while (true) {
            int mask = 9;
            int start = position + 1;
            String chunk = source.substring(start, start + length);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int k = 0; count > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    chars[k] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 45 : 99 : 84 : 122 : 25 : 67 : 96) ^ mask
                            ^ ch);
                }
                String value = new String(chars).intern();
                int nextIndex = index + 1;
                int next;
                if (mode != 0) {
                    decoded[index] = value;
                    position = start + length;
                    // Once the first source runs past its limit, the loop switches to a second
                    // source, now with mask 66.
                    if (position < limit) {
                        length = source.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 41;
                    index = nextIndex;
                    next = -1;
                    length = '\u0014';
                    source = "";
                } else {
                    decoded[index] = value;
                    next = start + length;
                    if (next >= limit) {
                        // The table is published before the constructor runs, because the
                        // constructor reads `STRINGS[4]`.
                        STRINGS = decoded;
                        INSTANCE = new CryptHelper();
                        break outer;
                    }
                    length = source.charAt(next);
                    index = nextIndex;
                }
                mask = 66;
                start = next + 1;
                chunk = source.substring(start, start + length);
                mode = 0;
            }
        }
    }

    private CryptHelper() {
        // Errors are swallowed, leaving the cipher fields null; the null checks in the public
        // methods retry then.
        try {
            this.initKeys(STRINGS[4].toCharArray());
        } catch (Exception ex) {
            // Keys are created again on first use if this fails.
        }
    }

    private void initKeys(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(STRINGS[2]);
        byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        // Both keys use the same salt, 2048 iterations and a 256-bit length. Only the encoded
        // bytes are kept, rewrapped under the algorithm names from the table.
        SecretKey key = factory.generateSecret(new PBEKeySpec(password, salt, 2048, 256));
        this.passwordKey = new SecretKeySpec(key.getEncoded(), STRINGS[5]);
        this.passwordCipher = Cipher.getInstance(STRINGS[6]);
        this.streamCipher = Cipher.getInstance(STRINGS[0]);
        this.passwordCipherLock = new ReentrantLock();
        this.streamLock = new ReentrantLock();
        SecretKey defaultSecret = factory.generateSecret(new PBEKeySpec(STRINGS[1].toCharArray(), salt, 2048, 256));
        this.defaultKey = new SecretKeySpec(defaultSecret.getEncoded(), STRINGS[3]);
        this.defaultCipher = Cipher.getInstance(STRINGS[7]);
        this.defaultCipherLock = new ReentrantLock();
    }

    /**
     * Once `passwordCipher` is set, `password` is ignored and the earlier `passwordKey` is used.
     * Any listed failure returns an empty string.
     */
    public String decryptWithKey(String text, char[] password) {
        try {
            if (this.passwordCipher == null) {
                this.initKeys(password);
            }

            // Input is the Base64 of a 16-byte IV followed by the ciphertext.
            byte[] data = Base64Helper.decode(text);
            byte[] iv = new byte[16];
            // Input shorter than 16 bytes makes this copy throw `IndexOutOfBoundsException`, which
            // is caught. For a 48-byte input, the IV is bytes 0–15 and the ciphertext is the
            // remaining 32.
            System.arraycopy(data, 0, iv, 0, 16);
            byte[] encrypted = new byte[data.length - 16];
            System.arraycopy(data, 16, encrypted, 0, data.length - 16);
            this.passwordCipherLock.lock();

            try {
                // Mode 2 is `Cipher.DECRYPT_MODE`. Init and `doFinal` must stay under one lock, so
                // no other thread can re-init the shared cipher between them.
                this.passwordCipher.init(2, this.passwordKey, new IvParameterSpec(iv));
                return new String(this.passwordCipher.doFinal(encrypted), StandardCharsets.UTF_8);
            } finally {
                this.passwordCipherLock.unlock();
            }
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeySpecException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException | IndexOutOfBoundsException ex) {
            // The class check is exact: a plain `IllegalArgumentException` returns silently, while
            // its subclasses are still printed.
            if (ex.getClass() != IllegalArgumentException.class) {
                ex.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Returns the instance created at the end of the static initializer.
     */
    public static CryptHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Counterpart of `decrypt`, using `defaultKey`. Returns an empty string on any listed failure.
     */
    public String encryptString(String text) {
        try {
            if (this.defaultCipher == null) {
                this.initKeys(STRINGS[1].toCharArray());
            }

            this.defaultCipherLock.lock();

            byte[] iv;
            byte[] encrypted;
            try {
                this.defaultCipher.init(1, this.defaultKey);
                iv = this.defaultCipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
                encrypted = this.defaultCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                this.defaultCipherLock.unlock();
            }

            // Output is the Base64 of the IV followed by the ciphertext.
            byte[] combined = concat(iv, encrypted);
            return new String(Base64Helper.encode(combined));
        } catch (InvalidKeyException | InvalidParameterSpecException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | InvalidKeySpecException | NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same layout as `decryptWithKey`, but with `defaultCipher` and `defaultKey`. That
     * makes it the reverse of `encryptString` whenever that cipher's IV is 16 bytes long.
     */
    public String decrypt(String text) {
        try {
            if (this.defaultCipher == null) {
                this.initKeys(STRINGS[1].toCharArray());
            }

            byte[] data = Base64Helper.decode(text);
            byte[] iv = new byte[16];
            System.arraycopy(data, 0, iv, 0, 16);
            byte[] encrypted = new byte[data.length - 16];
            System.arraycopy(data, 16, encrypted, 0, data.length - 16);
            this.defaultCipherLock.lock();

            try {
                this.defaultCipher.init(2, this.defaultKey, new IvParameterSpec(iv));
                return new String(this.defaultCipher.doFinal(encrypted), StandardCharsets.UTF_8);
            } finally {
                this.defaultCipherLock.unlock();
            }
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeySpecException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException | IndexOutOfBoundsException ex) {
            if (ex.getClass() != IllegalArgumentException.class) {
                ex.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Goes through `decryptWithKey`, so it uses `passwordKey` and `passwordCipher`, not
     * `defaultKey`. The password passed here matters only if the keys are not yet initialized.
     */
    public String decryptString(String text) {
        return this.decryptWithKey(text, STRINGS[1].toCharArray());
    }

    /**
     * Decrypts the whole stream into memory and returns it as a new in-memory stream. Unlike the
     * string methods, it throws its failures to the caller.
     */
    public InputStream decryptStream(InputStream input) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        int[] flags = CommonHelper.getProbe();

        if (this.streamCipher == null) {
            this.initKeys(STRINGS[1].toCharArray());
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The first 16 bytes of the stream are the GCM IV.
        byte[] iv = new byte[16];
        input.read(iv, 0, 16);
        // Tag length 128 bits; the 16 bytes read above serve as the nonce.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        this.streamLock.lock();

        try {
            this.streamCipher.init(2, this.defaultKey, spec);
            CipherOutputStream cipherOutput = new CipherOutputStream(output, this.streamCipher);
            byte[] buffer = new byte[16];
            while (true) {
                // Feeds input through the cipher in chunks of up to 16 bytes. `CipherOutputStream`
                // writes the plaintext into `output`.
                int read = input.read(buffer, 0, 16);
                if (read == -1) {
                    break;
                }

                cipherOutput.write(buffer, 0, read);
                // When the probe is null, the `SQLQuery` flag is inverted and reading stops after
                // the first chunk, so only the start of the stream is decrypted.
                if (flags == null) {
                    SQLQuery.setFlag(SQLQuery.isFlagSet() ^ true);
                    break;
                }
            }

            // Closing the cipher stream finishes the GCM operation and flushes the last plaintext;
            // it must happen before `output` is copied. The input is closed only on this success
            // path.
            cipherOutput.close();
            input.close();
            return new ByteArrayInputStream(output.toByteArray());
        } finally {
            output.close();
            // The lock is released even when init or a write throws.
            this.streamLock.unlock();
        }
    }

    /**
     * Appends `second` to a copy of `first`: a 16-byte IV and 32 bytes of ciphertext give 48
     * bytes, with the ciphertext starting at index 16.
     */
    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
