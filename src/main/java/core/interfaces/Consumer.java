/*
 * A one-method callback that receives a single value of type X.
 */
package core.interfaces;

public interface Consumer<X> {
    void accept(X s);
}
