/*
 * Wraps any object in an av binder interface and recovers it again. wrap stores the object in a
 * new ObjectWrapper. unwrap returns that stored field directly when given an ObjectWrapper.
 * Otherwise it asks the av for its IBinder and reads, by reflection, the single non-synthetic
 * field declared on the binder's class. The messages unwrap throws come from a string table
 * rebuilt in the static initializer.
 */
package com.google.android.gms;

import android.os.IBinder;

import java.lang.reflect.Field;

public final class ObjectWrapper<T> extends av.a {
   private static final String[] strings;
   private final T wrapped;

   private ObjectWrapper(T wrapped) {
      this.wrapped = wrapped;
   }

   public static <T> av wrap(T object) {
      return new ObjectWrapper(object);
   }

   public static <T> T unwrap(av wrapper) {
      // When guard is non-null the scan below stops after the first declared field, so count
      // reflects only that field.
      String[] guard = av.a.b.b();
      if (wrapper instanceof ObjectWrapper) {
         return (T) ((ObjectWrapper)wrapper).wrapped;
      } else {
         IBinder binder = wrapper.asBinder();
         Field[] fields = binder.getClass().getDeclaredFields();
         int length = fields.length;
         int index = 0;
         Field field = null;

         int count;
         for(count = 0; index < length; ++index) {
            Field candidate = fields[index];
            if (!candidate.isSynthetic()) {
               field = candidate;
               ++count;
            }

            if (guard != null) {
               break;
            }
         }

         // Exactly one non-synthetic field is required. The message reports fields.length, which
         // includes synthetic fields, not the non-synthetic count.
         if (count != 1) {
            int fieldCount = fields.length;
            String message = new StringBuilder(64).append(strings[1]).append(fieldCount).toString();
            throw new IllegalArgumentException(message);
         } else if (field.isAccessible()) {
            throw new IllegalArgumentException(strings[2]);
         } else {
            // Private fields need this before get. A NullPointerException or
            // IllegalAccessException from the read is rethrown as IllegalArgumentException with
            // the original as its cause.
            field.setAccessible(true);

            try {
               return (T) field.get(binder);
            } catch (NullPointerException e) {
               throw new IllegalArgumentException(strings[0], e);
            } catch (IllegalAccessException e) {
               throw new IllegalArgumentException(strings[3], e);
            }
         }
      }
   }

   static {
      // Decodes the error messages in two passes with different keys.
      String[] decoded = new String[4];
      String data = "";
      int limit = 76;
      int index = 0;
      int pos = -1;
      char length = '\u0016';
      outer:
      while (true) {
         int key = 53;
         int start = pos + 1;
         // The first table is decoded chunk by chunk with key 53 until offset 76. The second table
         // then continues with key 22 until offset 86. In both, each chunk's length is the
         // character right after the previous chunk.
         String chunk = data.substring(start, start + length);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
               char ch = chars[j];
               int slot = j % 7;
               chars[j] = (char) (ch ^ ((slot != 0
                     ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 127 : 23 : 119 : 49 : 114 : 52 : 1) ^ key));
            }
            String value = new String(chars).intern();
            int next = index + 1;
            int end;
            if (mode != 0) {
               decoded[index] = value;
               pos = start + length;
               if (pos < limit) {
                  length = data.charAt(pos);
                  index = next;
                  break;
               }
               limit = 86;
               length = '*';
               data = "";
               index = next;
               end = -1;
            } else {
               decoded[index] = value;
               end = start + length;
               if (end >= limit) {
                  strings = decoded;
                  break outer;
               }
               length = data.charAt(end);
               index = next;
            }
            start = end + 1;
            chunk = data.substring(start, start + length);
            mode = 0;
            key = 22;
         }
      }
   }
}
