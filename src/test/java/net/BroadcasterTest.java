/*
 * Tests Broadcaster, which builds a proxy of a listener interface that passes each call on to its
 * registered targets. It checks call order, that a duplicate target is ignored, that a
 * SkipException stops the remaining targets, and that other failures reach the caller. It also
 * checks that a real UDP datagram reaches two listeners through a proxy call run on ExecutorHub.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BroadcasterTest {

	/**
	 * The method declares throws Exception so that targets may throw any exception, SkipException
	 * included, through the proxy.
	 */
	interface Sink {
		void put(String value) throws Exception;
	}

	@Test
	public void proxyCallsEachTargetOnceUntilSkipped() throws Exception {
		final List<String> seen = new ArrayList<String>();
		Broadcaster<Sink> broadcaster = new Broadcaster<Sink>(Sink.class);
		Sink first = new Sink() {
			public void put(String value) {
				seen.add("first " + value);
			}
		};
		Sink skipping = new Sink() {
			public void put(String value) throws Exception {
				seen.add("skipping " + value);
				throw new Broadcaster.SkipException();
			}
		};
		Sink last = new Sink() {
			public void put(String value) {
				seen.add("last " + value);
			}
		};
		broadcaster.addTarget(first);
		// Adding the same target again has no effect: "first a" appears only once in the expected
		// list.
		broadcaster.addTarget(first);
		broadcaster.addTarget(last);
		broadcaster.getProxy().put("a");
		// Removing last and adding it back puts it after skipping. For "b" the order is first,
		// then skipping, whose SkipException ends the call before last runs.
		broadcaster.removeTarget(last);
		broadcaster.addTarget(skipping);
		broadcaster.addTarget(last);
		broadcaster.getProxy().put("b");
		assertEquals(Arrays.asList("first a", "last a", "first b", "skipping b"), seen);
	}

	@Test(expected = IllegalStateException.class)
	public void proxyRethrowsTargetFailure() throws Exception {
		Broadcaster<Sink> broadcaster = new Broadcaster<Sink>(Sink.class);
		broadcaster.addTarget(new Sink() {
			public void put(String value) {
				throw new IllegalStateException(value);
			}
		});
		// The failure leaves the proxy as the target's own IllegalStateException, not wrapped,
		// which the expected attribute of @Test requires.
		broadcaster.getProxy().put("x");
	}

	@Test
	public void datagramReceivedOverLoopbackReachesListeners() throws Exception {
		// The count starts at two, one for each listener; both must run during the single proxy
		// call for the await to succeed.
		final CountDownLatch received = new CountDownLatch(2);
		final List<byte[]> data = new ArrayList<byte[]>();
		Broadcaster<ResourceListener> listeners = new Broadcaster<ResourceListener>(ResourceListener.class);
		for (int i = 0; i < 2; i++)
			listeners.addTarget(new ResourceListener() {
				public void onResource(Datagram datagram) {
					// Copies the bytes, so the later checks do not depend on the array the
					// Datagram holds.
					data.add(Arrays.copyOf(datagram.getData(), 3));
					received.countDown();
				}
			});
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system pick a free port; the send then reads the receiver's port back
		// with getLocalPort.
		DatagramSocket receiver = new DatagramSocket(0, loopback);
		DatagramSocket sender = new DatagramSocket(0, loopback);
		try {
			byte[] payload = {1, 2, 3};
			sender.send(new DatagramPacket(payload, payload.length, loopback, receiver.getLocalPort()));
			// The buffer is 1500 bytes, but after receive the packet length is 3, so the Datagram
			// gives exactly the three payload bytes.
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			receiver.receive(p);
			final Datagram datagram = new Datagram(p);
			assertArrayEquals(payload, datagram.getData());
			final ResourceListener proxy = listeners.getProxy();
			// The proxy call runs on an ExecutorHub thread. The await waits for it for up to five
			// seconds, and it also makes the listeners' list writes visible to this thread.
			ExecutorHub.getInstance().schedule(new Runnable() {
				public void run() {
					proxy.onResource(datagram);
				}
			});
			assertTrue(received.await(5, TimeUnit.SECONDS));
			assertArrayEquals(payload, data.get(0));
			assertArrayEquals(payload, data.get(1));
		} finally {
			sender.close();
			receiver.close();
		}
	}
}
