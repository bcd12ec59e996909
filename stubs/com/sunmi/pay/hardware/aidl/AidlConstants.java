/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals: the terminal's reader with the stand-in card in its PSAM slot
 * (standin.PsamSlot). Only the members that the Sunmi drivers use are here.
 */
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        PSAM0(16);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
