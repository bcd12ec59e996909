/*
 * Stand-in for the ZCS SmartPos SDK (com.zcs.sdk), the vendor library of the card reader built into
 * ZCS terminals. Compile-level only: there is no such device on this host, so every call reports
 * failure. Only the members that ZCSPSAMDriver uses are here.
 */
package com.zcs.sdk;

public class Sys {

    /**
     * Status returned while no ZCS device is present.
     */
    static final int NO_DEVICE = -1;

    public int sysPowerOn() {
        return NO_DEVICE;
    }

    public int sdkInit() {
        return NO_DEVICE;
    }
}
