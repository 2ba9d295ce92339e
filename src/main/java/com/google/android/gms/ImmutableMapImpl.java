package com.google.android.gms;

import java.util.Arrays;
import java.util.Map;

final class ImmutableMapImpl<K, V> extends cb<K, V> {
   private static final String[] strings;
   static final cb<Object, Object> EMPTY_MAP = new ImmutableMapImpl((Object)null, new Object[0], 0);
   private final transient Object[] entries;
   private final transient int entryCount;
   private final transient Object hashTable;

   static <K, V> ImmutableMapImpl<K, V> create(int size, Object[] keysAndValues) {
      String token = eQ.b();
      if (size == 0) {
         return (ImmutableMapImpl)EMPTY_MAP;
      } else if (size == 1) {
         de.a(keysAndValues[0], keysAndValues[1]);
         return new ImmutableMapImpl((Object)null, keysAndValues, 1);
      } else {
         eI.a(size, keysAndValues.length >> 1);
         Object table = null;
         int entry = 0;
         int tableSize = bM.a(size);
         if (size == 1) {
            de.a(keysAndValues[0], keysAndValues[1]);
         } else {
            int mask = tableSize - 1;
            // Small tables store entry offsets as bytes or shorts to save memory.
            if (tableSize <= 128) {
               byte[] byteTable = new byte[tableSize];
               table = byteTable;
               Arrays.fill(byteTable, (byte)-1);

               while(entry < size) {
                  int keyIndex = entry * 2;
                  Object key = keysAndValues[keyIndex];
                  Object value = keysAndValues[keyIndex ^ 1];
                  de.a(key, value);
                  int hash = gm.a(key.hashCode());

                  do {
                     hash &= mask;
                     int slot = byteTable[hash] & 255;
                     if (slot == 255) {
                        byteTable[hash] = (byte)keyIndex;
                        if (token != null) {
                           break;
                        }
                     }

                     if (keysAndValues[slot].equals(key)) {
                        throw duplicateEntryException(key, value, keysAndValues, slot);
                     }

                     ++hash;
                  } while(token != null);

                  ++entry;
                  if (token == null) {
                     break;
                  }
               }
            } else if (tableSize <= 32768) {
               short[] shortTable = new short[tableSize];
               table = shortTable;
               Arrays.fill(shortTable, (short)-1);

               while(entry < size) {
                  int keyIndex = entry * 2;
                  Object key = keysAndValues[keyIndex];
                  Object value = keysAndValues[keyIndex ^ 1];
                  de.a(key, value);
                  int hash = gm.a(key.hashCode());

                  do {
                     hash &= mask;
                     int slot = shortTable[hash] & '\uffff';
                     if (slot == 65535) {
                        shortTable[hash] = (short)keyIndex;
                        if (token != null) {
                           break;
                        }
                     }

                     if (keysAndValues[slot].equals(key)) {
                        throw duplicateEntryException(key, value, keysAndValues, slot);
                     }

                     ++hash;
                  } while(token != null);

                  ++entry;
                  if (token == null) {
                     break;
                  }
               }
            } else {
               int[] intTable = new int[tableSize];
               table = intTable;
               Arrays.fill(intTable, -1);

               while(entry < size) {
                  int keyIndex = entry * 2;
                  Object key = keysAndValues[keyIndex];
                  Object value = keysAndValues[keyIndex ^ 1];
                  de.a(key, value);
                  int hash = gm.a(key.hashCode());

                  do {
                     hash &= mask;
                     int slot = intTable[hash];
                     if (slot == -1) {
                        intTable[hash] = keyIndex;
                        if (token != null) {
                           break;
                        }
                     }

                     if (keysAndValues[slot].equals(key)) {
                        throw duplicateEntryException(key, value, keysAndValues, slot);
                     }

                     ++hash;
                  } while(token != null);

                  ++entry;
                  if (token == null) {
                     break;
                  }
               }
            }
         }

         return new ImmutableMapImpl(table, keysAndValues, size);
      }
   }

   @Override
   @javax.annotation.CheckForNull
   public final V get(@javax.annotation.CheckForNull Object key) {
      String token = eQ.b();
      Object table = this.hashTable;
      Object[] entries = this.entries;
      int count = this.entryCount;
      if (key == null) {
         return null;
      } else if (count == 1) {
         return entries[0].equals(key) ? (V)entries[1] : null;
      } else if (table == null) {
         return null;
      } else {
         if (table instanceof byte[]) {
            byte[] byteTable = (byte[])table;
            int mask = byteTable.length - 1;
            int hash = gm.a(key.hashCode());

            do {
               hash &= mask;
               int slot = byteTable[hash] & 255;
               if (slot == 255) {
                  return null;
               }

               if (entries[slot].equals(key)) {
                  return (V)entries[slot ^ 1];
               }

               ++hash;
            } while(token != null);
         }

         if (table instanceof short[]) {
            short[] shortTable = (short[])table;
            int mask = shortTable.length - 1;
            int hash = gm.a(key.hashCode());

            do {
               hash &= mask;
               int slot = shortTable[hash] & '\uffff';
               if (slot == 65535) {
                  return null;
               }

               if (entries[slot].equals(key)) {
                  return (V)entries[slot ^ 1];
               }

               ++hash;
            } while(token != null);
         }

         int[] intTable = (int[])table;
         int mask = intTable.length - 1;
         int hash = gm.a(key.hashCode());

         while(true) {
            hash &= mask;
            int slot = intTable[hash];
            if (slot == -1) {
               return null;
            }

            if (entries[slot].equals(key)) {
               return (V)entries[slot ^ 1];
            }

            ++hash;
         }
      }
   }

   private ImmutableMapImpl(Object hashTable, Object[] entries, int entryCount) {
      this.hashTable = hashTable;
      this.entries = entries;
      this.entryCount = entryCount;
   }

   @Override
   final bM<Map.Entry<K, V>> c() {
      return new bD(this, this.entries, 0, this.entryCount);
   }

   @Override
   final bM<K> b() {
      return new bY(this, new bk(this.entries, 0, this.entryCount));
   }

   private static IllegalArgumentException duplicateEntryException(Object key, Object value, Object[] entries, int index) {
      String keyText = String.valueOf(key);
      String valueText = String.valueOf(value);
      String existingKey = String.valueOf(entries[index]);
      String existingValue = String.valueOf(entries[index ^ 1]);
      String separator = strings[0];
      String prefix = strings[1];
      StringBuilder builder = new StringBuilder(String.valueOf(keyText).length() + 39 + String.valueOf(valueText).length() + String.valueOf(existingKey).length() + String.valueOf(existingValue).length());
      return new IllegalArgumentException(builder.append(prefix).append(keyText).append("").append(valueText).append(separator).append(existingKey).append("").append(existingValue).toString());
   }

   @Override
   public final int size() {
      return this.entryCount;
   }

   @Override
   final bS<V> a() {
      return (bS<V>)new bk(this.entries, 1, this.entryCount);
   }

   static {
      // Decodes the parts of the duplicate entry message.
      String[] decoded = new String[2];
      int end = -1;
      char length = '\u0005';
      int index = 0;
      while (true) {
         int start = end + 1;
         end = length + start;
         char[] chars = "".substring(start, end).toCharArray();
         int count = chars.length;
         for (int j = 0; count > j; j++) {
            char ch = chars[j];
            int slot = j % 7;
            int mix = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 67 : 82 : 3 : 30 : 90 : 17 : 27;
            chars[j] = (char) (ch ^ (1 ^ mix));
         }
         String value = new String(chars).intern();
         int next = index + 1;
         decoded[index] = value;
         if (end >= 38) {
            strings = decoded;
            break;
         }
         length = "".charAt(end);
         index = next;
      }
   }
}
