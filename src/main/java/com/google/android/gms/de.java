package com.google.android.gms;

final class de {
  private static final String[] a;

  static {
    // Decodes the message parts.
    String[] decoded = new String[3];
    int end = -1;
    char length = '\u0005';
    int index = 0;
    while (true) {
      int start = end + 1;
      end = length + start;
      char[] chars = ""
          .substring(start, end).toCharArray();
      int count = chars.length;
      for (int pos = 0; count > pos; pos++) {
        char ch = chars[pos];
        int slot = pos % 7;
        chars[pos] = (char) (ch ^ ((slot != 0
            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 42 : 119 : 67 : 110 : 72 : 7 : 78) ^ 0x1a));
      }
      String value = new String(chars).intern();
      int nextIndex = index + 1;
      decoded[index] = value;
      if (end >= 52) {
        a = decoded;
        break;
      }
      length = ""
          .charAt(end);
      index = nextIndex;
    }
  }

  static void a(Object reference, Object msg) {
    if (reference == null) {
      String text = String.valueOf(msg);
      int capacity = String.valueOf(text).length() + 24;
      throw new NullPointerException(new StringBuilder(capacity).append(a[1]).append(text).toString());
    }
    if (msg != null) {
      return;
    }
    String text = String.valueOf(reference);
    int capacity = String.valueOf(text).length() + 26;
    throw new NullPointerException(new StringBuilder(capacity)
        .append(a[2]).append(text).append(a[0]).toString());
  }
}
