package net;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.Options;

public abstract class UdpEndpoint implements Runnable, Closeable {
    private static boolean debug;
	private static final String[] strings;
	protected static final Logger logger;
	protected ResourceListener listener;
	protected transient boolean closed;
	protected ExecutorHub scheduler;
	protected boolean ipv6;
	private ScheduledFuture<?> watchdogFuture;
	protected InetAddress remoteAddress;
	protected InetAddress localAddress;
	protected boolean keepAlive;
	protected int ttl;
	protected int maxPacketSize;
	protected Thread thread;

	public UdpEndpoint(InetAddress remoteAddress, InetAddress localAddress,
			int ttl, ResourceListener listener)
			throws IOException {
		closed = false;
		scheduler = ExecutorHub.getInstance();
		maxPacketSize = 1500;
		keepAlive = false;
		thread = null;
		boolean debugMode = isProduction();
		String as[] = strings;
		keepAlive = Options.check(as[7]);
		setRemoteAddress(remoteAddress);
		this.localAddress = localAddress;
		setTtl(ttl);
		if (localAddress != null && remoteAddress.getAddress().length != localAddress.getAddress().length)
			throw new IOException(as[0]);
		ipv6 = remoteAddress.getAddress().length > 4;
		this.listener = listener;
		if (debugMode) {
			int ai[] = new int[5];
			StateHelper.setState(ai);
		}
	}

	public void start() {
		closed = false;
		if (keepAlive) {
			watchdogFuture = scheduler
					.scheduleAtFixedRate(new Runnable() {
						private static final String[] strings;

						// strings are stored XOR-encoded in chunks; each chunk's length follows the previous chunk
						static {
							String as[] = new String[8];
							char chunkLength = 3;
							int end = -1;
							int index = 0;
							while (true) {
								int start = end + 1;
								end = chunkLength + start;
								char ac[] = "".substring(start, end).toCharArray();
								int length = ac.length;
								for (int k = 0; length > k; k++) {
									char c2;
									switch (k % 7) {
									case 0:
										c2 = 110;
										break;
									case 1:
										c2 = 105;
										break;
									case 2:
										c2 = 64;
										break;
									case 3:
										c2 = 116;
										break;
									case 4:
										c2 = 102;
										break;
									case 5:
										c2 = 108;
										break;
									default:
										c2 = 28;
										break;
									}
									ac[k] = (char) (ac[k] ^ (0x79 ^ c2));
								}
								String s = new String(ac).intern();
								int next = index + 1;
								as[index] = s;
								if (end >= 126) {
									char chunkLength2 = 14;
									int end2 = -1;
									while (true) {
										int start2 = end2 + 1;
										end2 = chunkLength2 + start2;
										char ac1[] = "".substring(start2, end2).toCharArray();
										int length1 = ac1.length;
										for (int k = 0; length1 > k; k++) {
											char c2;
											switch (k % 7) {
											case 0:
												c2 = 110;
												break;
											case 1:
												c2 = 105;
												break;
											case 2:
												c2 = 64;
												break;
											case 3:
												c2 = 116;
												break;
											case 4:
												c2 = 102;
												break;
											case 5:
												c2 = 108;
												break;
											default:
												c2 = 28;
												break;
											}
											ac1[k] = (char) (ac1[k] ^ (c2 ^ 0x7e));
										}
										String s1 = new String(ac1).intern();
										int next2 = next + 1;
										as[next] = s1;
										if (end2 >= 63) {
											strings = as;
											break;
										}
										chunkLength2 = "".charAt(end2);
										next = next2;
									}
									break;
								}
								chunkLength = "".charAt(end);
								index = next;
							}
						}

						public void run() {
						if(closed)
							return;
						long timeNow = System.currentTimeMillis();
						long timePrev = Dispatcher.lastRun;
						boolean running = isRunning();
						if(timeNow > timePrev + 100000L)
						{
							String message = strings[1] + (double) (long)(timeNow - timePrev) / 1000D + strings[2];
							if(!scheduler.isActive())
								message = message + strings[3];
							logger.logp(Level.WARNING, getClass().getPackage().getName() + strings[6], strings[4], message);
						}
						if(!running){
							logger.logp(Level.WARNING, getClass().getPackage().getName() + strings[5], strings[0], strings[7]);
							try {close();}catch(IOException ex){}
						}
					}

				}, 1L, 1L, TimeUnit.SECONDS);
		}
		Thread thread = new Thread(this);
		thread.setName(strings[5]);
		thread.setPriority(7);
		thread.setDaemon(true);
		thread.start();
		this.thread = thread;
	}

	public void close() throws IOException {
		ScheduledFuture<?> future = watchdogFuture;
		if (future != null)
			future.cancel(true);
		closed = true;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public boolean isIpv4() {
		return !ipv6;
	}

	public boolean isIpv6() {
		return ipv6;
	}

	public boolean isRunning() {
		return !closed && scheduler.isActive();
	}
	public abstract void send(byte[] abyte) throws IOException;

	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public static void setDebug(boolean debug) {
		UdpEndpoint.debug = debug;
	}

	public static boolean isProduction() {
		return !isDebug();
	}

	public static boolean isDebug() {
		return debug;
	}

	// strings are stored XOR-encoded in chunks; each chunk's length follows the previous chunk
	static {
		String as[] = new String[8];
		setDebug(true);
		char chunkLength = 69;
		int end = -1;
		int index = 0;
		while (true) {
			int start = end + 1;
			end = chunkLength + start;
			char ac[] = "".substring(start, end).toCharArray();
			int length = ac.length;
			for (int k = 0; length > k; k++) {
				char c2;
				switch (k % 7) {
				case 0:
					c2 = 98;
					break;
				case 1:
					c2 = 63;
					break;
				case 2:
					c2 = 70;
					break;
				case 3:
					c2 = 88;
					break;
				case 4:
					c2 = 32;
					break;
				case 5:
					c2 = 127;
					break;
				default:
					c2 = 64;
					break;
				}
				ac[k] = (char) (ac[k] ^ (0x4d ^ c2));
			}
			String s = new String(ac).intern();
			int next = index + 1;
			as[index] = s;
			if (end >= 150) {
				char chunkLength2 = 20;
				int end2 = -1;
				while (true) {
					int start2 = end2 + 1;
					end2 = chunkLength2 + start2;
					char ac1[] = "".substring(start2, end2).toCharArray();
					int length1 = ac1.length;
					for (int k = 0; length1 > k; k++) {
						char c2;
						switch (k % 7) {
						case 0:
							c2 = 98;
							break;
						case 1:
							c2 = 63;
							break;
						case 2:
							c2 = 70;
							break;
						case 3:
							c2 = 88;
							break;
						case 4:
							c2 = 32;
							break;
						case 5:
							c2 = 127;
							break;
						default:
							c2 = 64;
							break;
						}
						ac1[k] = (char) (0x70 ^ c2 ^ ac1[k]);
					}
					String s1 = new String(ac1).intern();
					int next2 = next + 1;
					as[next] = s1;
					if (end2 >= 48) {
						strings = as;
						String name = UdpEndpoint.class.getName();
						String[] values = strings;
						logger = Loggers.getLogger(name,
								Options.check(values[6]) || Options.check(values[2])
										|| Options.check(values[4]) || Options.check(values[3])
										|| Options.check(values[1]));
						break;
					}
					chunkLength2 = "".charAt(end2);
					next = next2;
				}
				break;
			}
			chunkLength = "".charAt(end);
			index = next;
		}
	}

	protected static class Dispatcher implements Runnable {

		private static final String[] strings;
		private static long lastRun = -1L;
		ResourceListener listener;
		private final Datagram resources[];

		public void run() {
			boolean debugMode = UdpEndpoint.isProduction();
			logger.logp(Level.FINE, getClass().getName(), strings[11],
					strings[0] + resources.length + strings[7]);
			lastRun = System.currentTimeMillis();
			ResourceListener rl = listener;
			Datagram aresourceimpl[] = resources;
			int i = aresourceimpl.length;
			for (int j = 0; j < i;) {
				Datagram r = aresourceimpl[j];
				try {
					if (logger.isLoggable(Level.FINE)) {
						double dTime = r.meta.stop(TimeUnit.MILLISECONDS);

						String s = strings[9] + dTime + strings[5] + r.id
								+ "";
						logger.logp(Level.FINE, getClass().getName(),
								strings[6], s);
						Stopwatch.startTimer();
						String s1 = strings[4] + r.id + strings[8];
						logger.logp(Level.FINE, getClass().getName(),
								strings[6], s1);
					}
					rl.onResource(r);
					if (logger.isLoggable(Level.FINE)) {

						String s2 = strings[2] + r.id
								+ strings[3] + Stopwatch.stopTimer(TimeUnit.MILLISECONDS) + strings[1];

						logger.logp(Level.FINE, getClass().getName(),
								strings[6], s2);
					}
				} catch (Throwable ex) {
						String s = strings[10] + ex.getMessage();
						logger.log(Level.WARNING, s, ex);
				}
				j++;
				if (debugMode)
					break;
			}

			if (StateHelper.getState() == null)
				UdpEndpoint.setDebug(!debugMode);
		}

		protected Dispatcher(ResourceListener listener, Datagram... resources) {
			this.listener = listener;
			this.resources = resources;
			if (lastRun <= 0L)

			{
				lastRun = System.currentTimeMillis();
			}
		}

		// strings are stored XOR-encoded in chunks; each chunk's length follows the previous chunk
		static {
			String as[] = new String[12];
			char chunkLength = 8;
			int end = -1;
			int index = 0;
			while (true) {
				int start = end + 1;
				end = chunkLength + start;
				char ac[] = "".substring(start, end).toCharArray();
				int length = ac.length;
				for (int k = 0; length > k; k++) {
					char c2;
					switch (k % 7) {
					case 0:
						c2 = 114;
						break;
					case 1:
						c2 = 7;
						break;
					case 2:
						c2 = 77;
						break;
					case 3:
						c2 = 32;
						break;
					case 4:
						c2 = 76;
						break;
					case 5:
						c2 = 115;
						break;
					default:
						c2 = 45;
						break;
					}
					ac[k] = (char) (ac[k] ^ (0x60 ^ c2));
				}
				String s = new String(ac).intern();
				int next = index + 1;
				as[index] = s;
				if (end >= 181) {
					char chunkLength2 = 32;
					int end2 = -1;
					while (true) {
						int start2 = end2 + 1;
						end2 = chunkLength2 + start2;
						char ac1[] = "".substring(start2, end2).toCharArray();
						int length1 = ac1.length;
						for (int k = 0; length1 > k; k++) {
							char c6;
							switch (k % 7) {
							case 0:
								c6 = 114;
								break;
							case 1:
								c6 = 7;
								break;
							case 2:
								c6 = 77;
								break;
							case 3:
								c6 = 32;
								break;
							case 4:
								c6 = 76;
								break;
							case 5:
								c6 = 115;
								break;
							default:
								c6 = 45;
								break;
							}
							ac1[k] = (char) (0x30 ^ c6 ^ ac1[k]);
						}
						String s1 = new String(ac1).intern();
						int next2 = next + 1;
						as[next] = s1;
						if (end2 >= 36) {
							strings = as;
							lastRun = -1L;
							break;
						}
						chunkLength2 = "".charAt(end2);
						next = next2;
					}
					break;
				}
				chunkLength = "".charAt(end);
				index = next;
			}
		}
	}

}
