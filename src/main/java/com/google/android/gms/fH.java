package com.google.android.gms;

/**
 * Holds a value that is either set directly or known only by its {@link A} form.
 */
public class fH {

    private static final f a = f.a();

    /** The set value, or null. */
    private volatile a7 b;

    private A c;

    /** Cached {@link A} form, or null if not built yet. */
    private volatile A d;

    private final a7 b(a7 value) {
        if (this.b == null) {
            synchronized (this) {
                if(this.b == null)
                    try {
                        if (false) {
                            throw (gW) null;
                        }
                        this.b = value;
                        d = A.a;
                    } catch (gW exception) {
                        this.b = value;
                        d = A.a;
                    }
            }
        }
        return this.b;
    }

    public final A b() {
        int[] flags = K.d_4();
        if (d != null) {
            return d;
        }
        synchronized (this) {
            if (d != null) {
                return d;
            }
            if (b == null) {
                d = A.a;
                if (flags != null)
                    d = b.b();
            } else {
                d = b.b();
            }
            return d;
        }
    }

    /**
     * Replaces the held value and clears the cached forms.
     *
     * @return the previous value.
     */
    public final a7 a(a7 value) {
        a7 originalValue = this.b;
        c = null;
        d = null;
        this.b = value;
        return originalValue;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof fH)) {
            return false;
        }

        fH other = (fH) object;
        a7 value = this.b;
        a7 otherValue = other.b;
        if (value == null && otherValue == null) return b().equals(other.b());
        if (value != null && otherValue != null) return value.equals(otherValue);
        if (value != null) return value.equals(other.b(value.c()));
        return b(otherValue.c()).equals(otherValue);
    }

    public final int a() {
        if (d != null) return d.c();
        if (b != null) return b.c_3();
        return 0;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
