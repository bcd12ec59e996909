/*
 * Models a command as a four-byte header plus a body, serialized by appending the header's CLA,
 * INS, P1 and P2 bytes and then the body bytes through a BytePrinter. Lc is set separately and is
 * used only by getRawBody, which skips the body's first byte and copies Lc bytes after it.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.BytePrinter;

public class APDUCommand {
    
    private APDUCommandHeader header;
    /**
     * toByteArray never reads this count, so it has to be kept in step with body by whoever sets
     * them.
     */
    private int Lc;
    
    private byte[] body;
    
    public APDUCommand() {
        this.header = new APDUCommandHeader();
    }
    
    public byte[] toByteArray() {
        
        BytePrinter printer = new BytePrinter();
        printer.print(header.getCLA());
        printer.print(header.getINS());
        printer.print(header.getP1());
        printer.print(header.getP2());
        
        printer.print(body);
        
        return printer.toByteArray();
    }
    
    public int getRawBodyLength() {
        return Lc;
    }
    
    public byte[] getRawBody() {
        
        // With Lc at 0, body is never read, so it may be null here.
        if (Lc == 0) {
            return new byte[0];
        }
        
        byte[] bytesRaw = new byte[Lc];
        // Copying starts at index 1, so body must hold at least Lc + 1 bytes; with Lc 3 and body
        // {n, a, b, c} the result is {a, b, c}.
        System.arraycopy(body, 1, bytesRaw, 0, Lc);
        
        return bytesRaw;
    }

    public APDUCommandHeader getHeader() {
        return header;
    }

    public void setHeader(APDUCommandHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getLc() {
        return Lc;
    }

    public void setLc(int lc) {
        Lc = lc;
    }
    
}
