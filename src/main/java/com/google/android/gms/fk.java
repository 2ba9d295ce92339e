/*
 * Declares an abstract, result-typed type whose subclasses supply Executor-based listener
 * registration and the accessors below. Its static initializer decodes h, the message used by the
 * one concrete method.
 */
package com.google.android.gms;

import java.util.concurrent.Executor;

public abstract class fk<TResult> {
  /**
   * Static value shared by every instance, read and written only through b() and b(int).
   */
  private static int b;
  private static final String h;

  public static int b() {
    return b;
  }

  public static void b(int value) {
    b = value;
  }

  public static int f() {
    // Gives 114 while b is zero and 0 once b is nonzero.
    return b() == 0 ? 114 : 0;
  }

  // Decodes the message of the unsupported-operation error.
  static {
    if (f() == 0) b(76);
    char[] charArray = "".toCharArray();
    int length = charArray.length;
    for (int i = 0; length > i; i++) {
      char c = charArray[i];
      int mask = 60;
      switch (i % 7) {
        case 0:
          mask = 32;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 28;
          break;
        case 3:
          mask = 113;
          break;
        case 4:
          mask = 24;
          break;
        case 5:
          mask = 84;
          break;
      }
      // Position 3, for example, uses mask 113, so its char is XORed with 113 ^ 32 = 81; position
      // 6 keeps the default mask 60.
      charArray[i] = (char) (mask ^ c ^ 32);
    }
    String s = new String(charArray);
    h = s.intern();
  }

  public abstract fk<TResult> a(Executor executor, ba listener);

  public abstract fk<TResult> a(Executor executor, ResultCallback2<? super TResult> listener);

  public fk<TResult> a(Executor executor, dx listener) {
    // Subclasses that do not override this overload make every such call throw.
    throw new UnsupportedOperationException(h);
  }

  public abstract Exception c();

  public abstract TResult e();

  public abstract boolean a();

  public abstract boolean d();

  public abstract boolean g();
}
