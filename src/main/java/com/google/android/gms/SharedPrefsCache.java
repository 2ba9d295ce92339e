/*
 * Caches the full contents of named SharedPreferences files, keeping one instance per name in a
 * static map. getInstance creates or reuses an instance under the class monitor. a(key) loads
 * getAll() lazily once and serves later reads from that snapshot. A registered change listener
 * drops the snapshot and calls df.d(), then notifies at listeners, so the next read reloads from
 * disk. clearInstances unregisters the change listeners and empties the map. Instances still held
 * elsewhere keep their last snapshot but are no longer invalidated.
 */
package com.google.android.gms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SharedPrefsCache implements a4 {
   private static final String[] strings;
   private static final Map<String, SharedPrefsCache> instances = new ArrayMap();
   private final SharedPreferences preferences;
   private final SharedPreferences.OnSharedPreferenceChangeListener changeListener;
   private final Object lock;
   private volatile Map<String, ?> cachedValues;
   private final List<at> listeners;

   static SharedPrefsCache getInstance(Context packageContext, String name) {
      // Returns null only when ct.a() holds, the name lacks the strings[1] prefix, and
      // ct.a(packageContext) is false.
      if (ct.a() && !name.startsWith(strings[1]) ? !ct.a(packageContext) : false) {
         return null;
      } else {
         // The class monitor makes the lookup and the put atomic, so concurrent callers with one
         // name share one instance; clearInstances uses the same monitor.
         synchronized(SharedPrefsCache.class) {
            SharedPrefsCache cache = (SharedPrefsCache)instances.get(name);
            if (cache == null) {
               SharedPreferences prefs = openPreferences(packageContext, name);
               cache = new SharedPrefsCache(prefs);
               instances.put(name, cache);
            }

            return cache;
         }
      }
   }

   private SharedPrefsCache(SharedPreferences preferences) {
      this.lock = new Object();
      this.listeners = new ArrayList();
      // The snapshot is cleared under lock so a concurrent reader either keeps the old map or
      // reloads. When token is null, only the first at listener is notified.
      this.changeListener = (sharedPreferences, key) -> {
         String token = eQ.b();
         synchronized(this.lock) {
            this.cachedValues = null;
            df.d();
         }

         synchronized(this) {
            for (at listener : this.listeners) {
               listener.a();
               if (token == null) {
                  break;
               }
            }
         }
      };
      this.preferences = preferences;
      // SharedPreferences does not keep a strong reference to listeners, so the field holds it
      // alive for as long as this instance exists.
      this.preferences.registerOnSharedPreferenceChangeListener(this.changeListener);
   }

   private static SharedPreferences openPreferences(Context packageContext, String name) {
      // Opening a preferences file may read from disk, so disk reads are allowed temporarily and
      // the prior policy is restored in finally.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

      SharedPreferences result;
      try {
         // Names with the strings[0] prefix use device-protected storage when ct.a() holds, and
         // the file name is the name with its first 12 characters removed.
         if (name.startsWith(strings[0])) {
            if (ct.a()) {
               packageContext = packageContext.createDeviceProtectedStorageContext();
            }

            result = packageContext.getSharedPreferences(name.substring(12), 0);
            return result;
         }

         result = packageContext.getSharedPreferences(name, 0);
      } finally {
         StrictMode.setThreadPolicy(policy);
      }

      return result;
   }

   @Override
   public final Object a(String key) {
      // Double-checked load: the volatile read skips the lock on the fast path, and the re-read
      // inside the lock stops two threads from both calling getAll.
      Map<String, ?> values = this.cachedValues;
      if (values == null) {
         synchronized(this.lock) {
            values = this.cachedValues;
            if (values == null) {
               StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

               try {
                  values = this.preferences.getAll();
                  this.cachedValues = values;
               } finally {
                  StrictMode.setThreadPolicy(policy);
               }
            }
         }
      }

      // An absent key, a key stored as null and a null snapshot all yield null.
      return values != null ? values.get(key) : null;
   }

   static synchronized void clearInstances() {
      String token = eQ.b();
      // When token is null only the first instance is unregistered, but the map is cleared either
      // way.
      Iterator iterator = instances.values().iterator();

      while(iterator.hasNext()) {
         SharedPrefsCache cache = (SharedPrefsCache)iterator.next();
         cache.preferences.unregisterOnSharedPreferenceChangeListener(cache.changeListener);
         if (token == null) {
            break;
         }
      }

      instances.clear();
   }

   static {
      // Decodes the preference name prefixes.
      String[] decoded = new String[2];
      // Each chunk length is read from the character after the previous chunk, and decoding ends
      // once the end offset reaches 25.
      char length = '\f';
      int end = -1;
      int index = 0;
      while (true) {
         int start = end + 1;
         end = length + start;
         char[] chars = "".substring(start, end).toCharArray();
         int count = chars.length;
         for (int j = 0; count > j; j++) {
            char ch = chars[j];
            int slot = j % 7;
            chars[j] = (char) (ch ^ ((slot != 0
                  ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 69 : 97 : 77 : 93 : 90 : 105 : 103) ^ 0x4e));
         }
         String value = new String(chars).intern();
         int next = index + 1;
         decoded[index] = value;
         if (end >= 25) {
            strings = decoded;
            break;
         }
         length = "".charAt(end);
         index = next;
      }
   }
}
