/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals: the terminal's reader with the stand-in card in its PSAM slot (standin.PsamSlot).
 * Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk;

import com.zcs.sdk.card.CardReaderManager;

public class DriverManager {

    private static final DriverManager INSTANCE = new DriverManager();

    public static DriverManager getInstance() {
        return INSTANCE;
    }

    public Sys getBaseSysDevice() {
        return new Sys();
    }

    public CardReaderManager getCardReadManager() {
        return new CardReaderManager();
    }
}
