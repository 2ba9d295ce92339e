/*
 * Renders a message object as indented text by reflection. The entry point writes a header and
 * then walks the message's declared no-argument methods in sorted name order, deriving a
 * lower-case field name for each and printing lists, maps and scalar values that are set; zzc
 * entries and the message's a_2 part follow. The four-argument printer recurses into nested
 * messages and map entries, adding two spaces of indent per level, so the text nests like the
 * objects.
 */
package com.google.android.gms;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class fb {
    private static final String[] a;

    // Decodes the string table.
    static {
        // Fills 18 strings from two packed sources: segments of the first are decoded with key 35
        // until offset 74, then segments of the second with key 5 until offset 8. Each segment's
        // length is the character after the previous segment, and every character is XORed with
        // the key and a mask chosen by its position modulo 7.
        String[] values = new String[18];
        String source = "";
        int limit = 74;
        char chunk = 5;
        int index = -1;
        int count = 0;

        l1:
        while (true) {
            int key = 35;
            int start = index + 1;
            String piece = source.substring(start, start + chunk);
            int state = -1;
            while (true) {
                char[] chars = piece.toCharArray();
                int len = chars.length;
                for (int j = 0; len > j; j++) {
                    char ch = chars[j];
                    int m = j % 7;
                    chars[j] = (char) (ch ^ ((m != 0 ? m != 1 ? m != 2 ? m != 3 ? m != 4 ? m != 5 ? 50 : 16 : 116 : 112 : 124 : 119 : 87) ^ key));
                }
                String decoded = new String(chars).intern();
                int nextCount = count + 1;
                int m;
                if (state != 0) {
                    values[count] = decoded;
                    index = start + chunk;
                    if (index < limit) {
                        chunk = source.charAt(index);
                        count = nextCount;
                        break;
                    } else {
                        limit = 8;
                        source = "";
                        count = nextCount;
                        chunk = 4;
                        m = -1;
                    }
                } else {
                    values[count] = decoded;
                    m = start + chunk;
                    if (m >= limit) {
                        a = values;
                        break l1;
                    }
                    chunk = source.charAt(m);
                    count = nextCount;
                }
                start = m + 1;
                piece = source.substring(start, start + chunk);
                key = 5;
                state = 0;
            }
        }
    }

    private static void a(a7 message, StringBuilder builder, int indent) {
        // getters holds only no-argument methods and allMethods every declared method by name,
        // where a later overload replaces an earlier one; names is a TreeSet, so fields print in
        // sorted order.
        Map getters = new HashMap();
        Map allMethods = new HashMap();
        Set names = new TreeSet();
        Method[] declaredMethods = message.getClass().getDeclaredMethods();
        int length = declaredMethods.length;
        // When K.d_4() returns non-null, each loop in this class stops after its first pass; when
        // it returns null, the loops run to the end.
        int[] flags = K.d_4();

        int i = 0;
        while (i < length) {
            Method method = declaredMethods[i];
            allMethods.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                getters.put(method.getName(), method);
                // Only no-argument methods whose name starts with a[12] become candidates for
                // printing.
                if (method.getName().startsWith(a[12])) {
                    names.add(method.getName());
                }
            }
            i++;
            if (flags != null) {
                break;
            }
        }
        for (String name : (Set<String>) names) {
            String baseName;
            // Drops the first three characters when the name starts with a[5]; any other name is
            // used whole as the base name.
            if (name.startsWith(a[5])) {
                baseName = name.substring(3);
            } else {
                baseName = name;
            }
            String[] s = a;
            boolean endsWith = baseName.endsWith(s[8]);
            boolean shouldPrint = true;
            String str;
            String fieldName;
            Method method;
            // List case: the base name ends with a[8] but not with a[13] and is not a[16]. The
            // field name drops the last four characters and lowercases the first, so a 9-character
            // base name gives a 5-character field name.
            if (endsWith && !baseName.endsWith(s[13]) && !baseName.equals(s[16])) {
                str = String.valueOf(baseName.substring(0, 1).toLowerCase());
                String tail = String.valueOf(baseName.substring(1, baseName.length() - 4));
                if (tail.length() != 0) {
                    fieldName = str.concat(tail);
                } else {
                    fieldName = new String(str);
                }
                method = (Method) getters.get(name);
                // Only a getter whose return type is exactly List is printed here; otherwise
                // control falls through, and the name is tried as a map and then as a scalar.
                if (method != null && method.getReturnType().equals(List.class)) {
                    a(builder, indent, a(fieldName), K.a(method, message));
                    if (flags == null) {
                        continue;
                    }
                }
            }
            String[] s3 = a;
            // Map case: the same derivation, but dropping the last three characters; the getter
            // must return Map, be public and lack @Deprecated.
            if (baseName.endsWith(s3[9]) && !baseName.equals(s3[6])) {
                str = String.valueOf(baseName.substring(0, 1).toLowerCase());
                String tail = String.valueOf(baseName.substring(1, baseName.length() - 3));
                if (tail.length() != 0) {
                    fieldName = str.concat(tail);
                } else {
                    fieldName = new String(str);
                }
                method = (Method) getters.get(name);
                if (method != null && method.getReturnType().equals(Map.class) && !method.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(method.getModifiers())) {
                    a(builder, indent, a(fieldName), K.a(method, message));
                    if (flags == null) {
                        continue;
                    }
                }
            }
            str = a[10];
            String suffix = String.valueOf(baseName);
            // A scalar is considered only if some declared method is named a[10] plus the base
            // name; without one, the name is skipped.
            Method method2 = (Method) allMethods.get(suffix.length() != 0 ? str.concat(suffix) : new String(str));
            if (method2 == null) {
                continue;
            }
            String[] s4 = a;
            // A base name ending in a[4] is skipped when a getter named a[5] plus the base name
            // without its last five characters exists.
            if (baseName.endsWith(s4[4])) {
                str = s4[5];
                String hasSuffix = String.valueOf(baseName.substring(0, baseName.length() - 5));
                if (getters.containsKey(hasSuffix.length() != 0 ? str.concat(hasSuffix) : new String(str))) {
                    continue;
                }
            }
            str = String.valueOf(baseName.substring(0, 1).toLowerCase());
            String rest = String.valueOf(baseName.substring(1));
            String propertyName = rest.length() != 0 ? str.concat(rest) : new String(str);
            String getPrefix = a[5];
            String getSuffix = String.valueOf(baseName);
            // The value comes from the getter a[5] plus the base name; a presence method a[17]
            // plus the base name, if declared, alone decides whether the field is printed.
            method = (Method) getters.get(getSuffix.length() != 0 ? getPrefix.concat(getSuffix) : new String(getPrefix));
            String hasPrefix2 = a[17];
            String hasSuffix = String.valueOf(baseName);
            Method hasMethod = (Method) getters.get(hasSuffix.length() != 0 ? hasPrefix2.concat(hasSuffix) : new String(hasPrefix2));
            if (method != null) {
                Object value = K.a(method, message);
                boolean isDefault;
                // Without a presence method, a field is printed only when its value differs from
                // its type's zero: false, numeric 0, A.a, an a7 that is its own c(), or an enum of
                // ordinal 0. Types with no check below are always printed.
                if (hasMethod == null) {
                    if (value instanceof Boolean) {
                        if (((Boolean) value).booleanValue()) {
                            isDefault = false;
                        } else {
                            isDefault = true;
                        }
                    } else if (value instanceof Integer) {
                        if (((Integer) value).intValue() != 0) {
                            isDefault = false;
                        } else {
                            isDefault = true;
                        }
                    } else if (value instanceof Float) {
                        if (((Float) value).floatValue() != 0.0f) {
                            isDefault = false;
                        } else {
                            isDefault = true;
                        }
                    } else if (value instanceof Double) {
                        if (((Double) value).doubleValue() != 0.0d) {
                            isDefault = false;
                        } else {
                            isDefault = true;
                        }
                    } else if (value instanceof String) {
                        isDefault = value.equals("");
                    } else if (value instanceof A) {
                        isDefault = value.equals(A.a);
                    } else {
                        boolean checkDefaultInstance;
                        if (value instanceof a7) {
                            if (value == ((a7) value).c()) {
                                checkDefaultInstance = true;
                            } else {
                                checkDefaultInstance = false;
                            }
                            isDefault = checkDefaultInstance;
                        } else if (value instanceof Enum) {
                            if (((Enum) value).ordinal() == 0) {
                                checkDefaultInstance = true;
                            } else {
                                checkDefaultInstance = false;
                            }
                            isDefault = checkDefaultInstance;
                        } else {
                            isDefault = false;
                        }
                    }
                    if (isDefault) {
                        shouldPrint = false;
                    }
                } else {
                    // The presence method must return a Boolean; its result replaces the zero
                    // check.
                    shouldPrint = ((Boolean) K.a(hasMethod, message)).booleanValue();
                }
                if (!shouldPrint) {
                    continue;
                }
                a(builder, indent, a(propertyName), value);
                if (flags == null) {
                    continue;
                }
            }
            if (flags != null) {
                break;
            }
        }
        // Entries from the zzc of a K.a message follow the regular fields, each named by its K.b
        // number in brackets, for example [5].
        if (message instanceof K.a) {
            Iterator it = ((K.a) message).zzc.e();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                K.b key = (K.b) entry.getKey();
                a(builder, indent, "[" + key.number + "]", entry.getValue());
            }
        }
        // The cast requires every message that reaches here to be a K; a non-null a_2 appends its
        // own text at the current indent.
        K generatedMessage = (K) message;
        if (generatedMessage.a_2 != null) {
            generatedMessage.a_2.a(builder, indent);
        }
    }

    /**
     * Lowercases every character of the name and appends a fixed literal before each character
     * that was upper case; when K.d_4() is non-null, only the first character is handled.
     */
    private static final String a(String fieldName) {
        int[] flags = K.d_4();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (true) {
            if (i < fieldName.length()) {
                char c = fieldName.charAt(i);
                if (Character.isUpperCase(c)) {
                    builder.append("");
                }
                builder.append(Character.toLowerCase(c));
                i++;
                if (flags != null) {
                    break;
                }
            } else {
                break;
            }
        }
        return builder.toString();
    }

    static final void a(StringBuilder builder, int indent, String name, Object value) {
        int[] flags = K.d_4();
        // Lists and maps print as repeated entries under the same name, one per element or map
        // entry, each sent through this method again.
        if (value instanceof List) {
            for (Object element : (List) value) {
                a(builder, indent, name, element);
                if (flags != null) {
                    break;
                }
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                a(builder, indent, name, entry);
                if (flags != null) {
                    break;
                }
            }
            return;
        }
        // Every printed value starts on a new line, indented by indent spaces and followed by its
        // name.
        builder.append('\n');
        int closeCount = 0;
        int openCount = 0;
        while (openCount < indent) {
            builder.append(' ');
            openCount++;
            if (flags != null) {
                break;
            }
        }
        builder.append(name);
        // A string is converted with A.a and escaped by fN.a before it is quoted; an A value is
        // escaped the same way.
        if (value instanceof String) {
            builder.append(a[3]);
            builder.append(fN.a(A.a((String) value)));
            builder.append('\"');
        } else if (value instanceof A) {
            builder.append(a[7]);
            builder.append(fN.a((A) value));
            builder.append('\"');
        } else if (value instanceof K) {
            builder.append(a[11]);
            a((K) value, builder, indent + 2);
            builder.append("\n");
            while (closeCount < indent) {
                builder.append(' ');
                closeCount++;
                if (flags != null) {
                    break;
                }
            }
            builder.append("");
        } else if (value instanceof Map.Entry) {
            String[] s = a;
            builder.append(s[15]);
            Map.Entry entry = (Map.Entry) value;
            int childIndent = indent + 2;
            a(builder, childIndent, s[2], entry.getKey());
            a(builder, childIndent, s[0], entry.getValue());
            builder.append("\n");
            while (closeCount < indent) {
                builder.append(' ');
                closeCount++;
                if (flags != null) {
                    break;
                }
            }
            builder.append("");
        } else {
            // Any other value prints via toString after a[14], so the value must not be null here.
            builder.append(a[14]);
            builder.append(value.toString());
        }
    }

    /**
     * Entry point: writes a[1], then the caller's line separator, then the message's fields
     * starting at indent 0, and returns the whole text.
     */
    static String a(a7 message, String newLine) {
        StringBuilder builder = new StringBuilder();
        builder.append(a[1]);
        builder.append(newLine);
        a(message, builder, 0);
        return builder.toString();
    }
}
