/*
 * Drives the SAM1 slot of a card reader through the com.zcs.sdk DriverManager. bindService powers
 * the device on, initialises the SDK and stores the ICCard handle in mICCard, which every later
 * call shares. The constructor binds, resets the card, and posts a sticky ready event only if the
 * reset succeeds. Card reset and APDU exchange each retry recursively, up to NUM_TRIES attempts.
 * Reset retries rebind the SDK first, and exchange retries reset the card first.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Sys;
import com.zcs.sdk.card.CardSlotNoEnum;
import com.zcs.sdk.card.ICCard;

import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.Arrays;

public class ZCSPSAMDriver implements ISmartCardDriver {

    /**
     * Not final, and used both as the attempt count and as the test for whether a call is a retry
     * (maxRetries < NUM_TRIES).
     */
    private static int NUM_TRIES = 5;
    private static final String TAG = "ZCSPSAMDriver";

    private CardSlotNoEnum cardSlotNo = CardSlotNoEnum.SDK_ICC_SAM1;
    private ICCard mICCard;

    public ZCSPSAMDriver() {
        super();
        // If binding fails, mICCard stays null. Each reset then throws a NullPointerException and
        // is retried until the retries run out. The final AdeoESDCException is only logged, and no
        // ready event is posted.
        bindService();
        try {
            checkCard();
            EventFireHelper.postStickyApduServiceReadyEvent();
        } catch (AdeoESDCException e) {
            LoggingUtil.e(TAG, e);
        }
    }

    private void bindService() {
        try {
            DriverManager driverManager = DriverManager.getInstance();
            final Sys baseSysDevice = driverManager.getBaseSysDevice();
            int ret = baseSysDevice.sysPowerOn();

            // Up to five sdkInit calls, one second apart. An interrupt returns early without
            // fetching the card handle.
            for (int i = 0; i < 5; i++) {
                ret = baseSysDevice.sdkInit();

                if (ret == 0) {
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LoggingUtil.e(TAG, e);
                    return;
                }
            }

            if (ret != 0) {
                // Thrown inside the try, so the catch below only logs it and mICCard keeps
                // whatever value it had before.
                throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
            }

            mICCard = driverManager.getCardReadManager().getICCard();

        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    @Override
    public void checkCard() throws AdeoESDCException {
        _checkCard(NUM_TRIES);
    }

    private void _checkCard(int maxRetries) throws AdeoESDCException {
        // With NUM_TRIES = 5, calls run with 5, 4, 3, 2, 1, so there are five reset attempts. The
        // call with 0 throws, and that exception leaves every catch block on the way back up to
        // the caller.
        if (maxRetries == 0) {
            throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
        }

        // The first attempt skips rebinding because the constructor has already bound; each retry
        // rebinds.
        if (maxRetries < NUM_TRIES) {
            bindService();
        }

        try {
            final int ret = mICCard.icCardReset(cardSlotNo);

            System.out.println("mICCard.icCardReset : ret = " + ret);

            if (ret != 0) {
                throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
            }

        } catch (Exception e) {

            _checkCard(maxRetries - 1);
        }
    }

    @Override
    public byte[] transmitApdu(APDUCommand apdu) throws AdeoESDCException {
        final byte[] command = apdu.toByteArray();
        final byte[] response = new byte[4096];
        // A one-element array lets the SDK write the response length back; copyOf then trims the
        // 4096-byte buffer to it.
        final int[] responseLength = new int[1];
        _transmitApdu(cardSlotNo, command, response, responseLength, NUM_TRIES);
        return Arrays.copyOf(response, responseLength[0]);
    }

    private void _transmitApdu(CardSlotNoEnum cardSlotNum, byte[] command, byte[] response, int[] resResponseLen, int maxRetries) throws AdeoESDCException {
        if (maxRetries == 0) {
            throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
        }

        if (maxRetries < NUM_TRIES) {
            // This call sits outside the try below. If the reset itself runs out of attempts, its
            // exception ends the exchange retries at once.
            checkCard();
        }

        try {
            // Uses the cardSlotNo field, not the cardSlotNum parameter.
            int ret = mICCard.icExchangeAPDU(cardSlotNo, command, response, resResponseLen);

            if (ret != 0) {
                throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED, "ret: " + ret);
            }

        } catch (Exception e) {

            _transmitApdu(cardSlotNum, command, response, resResponseLen, maxRetries - 1);
        }
    }

    @Override
    public byte[] transmitExtendedApdu(APDUCommand apdu) throws AdeoESDCException {
        // Extended APDUs use the same path, buffer size and retries.
        return transmitApdu(apdu);
    }

    @Override
    public void closeCard() throws AdeoESDCException {

    }

}
