/*
 * Sends one 48-byte NTP client packet over UDP and works out the server clock's offset from the
 * reply's three server timestamps and the local arrival time. Timestamps are converted between
 * Java milliseconds and NTP 32.32 fixed-point seconds since 1900. getClockOffset only means
 * something after requestTime has returned true. A failed request leaves the previous offset in
 * place.
 */
package hr.fenmera.adeoesdc.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple NTP (RFC 4330) client: one request over UDP port 123 gives the offset of the server's
 * clock from this device's clock.
 */
public class SNTPClient {

    private static final String TAG = "SNTPClient";

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from the NTP epoch (1900) to the Java epoch (1970).
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long clockOffset;

    /**
     * Returns true when the server answered within timeoutMs; getClockOffset then holds the
     * offset in milliseconds to add to this device's clock.
     */
    public boolean requestTime(String host, int timeoutMs) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode sits in the low three bits and version in bits 3 to 5, so 3 | (3 << 3) = 27;
            // the leap indicator stays zero.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // The server echoes this transmit time back as the originate time, so originateTime
            // below is requestTime to the millisecond.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            // The reply reuses the request buffer and overwrites it.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Offset = ((T2 - T1) + (T3 - T4)) / 2. For example, T1=1000, T2=1600, T3=1610 and
            // T4=1020 give (600 + 590) / 2 = 595 ms.
            clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            return true;
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            return false;
        }
    }

    public long getClockOffset() {
        return clockOffset;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // The fraction counts 2^-32 seconds; 0x80000000 becomes 2147483648 * 1000 / 2^32 = 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // The masks stop bytes from sign-extending. The first byte is widened to long so that a
        // shift of 24 cannot make the value negative.
        return ((long) (buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // For example, 500 ms becomes 500 * 2^32 / 1000 = 0x80000000.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        // Writes big-endian, filling from the lowest-order byte at index 3 back to index 0.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xFF);
            buffer[offset + 4 + i] = (byte) (fraction & 0xFF);
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
