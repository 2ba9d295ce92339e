/*
 * Splits a dnsjava Name, a run of length-prefixed labels, into dotted pieces. Labels before the
 * first one beginning with '_' form packageName, labels from that one through the last '_' label
 * form the class part, and labels after it form memberPath. The static initializer builds a table
 * of length-prefixed entries from a built-in list plus one entry per line of a bundled resource.
 * The constructor matches the last '_' label against that table to set memberName. All parsing
 * happens once in the constructor, which then derives classRef and outerRef as new Names; the
 * getters only return stored results.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.Name;
import org.xbill.DNS.TextParseException;

public class ClassNameParser extends Name {
	private static final long serialVersionUID = 201305151047L;

	/**
	 * Declared ahead of the static block because static initializers run in textual order and the
	 * block reads strings[2] as the resource path.
	 */
	private static final String[] strings = decodeStrings();
	
    private static final byte[] prefixBytes = new byte[] {  };
	
    /**
     * Each entry is a length byte followed by that many bytes, the same layout as a DNS label, so
     * matchesEntry can compare an entry directly against a label.
     */
    private static final byte[][] entries;
    
    static {
        final List<byte[]> tmp = new ArrayList<byte[]>();
        final byte[][] builtinEntries = new byte[][]{};
        for (int i = 0; i < 3; ++i) {
            tmp.add(builtinEntries[i]);
        }
		BufferedReader reader = null;
        final URL resource = ClassNameParser.class.getResource(strings[2]);
        try {
            reader = new BufferedReader(new InputStreamReader(resource.openStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The trimmed line's bytes get their length as a leading byte, so "abc" becomes
                // {3,'a','b','c'}.
                final byte[] internBytes = line.trim().getBytes();
                final byte[] strbytes = new byte[internBytes.length + 1];
                strbytes[0] = (byte)internBytes.length;
                System.arraycopy(internBytes, 0, strbytes, 1, internBytes.length);
                tmp.add(strbytes);
            }
        }
        catch (Exception e) {
            // A failed read lands here and is only logged at FINE, so entries keeps whatever was
            // added before the failure. A null resource also ends up here, through the exception
            // from openStream.
            Logger.getAnonymousLogger().log(Level.FINE, strings[0] + resource + "", e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {}
            }
        }
        entries = tmp.toArray(new byte[tmp.size()][]);
    }
    
    private String memberPath;
    private String packageName;
    private String outerName;
    private String innerName;
    private String outerQualifiedName;
    private String simpleName;
    private String memberName;
    private String fullName;
    private final Name outerRef;
    private final Name classRef;

    /**
     * super(ref, 0) makes this Name hold all of ref's labels starting from label 0.
     */
    ClassNameParser(final Name ref) throws TextParseException {
        super(ref, 0);
        final boolean flag = Flags.isEnabled();
        byte[] chars = null;
        try {
            // Tries to read Name's internal wire-format byte array by reflection; any listed
            // failure leaves chars null, and the fallback below rebuilds it.
            final Field declaredField = Name.class.getDeclaredField("");
            declaredField.setAccessible(true);
            chars = (byte[])declaredField.get(ref);
        }
        catch (NoSuchFieldException e) {}
        catch (IllegalArgumentException e2) {}
        catch (IllegalAccessException e3) {}
        final int fieldCount = ref.labels();
        if (null == chars) {
            // Each label from getLabel starts with its length byte, so copying field[0]+1 bytes
            // and advancing by the same amount lays the labels end to end; labels "ab" and root
            // give {2,'a','b',0}.
            chars = new byte[ref.length()];
            int absoluteIndex = 0;
            for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                final byte[] field = ref.getLabel(fieldIndex);
                System.arraycopy(field, 0, chars, absoluteIndex, field[0] + 1);
                absoluteIndex += 1 + field[0];
                if (flag) {
                    break;
                }
            }
        }
        // startPos[i] is where label i's length byte sits in chars. For labels a, b, _C, _D, m the
        // scan gives outerNameIndexPos 2, memberNameIndexPos 3 and classNameIndexPos 2, the count
        // of '_' labels.
        final short[] startPos = new short[fieldCount];
        short startIndex = 0;
        int classNameIndexPos = 0;
        int outerNameIndexPos = -1;
        int packageNameIndexPos = -1;
        int memberNameIndexPos = -1;
        int length;
        for (int i = 0; i < fieldCount; ++i) {
            startPos[i] = startIndex;
            // Masking with 0xFF reads the length byte as unsigned.
            length = (short)(chars[startPos[i]] & 0xFF);
            startIndex = (short)(startPos[i] + length + 1);
            // components starting with '_' mark the class part of the name
            if (chars[startPos[i]] > 0 && chars[startPos[i] + 1] == 95) {
                if (outerNameIndexPos < 0) {
                    outerNameIndexPos = i;
                }
                if (packageNameIndexPos < 0 && matchesEntry(prefixBytes, chars, startPos[i])) {
                    packageNameIndexPos = i;
                }
                ++classNameIndexPos;
                memberNameIndexPos = i;
            }
            if (flag) {
                break;
            }
        }
        // With no '_' label there is no class part, so parsing fails with TextParseException.
        if (classNameIndexPos <= 0) {
            throw new TextParseException(strings[1] + ref + strings[3]);
        }
        final StringBuilder sb = new StringBuilder();
        // Only when the first '_' label is not label 0: non-empty earlier labels are joined with
        // '.' and the trailing dot is cut off, so packageName otherwise stays null.
        if (0 < outerNameIndexPos) {
            for (int i = 0; i < outerNameIndexPos; ++i) {
                length = chars[startPos[i]];
                if (length > 0) {
                    sb.append(new String(chars, startPos[i] + 1, length));
                    sb.append('.');
                }
                if (flag) {
                    break;
                }
            }
            this.packageName = sb.substring(0, sb.length() - 1);
            sb.setLength(0);
        }
        // Walks labels from the first to the last '_' label, appending each label's text and then
        // '.'. At packageNameIndexPos, outerName takes the text so far minus its dot, and
        // outerQualifiedName takes that text plus this label. At the last label, memberName is set
        // when the label equals an entries key. The scan then exits before adding a dot.
        scan:
        while (outerNameIndexPos <= memberNameIndexPos) {
            length = chars[startPos[outerNameIndexPos]];
            if (length > 0) {
                final String className = new String(chars, startPos[outerNameIndexPos] + 1, length);
                part: {
                    if (outerNameIndexPos < packageNameIndexPos) {
                        sb.append(className);
                        if (!flag) {
                            break part;
                        }
                    }
                    if (outerNameIndexPos == packageNameIndexPos) {
                        this.outerName = sb.substring(0, sb.length() - 1);
                        sb.append(className);
                        this.outerQualifiedName = sb.toString();
                        if (!flag) {
                            break part;
                        }
                    }
                    if (outerNameIndexPos == memberNameIndexPos) {
                        sb.append(className);
                        for (final byte[] key : entries) {
                            if (matchesEntry(key, chars, startPos[outerNameIndexPos])) {
                                this.memberName = className;
                                if (!flag) {
                                    break;
                                }
                            }
                            if (flag) {
                                break;
                            }
                        }
                        // the last class component ends the name without a trailing '.'
                        if (!flag) {
                            break scan;
                        }
                    }
                    sb.append(className);
                }
                sb.append('.');
            }
            ++outerNameIndexPos;
            if (flag) {
                break;
            }
        }
        // fullName is the whole class part. For labels _X, _A, _B, _m with the prefix matched at
        // _A and memberName "_m", sb is "_X._A._B._m" and outerQualifiedName is "_X._A". That
        // gives simpleName substring(6) = "_B._m" and innerName substring(6, 8) = "_B". Without
        // outerQualifiedName, simpleName equals fullName.
        names: {
            if (this.outerQualifiedName != null) {
                this.simpleName = sb.substring(this.outerQualifiedName.length() + 1, sb.length());
                this.fullName = sb.toString();
                if (this.memberName != null) {
                    this.innerName = sb.substring(this.outerQualifiedName.length() + 1, sb.length() - this.memberName.length() - 1);
                    if (!flag) {
                        break names;
                    }
                }
                this.innerName = this.simpleName;
                if (!flag) {
                    break names;
                }
            }
            this.simpleName = (this.fullName = sb.toString());
            if (this.memberName != null) {
                this.innerName = sb.substring(0, sb.length() - this.memberName.length() - 1);
                if (flag) {
                    this.innerName = this.simpleName;
                }
            }
            else {
                this.innerName = this.simpleName;
            }
        }
        // Labels after the last '_' label each get a trailing '.', and zero-length labels such as
        // the root are skipped. Labels m and root give "m."; nothing after gives "".
        sb.setLength(0);
        for (int i = memberNameIndexPos + 1; i < fieldCount; ++i) {
            if ((length = chars[startPos[i]]) > 0) {
                sb.append(new String(chars, startPos[i] + 1, length));
                sb.append('.');
            }
            if (flag) {
                break;
            }
        }
        this.memberPath = sb.substring(0, sb.length());
        sb.setLength(0);
        // classRef parses simpleName followed directly by memberPath as a new Name.
        this.classRef = new Name(this.simpleName + ((this.memberPath != null) ? ("" + this.memberPath) : ""));
        if (this.packageName != null && this.packageName.length() > 0) {
            // Name(String, Name) parses packageName relative to classRef, so outerRef is the
            // package labels followed by classRef's labels. It is null when there is no package.
            this.outerRef = new Name(this.packageName, this.classRef);
        }
        else {
            this.outerRef = null;
        }
    }
    
    /**
     * The label at pos fails to match when its length byte differs from entry[0] or its bytes
     * would run past the end of haystack. Otherwise bytes 1 to len are compared one by one.
     */
    private static final boolean matchesEntry(final byte[] entry, final byte[] haystack, final short pos) {
        final boolean flag = Flags.isEnabled();
        final short len = (short)haystack[pos];
        if (len != entry[0] || haystack.length <= pos + len) {
            return false;
        }
        for (int i = 1; i <= len; ++i) {
            if (entry[i] != haystack[pos + i]) {
                return false;
            }
            if (flag) {
                break;
            }
        }
        return true;
    }

    /**
     * The second unpack call starts writing at the index the first returned, so together they fill
     * the four slots.
     */
    private static String[] decodeStrings() {
        final String[] decoded = new String[4];
        final int next = unpack("", '\u001f', 38, 0x74, decoded, 0);
        unpack("", '\u0014', 87, 0x5d, decoded, next);
        return decoded;
    }

    // splits a packed string into length-prefixed chunks and unmasks each one
    private static int unpack(final String packed, int length, final int limit, final int key, final String[] out, int index) {
        // Each chunk begins one char after the previous end, and the char at end holds the next
        // chunk's length. Looping stops once end reaches limit.
        int end = -1;
        while (true) {
            final int start = end + 1;
            end = start + length;
            final char[] chunk = packed.substring(start, end).toCharArray();
            for (int i = 0; i < chunk.length; ++i) {
                chunk[i] = (char)(key ^ mask(i % 7) ^ chunk[i]);
            }
            out[index++] = new String(chunk).intern();
            if (end >= limit) {
                return index;
            }
            length = packed.charAt(end);
        }
    }

    /**
     * Only positions 0 to 6 are passed in, as i % 7, so position 6 takes the default.
     */
    private static int mask(final int position) {
        switch (position) {
            case 0:
                return 71;
            case 1:
                return 2;
            case 2:
                return 29;
            case 3:
                return 9;
            case 4:
                return 107;
            case 5:
                return 121;
            default:
                return 122;
        }
    }
    
    public String getFullName() {
        return this.fullName;
    }
    
    public String getMemberPath() {
        return this.memberPath;
    }
    
    public String getSimpleName() {
        return this.simpleName;
    }
    
    /**
     * Parses the text with Name(String) first, so malformed text fails there before the label scan
     * runs.
     */
    public ClassNameParser(final String className) throws TextParseException {
        this(new Name(className));
    }
    
    public Name getOuterRef() {
        return this.outerRef;
    }
}
