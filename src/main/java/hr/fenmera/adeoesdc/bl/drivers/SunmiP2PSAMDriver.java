/*
 * PSAM driver using the base class's SDK handle: checkCardInit starts a single card check at
 * connect, and transmitApdu relays APDUs via transmitApduExx.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.content.Context;
import android.os.RemoteException;

import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.Arrays;

public class SunmiP2PSAMDriver extends SunmiBasePSAMDriver {

    private static final String TAG = "SunmiP2PSAMDriver";

    public SunmiP2PSAMDriver(Context context) {
        super(context);
    }

    @Override
    public void checkCardInit() {
        try {
            // Any exception, including one from a null handle, is just logged, and then no ready
            // event follows.
            readCardOptV2.checkCardEx(cardType.getValue(), 40, 1, mCheckCardInitCallback, 5);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            e.printStackTrace();
        }
    }

    @Override
    public byte[] transmitApdu(APDUCommand apduCommand) throws AdeoESDCException {

        try {
            byte[] cmd = apduCommand.toByteArray();
            byte[] resp = new byte[4096];
            // The reply is written into the 4096-byte resp and its length is returned; a negative
            // length means failure.
            int rlen = readCardOptV2.transmitApduExx(cardType.getValue(), 96, cmd, resp);
            if (rlen < 0)
                throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);

            // Keeps only the rlen bytes written, so rlen 2 gives a two-byte array.
            return Arrays.copyOf(resp, rlen);
        } catch (RemoteException e) {
            // RemoteException is reported with the same code as a negative length.
            throw new AdeoESDCException(e, AdeoESDCException.SE_COMMUNICATION_FAILED);
        }
    }

    @Override
    public byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException {
        return transmitApdu(apduCommand);
    }

}
