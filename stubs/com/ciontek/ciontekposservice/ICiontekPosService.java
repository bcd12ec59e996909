/*
 * Stand-in for the Ciontek POS service interface (com.ciontek.ciontekposservice), the AIDL of the
 * card reader service built into Ciontek terminals. Only the members that CiontekPSAMDriver uses
 * are here; CiontekPosService is the service.
 */
package com.ciontek.ciontekposservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICiontekPosService extends IInterface {

    String DESCRIPTOR = "com.ciontek.ciontekposservice.ICiontekPosService";

    int Lib_IccOpen(byte slot, byte vccMode, byte[] atr) throws RemoteException;

    int Lib_IccCheck(byte slot) throws RemoteException;

    int Lib_IccCommand(byte slot, byte[] apduSend, byte[] apduResp) throws RemoteException;

    int SC_ApduCmd(byte slot, byte[] command, int commandLength, byte[] response, byte[] responseLength) throws RemoteException;

    abstract class Stub extends Binder implements ICiontekPosService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a service in this process answers; there is no remote proxy on this host.
         */
        public static ICiontekPosService asInterface(IBinder binder) {
            return binder == null ? null : (ICiontekPosService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
