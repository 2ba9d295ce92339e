package net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Level;

import org.xbill.DNS.Options;

public class UdpChannel extends UdpEndpoint {
	
	private static final String[] messages;
	protected int payloadSize = 512;
	protected boolean multicast = false;
	protected boolean loopback = true;
	protected boolean reuseAddress = true;
	protected int timeToLive = 255;
	private long lastReceived;
	protected DatagramSocket socket;

	public UdpChannel(InetAddress localAddress, InetAddress remoteAddress, int localPort, ResourceListener listener)
			throws IOException {
		super(localAddress, remoteAddress, localPort, listener);
		boolean debug = isDebug();
		if (remoteAddress != null)
			multicast = remoteAddress.isMulticastAddress();
		if (multicast) {
			MulticastSocket ms = new MulticastSocket(localPort);
			String loop = Options.value(messages[14]);
			if (loop != null && loop.length() > 0)
				loopback = messages[6].equalsIgnoreCase(loop) || "".equalsIgnoreCase(loop) || messages[11].equalsIgnoreCase(loop) || "".equalsIgnoreCase(loop);
			String ttl = Options.value(messages[0]);
			if (ttl != null && ttl.length() > 0)
				try {
					timeToLive = Integer.valueOf(ttl);
				} catch (NumberFormatException nfe) {
				}
			reuseAddress = true;

			ms.setLoopbackMode(!loopback);
			ms.setReuseAddress(reuseAddress);
			ms.setTimeToLive(timeToLive);
			ms.setInterface(localAddress);
			ms.joinGroup(remoteAddress);
			socket = ms;
		}
		if (!multicast || !debug)
			socket = new DatagramSocket(new InetSocketAddress(localAddress, localPort));
		NetworkInterface iface = NetworkInterface.getByInetAddress(localAddress);
		if (iface == null)
			iface = NetworkInterface.getByInetAddress(socket.getLocalAddress());
		if (iface == null) {
			InetAddress addr = socket.getInetAddress();
			if (addr != null)
				iface = NetworkInterface.getByInetAddress(addr);
		}
		if (iface != null)
			try {
				maxPacketSize = iface.getMTU();
			} catch (SocketException e) {
				iface = null;
				logger.logp(Level.WARNING, getClass().getName(), messages[16], messages[1] + iface + messages[2]);
			}
		if (iface == null) {
			Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
			maxPacketSize = 1500;
			while (intfs.hasMoreElements()) {
				iface = intfs.nextElement();
				if (!iface.isLoopback() && !iface.isVirtual() && iface.isUp()) {
					int MTU = iface.getMTU();
					if (MTU < maxPacketSize)
						maxPacketSize = MTU;
				}
				if (!debug)
					break;
			}
		}
		payloadSize = maxPacketSize - 40 - 8;
	}

	public int getPayloadSize() {
		return payloadSize;
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (multicast)
			try {
				((MulticastSocket) socket).leaveGroup(localAddress);
			} catch (SecurityException se) {
				logger.log(Level.WARNING, messages[12] + localAddress.getAddress() + messages[5] + se.getMessage(), se);
			} catch (Exception e) {
				logger.log(Level.WARNING, messages[3] + localAddress.getAddress() + messages[8] + e.getMessage(), e);
			}
		socket.close();
	}

	@Override
	public void send(byte[] buf) throws IOException {
		if (closed)
			return;
		DatagramPacket p = new DatagramPacket(buf, buf.length, localAddress, ttl);
		try {
			if (multicast)
				((MulticastSocket) socket).setTimeToLive(timeToLive);
			socket.send(p);
		} catch (IOException ioe) {
			logger.log(Level.FINE, messages[7] + p.getSocketAddress() + messages[15], ioe);
			if (messages[4].equalsIgnoreCase(ioe.getMessage()))
				close();
			IOException e2 = new IOException(messages[20] + ioe.getMessage() + messages[13] + p.getSocketAddress() + messages[18], ioe);
			e2.setStackTrace(ioe.getStackTrace());
			throw e2;
		}
	}

	@Override
	public void run() {
		boolean debug = isDebug();
		lastReceived = System.currentTimeMillis();
		while (!closed)
			try {
				DatagramPacket p = new DatagramPacket(new byte[maxPacketSize], maxPacketSize);
				socket.receive(p);
				lastReceived = System.currentTimeMillis();
				if (p.getLength() > 0) {
					Datagram d = new Datagram(p);
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, getClass().getName(), messages[10], messages[17] + d.id + messages[21]);
						d.meta.start();
					}
					scheduler.schedule(new Dispatcher(listener, d));
				}
			} catch (SecurityException e) {
				logger.log(Level.WARNING, messages[9] + localAddress + messages[8] + e.getMessage(), e);
			} catch (Exception e) {
				if (!closed || logger.isLoggable(Level.FINE))
					logger.log(Level.WARNING, messages[19] + localAddress + messages[8] + e.getMessage(), e);
				if (!debug)
					break;
			}
	}

	@Override
	public boolean isRunning() {
		return super.isRunning() && socket.isBound() && !socket.isClosed() && lastReceived <= System.currentTimeMillis() + 2 * 60 * 1000;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	static {
		String[] decodedStrings = new String[22];
		char register = '\u000f';
		int offset = -1;
		int index = 0;
		while (true) {
			int start = offset + 1;
			offset = register + start;
			char[] chars = "".substring(start, offset).toCharArray();
			int length = chars.length;
			for (int i = 0; length > i; i++)
				chars[i] ^= (((i % 7) != 0 ? ((i % 7) != 1 ? ((i % 7) != 2 ? ((i % 7) != 3 ? ((i % 7) != 4 ? ((i % 7) != 5 ? 45 : 78) : 121) : 99)
						: 79) : 96) : 65) ^ 0x68);
			String string = new String(chars).intern();
			decodedStrings[index++] = string;
			if (offset >= 418) {
				register = (char) 0x0B;
				offset = -1;
				break;
			}
			register = "".charAt(offset);
		}
		while (true) {
			int start = offset + 1;
			offset = register + start;
			char[] chars = "".substring(start, offset).toCharArray();
			int length = chars.length;
			for (int i = 0; length > i; i++)
				chars[i] ^= (((i % 7) != 0 ? ((i % 7) != 1 ? ((i % 7) != 2 ? ((i % 7) != 3 ? ((i % 7) != 4 ? ((i % 7) != 5 ? 45 : 78) : 121) : 99)
						: 79) : 96) : 65) ^ 0x33);
			String string = new String(chars).intern();
			decodedStrings[index++] = string;
			if (offset >= 19) {
				break;
			}
			register = "".charAt(offset);
		}
		messages = decodedStrings;
	}
}
