/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals. Compile-level only: there is no such device on this host, so the
 * pay service never connects. Only the members that the Sunmi drivers use are here.
 */
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

public interface ReadCardOptV2 {

    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void checkCardEx(int cardType, int ctrCode, int stopOnError, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    int transmitApdu(int cardType, byte[] send, byte[] recv) throws RemoteException;

    int transmitApduExx(int cardType, int ctrCode, byte[] send, byte[] recv) throws RemoteException;
}
