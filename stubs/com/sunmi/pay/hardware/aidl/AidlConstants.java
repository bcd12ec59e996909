/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals. Compile-level only: there is no such device on this host, so the
 * pay service never connects. Only the members that the Sunmi drivers use are here.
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
