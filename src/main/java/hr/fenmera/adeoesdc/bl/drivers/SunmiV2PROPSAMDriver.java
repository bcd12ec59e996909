/*
 * Talks to a card in the slot chosen by the inherited cardType through the inherited readCardOptV2
 * service. checkCardInit starts card detection and hands results to the inherited
 * mCheckCardInitCallback. transmitApdu sends one command into a 4096-byte buffer and returns only
 * as many bytes as the service reports.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.content.Context;
import android.os.RemoteException;

import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.Arrays;

public class SunmiV2PROPSAMDriver extends SunmiBasePSAMDriver {

	private final static String TAG = "SunmiV2PROPSAMDriver";

	public SunmiV2PROPSAMDriver(Context context) {
		super(context);
	}

	@Override
	public void checkCardInit() {
		try {
			// The third argument is passed as 5. Any exception is logged and swallowed, so the
			// caller sees no failure here.
			readCardOptV2.checkCard(this.cardType.getValue(), mCheckCardInitCallback, 5);
		} catch (Exception e) {
			LoggingUtil.e(TAG, e);
			e.printStackTrace();
		}
	}

	@Override
	public byte[] transmitApdu(APDUCommand apdu) throws AdeoESDCException {

		try {
			final byte[] command = apdu.toByteArray();
			final byte[] response = new byte[4096];
			final int responseLength = readCardOptV2.transmitApdu(cardType.getValue(), command, response);
			// A negative length is treated as a failure. A length of 0 returns an empty array.
			// Only RemoteException is wrapped below; other exceptions from the service propagate
			// unchanged.
			if (responseLength < 0) {
				throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
			}
			return Arrays.copyOf(response, responseLength);

		} catch (RemoteException e) {
			throw new AdeoESDCException(e, AdeoESDCException.SE_COMMUNICATION_FAILED);
		}
	}

	@Override
	public byte[] transmitExtendedApdu(APDUCommand apdu) throws AdeoESDCException {
		// Extended APDUs go through the same 4096-byte path.
		return transmitApdu(apdu);
	}

}
