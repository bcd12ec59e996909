/*
 * Packs a command header, Lc, data and Le into the fixed 520-byte frame that the PSAM driver
 * sends.
 */
package hr.fenmera.adeoesdc.bl.drivers;

public class CiontekAPDUSend {
    public byte[] Command = null;
    public byte[] DataIn = null;
    public short Lc;
    public short Le;

    public CiontekAPDUSend(byte[] Command, short Lc, byte[] DataIn, short Le) {
        this.Command = Command;
        this.Lc = Lc;
        this.DataIn = DataIn;
        this.Le = Le;
    }

    public byte[] getBytes() {
        // layout: command header, Lc (big-endian) at 4, data from 6, Le (big-endian) at 518
        byte[] os = new byte[520];
        System.arraycopy(this.Command, 0, os, 0, this.Command.length);
        // Lc is stored high byte first, so 300 gives 1 and 44; DataIn must fit the 512 bytes from
        // index 6 to 517.
        os[4] = (byte) (Lc / 256);
        os[5] = (byte) (Lc % 256);
        System.arraycopy(this.DataIn, 0, os, 6, this.DataIn.length);
        os[518] = (byte) (Le / 256);
        os[519] = (byte) (Le % 256);
        return os;
    }
}
