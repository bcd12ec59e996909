/*
 * Relays APDUs to a card reader reached over HTTP. The constructor builds a Retrofit client on an
 * OkHttp instance limited to HTTP/1.1, with a lenient Gson converter and a base URL taken from a
 * string resource, and stores the generated proxy in a static field. transmitApdu hex-encodes each
 * command, runs the GET synchronously and hex-decodes the response body, while checkCard and
 * closeCard do nothing.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.model.APDUCommand;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ACSACR38RemoteDriver implements ISmartCardDriver {
    /**
     * Static, so each construction replaces the proxy that every instance uses.
     */
    private static IACSACR38RemoteClient service;
    private final Context mContext;

    public ACSACR38RemoteDriver(Context context) {

        mContext = context;

        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        // Offering only HTTP/1.1 keeps OkHttp from negotiating HTTP/2 with the reader.
        okhttpBuilder.protocols(Util.immutableList(protocols));
        // Lenient parsing lets a body that is not strict JSON, such as a bare hex string, still be
        // read as the String result.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(context.getString(R.string.acs_reader_url));

        builder.client(okhttpBuilder.build());
        Retrofit retrofit = builder.build();
        service = retrofit.create(IACSACR38RemoteClient.class);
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
            // execute blocks the calling thread until the reply arrives or an I/O error occurs.
            Call<String> call = service.APDU(StringUtils.byteArrayToHexString(apduCommand.toByteArray()));
            Response<String> resp = call.execute();
            // A non-2xx status skips the return and ends in SE_COMMUNICATION_FAILED below, while
            // I/O failures give UNKNOWN_EXCEPTION instead.
            if (resp.isSuccessful()) {

                return StringUtils.hexStringToByteArray(resp.body());
            }
        } catch (IOException e) {
            throw new AdeoESDCException(e, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
        throw new AdeoESDCException(AdeoESDCException.SE_COMMUNICATION_FAILED);
    }

    @Override
    public byte[] transmitExtendedApdu(APDUCommand apduCommand) throws AdeoESDCException {
        return transmitApdu(apduCommand);
    }


}
