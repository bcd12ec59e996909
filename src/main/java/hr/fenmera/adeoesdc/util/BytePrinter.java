/*
 * Builds a byte array in memory by appending single bytes, arrays, and shorts, ints and longs
 * encoded in a chosen byte order. The accumulated bytes can be read back or hashed with MD5 at any
 * time without being cleared.
 */
package hr.fenmera.adeoesdc.util;

import hr.fenmera.adeoesdc.model.AdeoESDCException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class BytePrinter {

    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public void print(byte val) {
        stream.write(val);
    }

    public void print(byte[] val) {
        stream.write(val, 0, val.length);
    }

    public void print(short val, ByteOrder order) {
        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.order(order);
        buff.putShort(val);
        print(buff.array());
    }

    public void print(int val, ByteOrder order) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(order);
        buff.putInt(val);
        print(buff.array());
    }

    public void print(long val, ByteOrder order) {
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(order);
        buff.putLong(val);
        print(buff.array());
    }

    public void print(long val, ByteOrder order, int minByteSize) {
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.order(order);
        buff.putLong(val);
        // Keeps the last minByteSize bytes of the 8-byte encoding, which for BIG_ENDIAN are the
        // low-order ones: 258 with a size of 2 writes 01 02. minByteSize must lie from 0 to 8, or
        // copyOfRange throws.
        print(Arrays.copyOfRange(buff.array(), 8 - minByteSize, 8));
    }

    public byte[] getMD5Hash() throws AdeoESDCException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return messageDigest.digest(toByteArray());
        } catch (NoSuchAlgorithmException e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public byte[] toByteArray() {
        // Returns a copy, so later prints do not change an array that was already returned.
        return stream.toByteArray();
    }
}
