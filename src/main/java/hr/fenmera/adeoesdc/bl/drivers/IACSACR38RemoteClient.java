/*
 * Sends a hex APDU as the command query of a GET on the base URL.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IACSACR38RemoteClient {
    @GET(".")
    Call<String> APDU(@Query("command") String command);
}
