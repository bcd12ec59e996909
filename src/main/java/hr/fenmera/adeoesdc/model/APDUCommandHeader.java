/*
 * Holds the four header bytes CLA, INS, P1 and P2, each starting at zero, and serializes them in
 * that order through a BytePrinter.
 */
package hr.fenmera.adeoesdc.model;

import hr.fenmera.adeoesdc.util.BytePrinter;

public class APDUCommandHeader {
    
    private byte CLA = 0;
    private byte INS = 0;
    private byte P1 = 0;
    private byte P2 = 0;
    
    /**
     * APDUCommand.toByteArray writes these same four bytes itself instead of calling this method,
     * so a change to the header layout has to be made in both places.
     */
    public byte[] toByteArray() {
        
        BytePrinter printer = new BytePrinter();
        printer.print(CLA);
        printer.print(INS);
        printer.print(P1);
        printer.print(P2);
        
        return printer.toByteArray();
    }

    public byte getCLA() {
        return CLA;
    }

    public void setCLA(byte CLA) {
        this.CLA = CLA;
    }

    public byte getINS() {
        return INS;
    }

    public void setINS(byte INS) {
        this.INS = INS;
    }

    public byte getP1() {
        return P1;
    }

    public void setP1(byte P1) {
        this.P1 = P1;
    }

    public byte getP2() {
        return P2;
    }

    public void setP2(byte P2) {
        this.P2 = P2;
    }
}
