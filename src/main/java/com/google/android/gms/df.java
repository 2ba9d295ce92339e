/*
 * Typed configuration flag whose value is resolved lazily and cached per generation of a
 * process-wide counter. b(Context) binds a shared holder and bumps the counter. c() resolves once
 * per generation: it tries a store under the primary key unless the context prefix matches F.h,
 * then a second key, then the default, and a present snapshot replaces the result. Subclasses turn
 * raw objects into T through a(Object), and d() forces every flag to re-resolve.
 */
package com.google.android.gms;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

public abstract class df<T> {
  /**
   * Seven decoded strings used by position as messages, log tags, a log prefix and a lookup key.
   */
  private static final String[] m;

  static {
    // Decodes the message and key strings.
    String[] decoded = new String[7];
    String encoded = "";
    int limit = 185;
    char length = 'D';
    int index = 0;
    int end = -1;
    outer:
    while (true) {
      // Segments are length-prefixed: a first length of 68 at start 0 spans 0 to 67, the next
      // length char sits at 68 and the next segment starts at 69.
      int start = end + 1;
      String part = encoded.substring(start, start + length);
      int key = 3;
      int pass = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int count = chars.length;
        // Each char is XORed with a mask picked by position mod 7 and with the key, which is 3 for
        // the first block and 77 for the second.
        for (int pos = 0; count > pos; pos++) {
          char ch = chars[pos];
          int slot = pos % 7;
          chars[pos] = (char) ((slot != 0
              ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 1 : 69 : 19 : 16 : 63 : 3 : 36) ^ key
              ^ ch);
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
          // Once the first block passes 185, decoding restarts on the second block at offset 0
          // with length 42 and stays in the inner loop until 506.
          limit = 506;
          index = nextIndex;
          next = -1;
          length = '*';
          encoded = "";
        } else {
          int nextIndex = index + 1;
          decoded[index] = value;
          next = start + length;
          if (next >= limit) {
            m = decoded;
            break outer;
          }
          length = encoded.charAt(next);
          index = nextIndex;
        }
        key = 77;
        start = next + 1;
        part = encoded.substring(start, start + length);
        pass = 0;
      }
    }
  }

  private final boolean i;
  private final T a;
  private final bj h;
  private final String g;

  // Shared generation counter; bumping it makes every flag reload its value.
  private static final AtomicInteger k = new AtomicInteger();

  // Last generation seen by this flag; value reused if unchanged.
  private volatile int f = -1;

  /**
   * Value for generation f, read without the lock once f is current.
   */
  private volatile T j;

  // Context binding; set by b(Context).
  @Nullable private static volatile f_ b = null;
  private static volatile boolean l = false;
  private static final AtomicReference<Collection<df<?>>> c = new AtomicReference<>();
  private static eT d = new eT(() -> true);

  private static final Object e = new Object();

  @Deprecated
  public static void b(Context context) {
    synchronized (e) {
      f_ current = b;
      // Using the application context lets calls from different components of one app match the
      // same-context check below.
      Context maybeApp = context.getApplicationContext();
      if (maybeApp != null) {
        context = maybeApp;
      }

      // Fast path: if already bound to same context, don't rebuild client.
      if (current != null && current.b() == context) {
        return;
      }

      // Reset the cached stores when the bound context changes.
      dg.a();
      cB.a();
      co.a();

      Context finalContext = context;
      // The client is built lazily by eQ.a, and the lambda captures finalContext because context
      // is reassigned and so is not effectively final.
      gH p = eQ.a(() -> {
        new dh();
        return dh.a(finalContext);
      });
      b = new fZ(context, p);
      // Invalidate caches on client swap.
      k.incrementAndGet();
    }
  }

  /**
   * Requires config.g to be non-null, otherwise it throws with m[0].
   */
  df(bj config, String suffix, T defaultValue, boolean enabled) {
    if (config.g == null) {
      throw new IllegalArgumentException(m[0]);
    }

    this.h = config;
    this.g = suffix;
    this.a = defaultValue;
    this.i = enabled;
  }

  private static df<Boolean> a(
      bj factory, String name, boolean defaultValue, boolean gated) {
    return new d8(factory, name, defaultValue, true);
  }

  private static df<Double> b(
      bj factory, String name, double defaultValue, boolean gated) {
    return new d5(factory, name, -3.0, true);
  }

  private static df<Long> a(
      bj factory, String name, long defaultValue, boolean gated) {
    return new dH(factory, name, defaultValue, true);
  }

  private static df<String> b(
      bj factory, String name, String defaultValue, boolean gated) {
    return new dG(factory, name, defaultValue, true);
  }

  static df access$3000(bj factory, String name, boolean defaultValue, boolean gated) {
    return a(factory, name, defaultValue, true);
  }

  static df access$3100(bj factory, String name, String defaultValue, boolean gated) {
    return b(factory, name, defaultValue, true);
  }

  static df access$3200(bj factory, String name, double defaultValue, boolean gated) {
    return b(factory, name, -3.0, true);
  }

  static df access$3300(bj factory, String name, long defaultValue, boolean gated) {
    return a(factory, name, defaultValue, true);
  }

  /**
   * Converts a raw stored object into T; a null result makes the store lookups fall through to the
   * next source.
   */
  abstract T a(Object data);

  public final T c() {
    if (!i) {
      eI.b(d.a(g), m[6]);
    }

    // Reuse value if configuration hasn't changed since last read.
    int currentGeneration = k.get();
    if (f < currentGeneration) {
      synchronized (this) {
        // The recheck makes a thread that waited for the lock reuse a result another thread just
        // resolved for the same generation.
        if (f < currentGeneration) {
          f_ holder = b;
          boolean hasContext = holder != null;

          // b(Context) must run before c(), since holder.b() is dereferenced below without another
          // null check.
          eI.b(hasContext, m[4]);

          String ctxPrefix = (String) co.a(holder.b())
              .a(m[3]);

          // A null prefix counts as not matching; a matching prefix skips the store and only logs
          // at debug level.
          boolean prefixIsValid = (ctxPrefix != null) && F.h.matcher(ctxPrefix).matches();

          T resolved = null;
          if (!prefixIsValid) {
            a4 backing;
            // With a uri in h.g, the dg cache for that uri is used only if cK.a allows it; without
            // one, cB supplies the store.
            if (h.g != null) {
              if (!cK.a(holder.b(), h.g)) {
                backing = null;
              } else {
                backing = dg.a(
                    holder.b().getContentResolver(), h.g);
              }
            } else {
              backing = cB.b(holder.b(), null);
            }
            if (backing != null) {
              Object lookup = backing.a(b());
              resolved = lookup != null ? a(lookup) : null;
            }
          } else {
            if (Log.isLoggable(m[2], Log.DEBUG)) {
              String name = String.valueOf(b());
              Log.d(m[1],
                  name.length() != 0 ? m[5].concat(name) : new String(m[5]));
            }
          }

          // Fall back to the stored value, then to the default.
          if (resolved == null) {
            String stableKey = a(h.b);
            Object o = co.a(holder.b()).a(stableKey);
            resolved = o != null ? a(o) : null;
            if (resolved == null) {
              resolved = this.a;
            }
          }

          // A present snapshot overrides the value resolved above.
          aS<dn> s = (aS<dn>) holder.a().a();
          // A null raw value here yields the default, not the value found above.
          if (s.b()) {
            String raw = s.a()
                .a(h.g, null, h.d, g);
            resolved = raw == null
                ? this.a
                : a((Object) raw);
          }

          // j is written before f, so a reader that sees the new generation also sees its value.
          j = resolved;
          f = currentGeneration;
        }
      }
    }
    return j;
  }

  /**
   * dg.b() calls this when its content changes.
   */
  static void d() {
    k.incrementAndGet();
  }

  /**
   * For prefix "abc:" and suffix "x" this gives "abc:x"; an empty prefix returns the suffix alone.
   */
  private final String a(String key) {
    return key == null || !key.isEmpty() ? String.valueOf(key) + String.valueOf(g) : g;
  }

  public final String b() {
    return a(this.h.d);
  }
}
