package net;

public interface ResourceListener {
    void onResource(Datagram datagram);
}
