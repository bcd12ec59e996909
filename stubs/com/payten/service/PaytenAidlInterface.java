/*
 * Stand-in for the Payten ECR service interface (com.payten.service), the AIDL of the card reader
 * service on Castles Saturn terminals. Compile-level only: there is no such service on this host.
 * Only the members that PaytenAposAidlDriver uses are here.
 */
package com.payten.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PaytenAidlInterface extends IInterface {

    String DESCRIPTOR = "com.payten.service.PaytenAidlInterface";

    String ecrResponse(String request) throws RemoteException;

    abstract class Stub {
        /**
         * Only a service in this process answers; there is no remote proxy on this host.
         */
        public static PaytenAidlInterface asInterface(IBinder binder) {
            return binder == null ? null : (PaytenAidlInterface) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
