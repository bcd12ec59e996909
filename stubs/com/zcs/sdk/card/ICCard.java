/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals. Compile-level only: there is no such device on this host, so every call reports
 * failure. Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk.card;

public class ICCard {

    private static final int NO_DEVICE = -1;

    public int icCardReset(CardSlotNoEnum slot) {
        return NO_DEVICE;
    }

    public int icExchangeAPDU(CardSlotNoEnum slot, byte[] command, byte[] response, int[] responseLength) {
        return NO_DEVICE;
    }
}
