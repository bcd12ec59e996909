/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals: the terminal's reader with the stand-in card in its PSAM slot (standin.PsamSlot).
 * Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk.card;

import java.io.IOException;

import standin.PsamSlot;

public class ICCard {

    private static final int OK = 0;
    private static final int NO_CARD = -1;

    public int icCardReset(CardSlotNoEnum slot) {
        return PsamSlot.cardAnswers() ? OK : NO_CARD;
    }

    /**
     * Writes the card's reply to response and its length to responseLength[0].
     */
    public int icExchangeAPDU(CardSlotNoEnum slot, byte[] command, byte[] response, int[] responseLength) {
        try {
            byte[] reply = PsamSlot.transmit(command);
            System.arraycopy(reply, 0, response, 0, reply.length);
            responseLength[0] = reply.length;
            return OK;
        } catch (IOException e) {
            return NO_CARD;
        }
    }
}
