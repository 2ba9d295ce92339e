package com.google.android.gms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class dg implements a4 {
  private static final String[] i;
  private static final Map<Uri, dg> a = new ArrayMap<>();
  private static final String[] c = new String[2];

  static {
    // Decodes the log strings and the query columns.
    String[] decoded = new String[4];
    String encoded = "";
    int limit = 93;
    char length = '\u001a';
    int index = 0;
    int end = -1;
    outer:
    while (true) {
      int key = 31;
      int start = end + 1;
      String part = encoded.substring(start, start + length);
      int pass = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int count = chars.length;
        for (int pos = 0; count > pos; pos++) {
          char ch = chars[pos];
          int slot = pos % 7;
          int mask = slot != 0
              ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 5 ? 16 : 40 : 1 : 66 : 84 : 115;
          chars[pos] = (char) (ch ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        int next;
        if (pass != 0) {
          int nextIndex = index + 1;
          decoded[index] = value;
          end = start + length;
          if (end < limit) {
            length = encoded.charAt(end);
            index = nextIndex;
            break;
          }
          limit = 9;
          encoded = "";
          index = nextIndex;
          length = '\u0005';
          next = -1;
        } else {
          int nextIndex = index + 1;
          decoded[index] = value;
          next = start + length;
          if (next >= limit) {
            i = decoded;
            break outer;
          }
          length = encoded.charAt(next);
          index = nextIndex;
        }
        key = 57;
        start = next + 1;
        part = encoded.substring(start, start + length);
        pass = 0;
      }
    }

    c[0] = i[3];
    c[1] = i[2];
  }

  private final ContentObserver d;
  private volatile Map<String, String> e;
  private final Object g = new Object();
  private final List<at> b = new ArrayList<>();
  private final ContentResolver f;
  private final Uri h;

  public final void b() {
    boolean stop = eQ.b() == null;
    synchronized (g) {
      e = null;
      df.d();
    }
    synchronized (this) {
      Iterator<at> it = b.iterator();
      while (it.hasNext()) {
        it.next().a();
        if (stop)
          break;
      }
    }
  }

  public final Map<String, String> d() {
    Map<String, String> map = e;
    if (map == null) {
      synchronized (g) {
        map = e;
        if (map == null) {
          map = e();
          e = map;
        }
      }
    }
    return map != null ? map : Collections.emptyMap();
  }

  @Override
  public final Object a(String key) {
    return d().get(key);
  }

  private dg(ContentResolver resolver, Uri uri) {
    this.d = new fh(this, null);
    this.f = resolver;
    this.h = uri;
    resolver.registerContentObserver(uri, false, this.d);
  }

  static synchronized void a() {
    boolean stop = eQ.b() == null;
    Iterator<dg> it = a.values().iterator();
    while (it.hasNext()) {
      dg cache = it.next();
      cache.f.unregisterContentObserver(cache.d);
      if (stop)
        break;
    }
    a.clear();
  }

  public static dg a(ContentResolver resolver, Uri uri) {
    synchronized (dg.class) {
      dg instance = a.get(uri);
      if (instance == null) {
        try {
          instance = new dg(resolver, uri);
        } catch (SecurityException ignored) {
          return instance;
        }
        try {
          a.put(uri, instance);
        } catch (SecurityException ignored) {
        }
      }
      return instance;
    }
  }

  private final java.util.Map<String, String> e() {
    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
    try {
      return fs.a(() -> {
        boolean stop = eQ.b() == null;
        Cursor cursor = f.query(h, c, null, null, null);
        if (cursor == null) {
          return Collections.<String, String>emptyMap();
        }
        try {
          int count = cursor.getCount();
          if (count == 0) {
            return Collections.<String, String>emptyMap();
          }
          java.util.Map<String, String> out = count <= 256
              ? new androidx.collection.ArrayMap<String, String>(count)
              : new java.util.HashMap<String, String>(count, 1.0f);

          for (;;) {
            if (!cursor.moveToNext()) {
              return out;
            }
            out.put(cursor.getString(0), cursor.getString(1));
            if (stop) {
              return out;
            }
          }
        } finally {
          cursor.close();
        }
      });
    } catch (SecurityException
        | android.database.sqlite.SQLiteException
        | IllegalStateException ignored) {
      Log.e(i[0], i[1]);
      return null;
    } finally {
      StrictMode.setThreadPolicy(oldPolicy);
    }
  }
}
