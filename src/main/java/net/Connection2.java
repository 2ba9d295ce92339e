package net;

import java.io.Closeable;
import java.io.IOException;

import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Resolver;

/**
 * Интерфейс каналов передачи данных
 * 
 */
public interface Connection2 extends Resolver,Closeable {

	public abstract Message encode(Message packet);

	public abstract void send(Message message, boolean flag)
			throws IOException;

	public abstract Name[] getFrames();

	public abstract Message decode(Message packet);

    boolean isReady();
    boolean isOpen();
}
