/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals. Compile-level only: there is no such device on this host, so every call reports
 * failure. Only the members that ZCSPSAMDriver uses are here.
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
