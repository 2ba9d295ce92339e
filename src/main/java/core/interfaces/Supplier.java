/*
 * Generic no-argument factory returning a value of type T from get.
 */
package core.interfaces;

public interface Supplier<T> {
    public T get();
}
