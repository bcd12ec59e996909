/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals: the terminal's reader with the stand-in card in its PSAM slot (standin.PsamSlot).
 * Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk.card;

public class CardReaderManager {

    public ICCard getICCard() {
        return new ICCard();
    }
}
