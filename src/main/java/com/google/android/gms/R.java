package com.google.android.gms;

import java.util.Map;

final class R implements Comparable, Map.Entry {
    private final b c;
    private final Comparable a;
    private Object b_2;

    R(b owner, Map.Entry entry) {
        this(owner, (Comparable) entry.getKey(), entry.getValue());
    }

    R(b owner, Comparable comparable, Object obj) {
        this.c = owner;
        this.a = comparable;
        this.b_2 = obj;
    }

    private static boolean a(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    @Override
    public final int compareTo(Object obj) {
        R other = (R) obj;
        return ((Comparable) getKey()).compareTo((Comparable) other.getKey());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) obj;
            if (!a(this.a, entry.getKey()) || !a(this.b_2, entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return this.a;
    }

    @Override
    public final Object getValue() {
        return this.b_2;
    }

    @Override
    public final int hashCode() {
        return (this.a == null ? 0 : this.a.hashCode()) ^ (this.b_2 == null ? 0 : this.b_2.hashCode());
    }

    @Override
    public final Object setValue(Object obj) {
        this.c.g();
        Object obj2 = this.b_2;
        this.b_2 = obj;
        return obj2;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.a);
        String valueOf2 = String.valueOf(this.b_2);
        return new StringBuilder(String.valueOf(valueOf).length() + 1 + String.valueOf(valueOf2).length()).append(valueOf).append("=").append(valueOf2).toString();
    }
}
