/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals. Compile-level only: there is no such device on this host, so every call reports
 * failure. Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk.card;

public class CardReaderManager {

    public ICCard getICCard() {
        return new ICCard();
    }
}
