/*
 * Stand-in for the Payten ECR service interface (com.payten.service), the AIDL of the card reader
 * service on Castles Saturn terminals. Only the members that PaytenAposAidlDriver uses are here;
 * PaytenEcrService is the service.
 */
package com.payten.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PaytenAidlInterface extends IInterface {

    String DESCRIPTOR = "com.payten.service.PaytenAidlInterface";

    String ecrResponse(String request) throws RemoteException;

    abstract class Stub extends Binder implements PaytenAidlInterface {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a service in this process answers; there is no remote proxy on this host.
         */
        public static PaytenAidlInterface asInterface(IBinder binder) {
            return binder == null ? null : (PaytenAidlInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
