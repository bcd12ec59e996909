/*
 * Stand-in for the Sunmi pay kernel SDK (sunmi.paylib), the vendor library of the card reader
 * built into Sunmi terminals: the terminal's reader with the stand-in card in its PSAM slot
 * (standin.PsamSlot). Only the members that the Sunmi drivers use are here.
 */
package sunmi.paylib;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.io.IOException;
import java.util.HexFormat;

import standin.PsamSlot;

public class SunmiPayKernel {

    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    /**
     * Set once the pay service is connected.
     */
    public ReadCardOptV2 mReadCardOptV2;

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the terminal's pay service, which connects at once.
     */
    public void initPaySDK(Context context, ConnectCallback callback) {
        mReadCardOptV2 = new CardReader();
        callback.onConnectPaySDK();
    }

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    /**
     * The card reader of the pay service: a check finds the card by its answer to reset, a
     * transmit answers the reply's length, or -1 when no card answers.
     */
    private static final class CardReader implements ReadCardOptV2 {

        private static final int NO_CARD = -1;

        @Override
        public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
            if (PsamSlot.cardAnswers()) {
                callback.findICCard(HexFormat.of().withUpperCase().formatHex(PsamSlot.ATR));
            } else {
                callback.onError(NO_CARD, "No card");
            }
        }

        @Override
        public void checkCardEx(int cardType, int ctrCode, int stopOnError, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
            checkCard(cardType, callback, timeout);
        }

        @Override
        public int transmitApdu(int cardType, byte[] send, byte[] recv) {
            try {
                byte[] reply = PsamSlot.transmit(send);
                System.arraycopy(reply, 0, recv, 0, reply.length);
                return reply.length;
            } catch (IOException e) {
                return NO_CARD;
            }
        }

        @Override
        public int transmitApduExx(int cardType, int ctrCode, byte[] send, byte[] recv) {
            return transmitApdu(cardType, send, recv);
        }
    }
}
