package net;

import java.io.Closeable;
import java.io.IOException;

import org.Channel;
import org.Frame;
import org.OutgoingMessage;
import org.Packet;

/**
 * Интерфейс каналов передачи данных
 * 
 */
public interface Connection2 extends Channel,Closeable {

	public abstract Packet encode(Packet packet);

	public abstract void send(OutgoingMessage message, boolean flag)
			throws IOException;

	public abstract Frame[] getFrames();

	public abstract Packet decode(Packet packet);

    boolean isReady();
    boolean isOpen();
}
