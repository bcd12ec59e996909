/*
 * Stand-in for the Ciontek POS service, the terminal's "posmanager" system service, with the
 * stand-in card in its PSAM slot (standin.PsamSlot). Its buffers are laid out as CiontekAPDUSend
 * and CiontekAPDUResp read them; lengths in SC_ApduCmd are little-endian. Every call answers 0, or
 * NO_CARD when no card answers. The host registers it where the app looks it up.
 */
package com.ciontek.ciontekposservice;

import java.io.IOException;
import java.util.Arrays;

import standin.PsamSlot;

public class CiontekPosService extends ICiontekPosService.Stub {

    private static final int OK = 0;
    private static final int NO_CARD = -1;

    @Override
    public int Lib_IccOpen(byte slot, byte vccMode, byte[] atr) {
        if (!PsamSlot.cardAnswers()) {
            return NO_CARD;
        }
        System.arraycopy(PsamSlot.ATR, 0, atr, 0, PsamSlot.ATR.length);
        return OK;
    }

    @Override
    public int Lib_IccCheck(byte slot) {
        return PsamSlot.cardAnswers() ? OK : NO_CARD;
    }

    /**
     * apduSend: the 4-byte header, Lc (big-endian) at 4, data from 6, Le (big-endian) at 518;
     * apduResp: the reply's length (little-endian) at 0, its data from 2, SW1 and SW2 at 2050.
     */
    @Override
    public int Lib_IccCommand(byte slot, byte[] apduSend, byte[] apduResp) {
        int lc = (apduSend[4] & 0xFF) << 8 | apduSend[5] & 0xFF;
        int le = (apduSend[518] & 0xFF) << 8 | apduSend[519] & 0xFF;
        byte[] apdu = Arrays.copyOf(apduSend, 4);
        if (lc > 0) {
            apdu = Arrays.copyOf(apdu, 5 + lc);
            apdu[4] = (byte) lc;
            System.arraycopy(apduSend, 6, apdu, 5, lc);
        }
        if (le > 0) {
            apdu = Arrays.copyOf(apdu, apdu.length + 1);
            apdu[apdu.length - 1] = (byte) le;
        }
        try {
            byte[] reply = PsamSlot.transmit(apdu);
            int length = reply.length - 2;
            apduResp[0] = (byte) length;
            apduResp[1] = (byte) (length >> 8);
            System.arraycopy(reply, 0, apduResp, 2, length);
            apduResp[2050] = reply[length];
            apduResp[2051] = reply[length + 1];
            return OK;
        } catch (IOException e) {
            return NO_CARD;
        }
    }

    @Override
    public int SC_ApduCmd(byte slot, byte[] command, int commandLength, byte[] response, byte[] responseLength) {
        try {
            byte[] reply = PsamSlot.transmit(Arrays.copyOf(command, commandLength));
            System.arraycopy(reply, 0, response, 0, reply.length);
            responseLength[0] = (byte) reply.length;
            responseLength[1] = (byte) (reply.length >> 8);
            return OK;
        } catch (IOException e) {
            return NO_CARD;
        }
    }
}
