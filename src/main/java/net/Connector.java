package net;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Opcode;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * Advertises service instances on the local network by multicast DNS
 * (RFC 6762) with DNS service discovery records (RFC 6763): connect announces
 * an instance and from then on answers the queries for it, disconnect
 * withdraws it with a goodbye (TTL 0), close stops the channels.
 */
public class Connector implements Closeable {
	private static final int PORT = 5353;
	private static final String GROUP_IPV4 = "224.0.0.251";
	private static final String GROUP_IPV6 = "FF02::FB";
	/** TTL of the records that name a host (SRV, A, AAAA), RFC 6762 section 10. */
	private static final long HOST_TTL = 120;
	/** TTL of the other records (PTR, TXT). */
	private static final long OTHER_TTL = 4500;

	private static final Logger logger = Loggers.getLogger(Connector.class, false);

	private final List<UdpEndpoint> channels = new ArrayList<UdpEndpoint>();
	private final Broadcaster<ResourceListener> listeners = new Broadcaster<ResourceListener>(ResourceListener.class);
	private final Map<Name, ServiceInstance> services = new ConcurrentHashMap<Name, ServiceInstance>();

	/**
	 * Opens a multicast DNS channel on each address of each multicast capable
	 * network interface that is up.
	 */
	public Connector() throws IOException {
		listeners.addTarget(new ResourceListener() {
			public void onResource(Datagram datagram) {
				answer(datagram);
			}
		});
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface iface = interfaces.nextElement();
			if (!iface.isUp() || iface.isLoopback() || !iface.supportsMulticast())
				continue;
			for (Enumeration<InetAddress> addresses = iface.getInetAddresses(); addresses.hasMoreElements();) {
				InetAddress address = addresses.nextElement();
				InetAddress group = InetAddress.getByName(address instanceof Inet6Address ? GROUP_IPV6 : GROUP_IPV4);
				try {
					UdpChannel channel = new UdpChannel(address, group, PORT, listeners.getProxy());
					channel.start();
					channels.add(channel);
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		if (channels.isEmpty())
			throw new IOException("no multicast capable network interface");
	}

	/**
	 * Announces the service and answers the queries for it from now on.
	 * @return the service announced
	 */
	public ServiceInstance connect(ServiceInstance service) throws IOException {
		services.put(service.getName(), service);
		send(records(service, false));
		return service;
	}

	/**
	 * Withdraws the service of that name.
	 * @return false if no service of that name is announced
	 */
	public boolean disconnect(ClassNameParser name) throws IOException {
		ServiceInstance service = services.remove(name);
		if (service == null)
			return false;
		send(records(service, true));
		return true;
	}

	public void close() throws IOException {
		synchronized (channels) {
			for (UdpEndpoint channel : channels)
				channel.close();
			channels.clear();
		}
		listeners.close();
	}

	private void answer(Datagram datagram) {
		try {
			Message query = new Message(datagram.getData());
			if (query.getHeader().getFlag(org.xbill.DNS.Flags.QR) || query.getHeader().getOpcode() != Opcode.QUERY)
				return;
			List<Record> answers = new ArrayList<Record>();
			for (Record question : query.getSection(Section.QUESTION))
				for (ServiceInstance service : services.values())
					for (Record record : records(service, false))
						if (record.getName().equals(question.getName())
								&& (question.getType() == Type.ANY || question.getType() == record.getType()))
							answers.add(record);
			if (!answers.isEmpty())
				send(answers.toArray(new Record[0]));
		} catch (IOException e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	/** The PTR, SRV, TXT and address records of the service; with TTL 0 for a goodbye. */
	private static Record[] records(ServiceInstance service, boolean goodbye) {
		Name instance = service.getName();
		Name host = service.getHost();
		long hostTtl = goodbye ? 0 : HOST_TTL;
		long otherTtl = goodbye ? 0 : OTHER_TTL;
		List<Record> records = new ArrayList<Record>();
		records.add(new PTRRecord(serviceType(instance), DClass.IN, otherTtl, instance));
		records.add(new SRVRecord(instance, DClass.IN, hostTtl, service.getPriority(), service.getWeight(),
				service.getPort(), host));
		String[] entries = service.getEntries();
		records.add(new TXTRecord(instance, DClass.IN, otherTtl,
				entries == null || entries.length == 0 ? Collections.singletonList("") : Arrays.asList(entries)));
		InetAddress[] addresses = service.getAddresses();
		if (addresses != null)
			for (InetAddress address : addresses)
				records.add(address instanceof Inet6Address ? new AAAARecord(host, DClass.IN, hostTtl, address)
						: new ARecord(host, DClass.IN, hostTtl, address));
		return records.toArray(new Record[0]);
	}

	/** The service type of an instance name: from its first label that starts with '_'. */
	private static Name serviceType(Name instance) {
		for (int i = 0; i < instance.labels(); i++)
			if (instance.getLabelString(i).startsWith("_"))
				return new Name(instance, i);
		return instance;
	}

	private void send(Record[] records) throws IOException {
		Message response = new Message(0);
		response.getHeader().setFlag(org.xbill.DNS.Flags.QR);
		response.getHeader().setFlag(org.xbill.DNS.Flags.AA);
		for (Record record : records)
			response.addRecord(record, Section.ANSWER);
		byte[] wire = response.toWire();
		synchronized (channels) {
			for (UdpEndpoint channel : channels)
				channel.send(wire);
		}
	}
}
