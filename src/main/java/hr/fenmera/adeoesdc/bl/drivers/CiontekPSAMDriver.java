/*
 * Drives a PSAM in slot CARD_SLOT_PSAM1 through a POS system service looked up by name from
 * Android's ServiceManager via reflection. checkCard opens and checks the slot and sends a fixed
 * command, and transmitApdu passes APDUs to SC_ApduCmd and copies out the reply. Both paths retry
 * by recursion with a counter from NUM_TRIES down to zero, rebinding or rechecking before each
 * retry. Once the counter runs out they throw SE_COMMUNICATION_FAILED.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.os.IBinder;

import com.ciontek.ciontekposservice.ICiontekPosService;

import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.lang.reflect.Method;

public class CiontekPSAMDriver implements ISmartCardDriver {

    private static final byte CARD_SLOT_ICC = 0;
    private static final byte CARD_SLOT_PSAM1 = 1;
    private static final byte CARD_SLOT_PSAM2 = 2;


    private static final String POS_SERVICE = "posmanager";
    /**
     * Static, so the slot set by the latest constructor applies to every instance.
     */
    private static byte cardSlot;
    private static int NUM_TRIES = 5;
    private ICiontekPosService mPosService;
    private static final String TAG = "CiontekPSAMDriver";

    public CiontekPSAMDriver() {
        cardSlot = CARD_SLOT_PSAM1;
        bindService();
    }

    private void bindService() {
        try {
            final Class<?> serviceManClazz = Class.forName("android.os.ServiceManager");
            final Method getService = serviceManClazz.getMethod("getService", new Class[] {String.class} );
            final Object serviceMan = serviceManClazz.newInstance();
            final IBinder service = (IBinder) getService.invoke(serviceMan, POS_SERVICE);
            mPosService = ICiontekPosService.Stub.asInterface(service);

        } catch(Exception e) {
            // A failed lookup keeps the previous mPosService, null at first, so the next card call
            // fails into its retry path or null check.
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void checkCard() throws AdeoESDCException {
        _checkCard(NUM_TRIES);

    }

    /**
     * With i starting at NUM_TRIES, the first attempt reuses the current binding and later ones
     * rebind. Any exception, a null service included, retries with i - 1, so five attempts run
     * before the throw at i == 0.
     */
    private void _checkCard(int i) throws AdeoESDCException {
        if (i == 0) throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
        if (i < NUM_TRIES) bindService();
        try {
            // try to open the card
            final byte[] atr = new byte[40];
            // A nonzero status is turned into an exception only to reach the retry path.
            final int sw = mPosService.Lib_IccOpen(cardSlot, (byte) 1, atr);
            if (sw != 0) throw new Exception();

            if (mPosService.Lib_IccCheck(cardSlot) != 0) throw new Exception();
            byte[] command = new byte[] { (byte) 0xFF, 0x11 , 0x00, 0x00};
            byte[] dataIn = new byte[] { (byte) 0x8F, 0x01 , 0x7F, 0x01};

            CiontekAPDUSend apduSend = new CiontekAPDUSend(command, (short) 0, dataIn, (short) 0);
            // 2052 bytes fits the length, data and status layout that CiontekAPDUResp parses; here
            // only the call's status is checked.
            byte[] abtRecvData = new byte[2052];

            if(mPosService.Lib_IccCommand(cardSlot, apduSend.getBytes(), abtRecvData) != 0) throw new Exception();
        } catch (Exception e) {
            _checkCard(i - 1);
        }

    }

    @Override
    public void closeCard() throws AdeoESDCException {

    }

    @Override
    public byte[] transmitApdu(APDUCommand apduCommand) throws AdeoESDCException {

        if (mPosService == null) throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);

        final byte[] responseData = new byte[2052];
        final byte[] responseLen = new byte[2];
        _transmitApdu(cardSlot, apduCommand.toByteArray(), apduCommand.toByteArray().length, responseData, responseLen, NUM_TRIES);

        // responseLen is little-endian, so {0x04, 0x01} gives 4 + 256 = 260, and the length must
        // not exceed 2052 for the copy.
        int len = byteArrayToIntValue(responseLen);
        byte[] res = new byte[len];
        System.arraycopy(responseData, 0, res, 0, len);
        return res;
    }

    private void _transmitApdu(byte cardSlot, byte[] apduData, int apduDataLen, byte[] responseData, byte[] responseLen, int i) throws AdeoESDCException {

        if (i == 0) throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
        // Retries first rerun checkCard, which sits outside the try, so if its own attempts run
        // out the transfer ends at once.
        if (i < NUM_TRIES) {
            checkCard();
        }
        try {
            int status = mPosService.SC_ApduCmd(cardSlot, apduData, apduDataLen, responseData, responseLen);
            if (status != 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            _transmitApdu(cardSlot, apduData, apduDataLen, responseData, responseLen, i-1);
        }
    }

    @Override
    public byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException {
        return transmitApdu(apduCommand);
    }

    private int byteArrayToIntValue(byte[] b) {
        int val = 0;
        for (int i = 0; i < 2; i++) val += ((long) b[i] & 0xFF) << i * 8;
        return val;
    }

}
