/*
 * Single-method check for whether a value of type T is present.
 */
package core.interfaces;

public interface CheckContains<T> {
    boolean contains(T value) ;
}
