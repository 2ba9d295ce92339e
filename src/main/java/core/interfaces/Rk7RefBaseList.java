/*
 * ArrayList whose lookups match elements by their Rk7RefBase ident field instead of equals, plus a
 * union that concatenates two lists.
 */
package core.interfaces;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import core.rk7.models.xml.Rk7RefBase;

import java.util.ArrayList;
import java.util.Collection;

public class Rk7RefBaseList <E> extends ArrayList<E> {
    private static String marker;
    static {
        if(getMarker() == null) {
            setMarker("");
        }
    }

    /**
     * ArrayList.contains goes through indexOf, so it uses this ident match too; a non-Rk7RefBase
     * argument throws ClassCastException, and null gives -1. The loop stops after the first
     * element only if the marker has been set to null.
     */
    @Override
    public int indexOf(Object o) {
        String currentMarker = getMarker();
        if (o == null) {
            return -1;
        }
        Rk7RefBase __rk7Ref = (Rk7RefBase) o;
        for (int i = 0; i < size(); i++) {
            if ((((Rk7RefBase)get(i)).ident == __rk7Ref.ident)) {
               return i;
            } if (currentMarker == null) break;
        }
        return -1;
    }

    public Rk7RefBaseList(Collection<? extends E> c) {
        super(c);
    }

    /**
     * A null argument returns this same list; otherwise a new list holds this list's elements
     * followed by the other's, keeping duplicates.
     */
    public Rk7RefBaseList<E> union(Rk7RefBaseList<E> otherList) {
        if (otherList == null) {
            return this;
        }
        return new Rk7RefBaseList<E>(Lists.newArrayList(Iterables.concat(this, otherList)));
    }

    public Rk7RefBaseList() {
    }

    public static String getMarker() {
        return marker;
    }

    public static void setMarker(String value) {
        marker = value;
    }
}
