/*
 * Base for drivers that reach a PSAM through a payment SDK kernel. The constructor fixes the card
 * type to PSAM0 and starts SDK binding. On connect the SDK's read-card handle is stored and the
 * subclass's checkCardInit runs, and on disconnect the handle is cleared. In each subclass here,
 * checkCardInit passes mCheckCardInitCallback, which posts the ready event once an IC card is
 * found. Subclass transfers use readCardOptV2 directly, so they belong after that event.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import sunmi.paylib.SunmiPayKernel;

public abstract class SunmiBasePSAMDriver implements ISmartCardDriver {
    protected final Context mContext;
    protected final AidlConstants.CardType cardType;
    protected ReadCardOptV2 readCardOptV2;
    private static final String TAG = "SunmiBasePSAMDriver";

    public SunmiBasePSAMDriver(Context context) {
        this.mContext = context;
        cardType = AidlConstants.CardType.PSAM0;
        bindPaySDKService();
    }

    /**
     * Each call registers a fresh connect callback with the shared kernel instance.
     */
    public void bindPaySDKService() {
        final SunmiPayKernel payKernel = SunmiPayKernel.getInstance();

        payKernel.initPaySDK(this.mContext, new SunmiPayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                // The handle is stored before checkCardInit because that method calls through it.
                readCardOptV2 = payKernel.mReadCardOptV2;
                try {
                    checkCardInit();
                } catch (Exception e) {
                    LoggingUtil.e(TAG, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnectPaySDK() {
                // Subclass transfers call through this field, so they need another connect before
                // working again.
                readCardOptV2 = null;
            }
        });
    }

    /**
     * Runs on SDK connect, after readCardOptV2 is set.
     */
    abstract public void checkCardInit();


    @Override
    public void checkCard() throws AdeoESDCException {
    }

    @Override
    public void closeCard() throws AdeoESDCException {
    }

    @Override
    public abstract byte[] transmitApdu(APDUCommand apduCommand) throws AdeoESDCException;

    @Override
    public abstract byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException;


    /**
     * Posts the sticky ready event only when a card is found; errors are logged and post nothing.
     */
    protected final CheckCardCallbackV2 mCheckCardInitCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findICCard(String atr) throws RemoteException {
            EventFireHelper.postStickyApduServiceReadyEvent();
        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            String info = "CheckCard error,code:" + code + ",msg:" + message;
            LoggingUtil.e(TAG, new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT, info));
        }
    };

    /**
     * Empty bodies for every callback let mCheckCardInitCallback override only findICCard and
     * onError.
     */
    public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {

        @Override
        public void findMagCard(Bundle info) throws RemoteException {

        }

        @Override
        public void findICCard(String atr) throws RemoteException {

        }

        @Override
        public void findRFCard(String uuid) throws RemoteException {

        }

        @Override
        public void onError(int code, String message) throws RemoteException {

        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {

        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {

        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {

        }
    }

}
