package net;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A datagram with its address, port and data buffer, plus metadata and a
 * sequential id.
 */

public class Datagram
{
    /**
     * The Datagram id, taken from instanceCount when the Datagram is created.
     */
    protected int id = instanceCount++;

    /**
     * instanceCount contains a count of all Datagram objects
     * which have been created.
     */
    protected static int instanceCount = 0;
    private final InetAddress address;
    private final int port;

    /**
     * data of the Datagram
     */
    private final byte[] data;

    /**
     * meta holds the metadata of this Datagram
     */
    protected Stopwatch meta = new Stopwatch();

    /**
     * Returns the data buffer of this Datagram.
     */

    public byte[] getData()
    {
        return data;
    }

    /**
     * Creates this Datagram from the address, port and buffer of a
     * DatagramPacket.
     * @param dp the packet to take the fields from
     */
    protected Datagram(DatagramPacket dp)
    {
        this(dp.getAddress(), dp.getPort(), dp.getData(), dp.getOffset(),
                dp.getLength());
    }

    /**
     * Creates this Datagram from a copy of the len bytes of data from off on.
     */
    protected Datagram(InetAddress address, int port, byte[] data, int off, int len)
    {
        this.address = address;
        this.port = port;
        this.data = Arrays.copyOfRange(data, off, off + len);
    }

}
