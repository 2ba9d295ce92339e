package core.interfaces;

public interface Consumer2<X> {
    void accept(X s);
}
