/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals: the terminal's reader with the stand-in card in its PSAM slot
 * (standin.PsamSlot). Only the members that the Sunmi drivers use are here.
 */
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

public interface ReadCardOptV2 {

    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void checkCardEx(int cardType, int ctrCode, int stopOnError, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    int transmitApdu(int cardType, byte[] send, byte[] recv) throws RemoteException;

    int transmitApduExx(int cardType, int ctrCode, byte[] send, byte[] recv) throws RemoteException;
}
