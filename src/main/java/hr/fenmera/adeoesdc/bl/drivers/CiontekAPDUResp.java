/*
 * Splits a reader reply into length, data and two status bytes, and rejoins only the used part.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import hr.fenmera.adeoesdc.util.BytePrinter;

public class CiontekAPDUResp {
    final int bufferSize = 2048;
    public short LenOut = 0;

    public byte[] DataOut = new byte[bufferSize];
    public byte SWA = 0;
    public byte SWB = 0;

    public CiontekAPDUResp(short LenOut, byte[] DataOut, byte SWA, byte SWB) {
        this.LenOut = LenOut;
        this.DataOut = DataOut;
        this.SWA = SWA;
        this.SWB = SWB;
    }

    /**
     * abtRecvData needs at least 2052 bytes; for example, leading bytes 0x10, 0x01 give LenOut 16
     * + 1 * 256 = 272.
     */
    public CiontekAPDUResp(byte[] abtRecvData) {
        // layout: 2-byte little-endian length, 2048 data bytes, then SW1 and SW2
        LenOut = (short) ((abtRecvData[0] & 0xFF) + (abtRecvData[1] & 0xFF) * 256);
        System.arraycopy(abtRecvData, 2, DataOut, 0, bufferSize);
        SWA = abtRecvData[2050];
        SWB = abtRecvData[2051];
    }

    /**
     * Copies the first LenOut data bytes and then SWA and SWB, so LenOut must lie within 0 to
     * DataOut.length; LenOut 2 yields four bytes.
     */
    public byte[] toTruncatedByteArray() {
        BytePrinter printer = new BytePrinter();
        byte[] resp = new byte[LenOut];
        System.arraycopy(DataOut, 0, resp, 0, LenOut);
        printer.print(resp);
        printer.print(SWA);
        printer.print(SWB);
        return printer.toByteArray();
    }
}
