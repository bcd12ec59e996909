/*
 * Sends APDUs as JSON over a bound Android service. The constructor starts an asynchronous bind,
 * and onServiceConnected stores the AIDL proxy and posts the sticky ready event, so transfers
 * belong after that event. transmitApdu Base64-encodes the APDU into a command request, serializes
 * it, hashes that JSON with SHA-512, and wraps it with a header carrying length, hash and version.
 * It then makes a blocking ecrResponse call and maps the reply's result string to data or an
 * exception.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.payten.service.PaytenAidlInterface;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PaytenAposAidlDriver implements ISmartCardDriver {


    private PaytenAidlInterface paytenAidlInterface;

    /**
     * onServiceDisconnected does nothing, so paytenAidlInterface keeps the last proxy after a
     * disconnect.
     */
    protected ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            paytenAidlInterface = PaytenAidlInterface.Stub.asInterface(service);
            EventFireHelper.postStickyApduServiceReadyEvent();
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final Context mContext;

    public PaytenAposAidlDriver(Context context) {

        mContext = context;
        if (paytenAidlInterface == null) {
            Intent intent = new Intent();
            intent.setClassName("com.payten.service", "com.payten.service.PaytenEcrService");
            // BIND_AUTO_CREATE starts the service if it is not running; bindService returns before
            // the connection exists.
            context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        }


    }

    @Override
    public void checkCard() throws AdeoESDCException {

    }

    @Override
    public void closeCard() throws AdeoESDCException {

    }

    @Override
    public byte[] transmitApdu(APDUCommand apduCommand) throws AdeoESDCException {

        try {

            PaytenAposRequest.PaytenAposCommandApdu apdu = new PaytenAposRequest.PaytenAposCommandApdu();
            apdu.setAction("command");
            apdu.setDestination("SAM1");
            apdu.setData(StringUtils.encodeBase64FromBinary(apduCommand.toByteArray()));

            PaytenAposRequest.PaytenAposCommand command = new PaytenAposRequest.PaytenAposCommand();
            command.setApdu(apdu);

            PaytenAposRequest.PaytenAposCommandRequest commandRequest = new PaytenAposRequest.PaytenAposCommandRequest(command);

            // The inner request is serialized on its own because this exact text is what the
            // header's hash and length describe.
            String jsonCommandRequest = Global.getGson().toJson(commandRequest);

            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] digest = md.digest(jsonCommandRequest.getBytes(StandardCharsets.US_ASCII));
            BigInteger bigInt = new BigInteger(1, digest);
            // The 64-byte digest becomes 128 lowercase hex digits; %0128x keeps leading zeros that
            // plain hex conversion would drop, so a digest starting 0x0A still shows 0a.
            String hash = String.format("%0128x", bigInt);

            PaytenAposRequest request = new PaytenAposRequest(commandRequest);
            request.getHeader().setLength(jsonCommandRequest.length());
            request.getHeader().setHash(hash);
            request.getHeader().setVersion("1");

            String jsonRequest = Global.getGson().toJson(request);

            // Needs a connected proxy; a RemoteException from this call becomes UNKNOWN_EXCEPTION.
            String jsonResponse = paytenAidlInterface.ecrResponse(jsonRequest);

            PaytenAposResponse response = Global.getGson().fromJson(jsonResponse, PaytenAposResponse.class);
            // Expects response.commands.apdu in the reply, and its result string picks the branch.
            PaytenAposResponse.PaytenAposCommandApdu responseApdu = response.getResponse().getCommands().getApdu();
            if ("card_not_present".equals(responseApdu.getResult())) {
                throw new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT);
            } else if ("successful".equals(responseApdu.getResult())) {
                return StringUtils.decodeBase64ToBinary(responseApdu.getData());
            } else {
                // Any other result, null included, is treated as SE_COMMUNICATION_FAILED.
                throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
            }


        } catch (RemoteException e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        } catch (NoSuchAlgorithmException e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    @Override
    public byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException {
        return transmitApdu(apduCommand);
    }


}
