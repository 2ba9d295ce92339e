package com.google.android.gms;

public final class da implements db {
  private static final df<Boolean> e;
  private static final df<Double> a;
  private static final df<Long> c;
  private static final df<Long> d;
  private static final df<String> b;

  @Override
  public double c() {
    return a.c().doubleValue();
  }

  @Override
  public long a() {
    return d.c().longValue();
  }

  @Override
  public boolean e() {
    return e.c().booleanValue();
  }

  @Override
  public String b() {
    return b.c();
  }

  @Override
  public long d() {
    return c.c().longValue();
  }

  static {
    // Decodes the flag names, the string default and the config uri.
    String[] decoded = new String[7];
    String encoded = "";
    int limit = 140;
    char length = '\u001d';
    int index = 0;
    int end = -1;
    outer:
    while (true) {
      int key = 93;
      int start = end + 1;
      String part = encoded.substring(start, start + length);
      int pass = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int count = chars.length;
        for (int pos = 0; count > pos; pos++) {
          char ch = chars[pos];
          int slot = pos % 7;
          chars[pos] = (char) (ch ^ ((slot != 0
              ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 87 : 98 : 10 : 61 : 82 : 109 : 37) ^ key));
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
          limit = 38;
          encoded = "";
          index = nextIndex;
          length = '\u0003';
          next = -1;
        } else {
          int nextIndex = index + 1;
          decoded[index] = value;
          next = start + length;
          if (next >= limit) {
            bj config = new bj(eC.a(decoded[6]));

            e = config.a(decoded[0], false);
            a = config.a(decoded[1], -3.0D);
            c = config.a(decoded[4], -2L);
            d = config.a(decoded[2], -1L);
            b = config.a(decoded[3], decoded[5]);
            break outer;
          }
          length = encoded.charAt(next);
          index = nextIndex;
        }
        key = 11;
        start = next + 1;
        part = encoded.substring(start, start + length);
        pass = 0;
      }
    }
  }
}
