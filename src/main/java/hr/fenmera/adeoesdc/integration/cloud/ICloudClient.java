/*
 * Declares the cloud endpoints as a Retrofit interface. Each method POSTs its request object,
 * serialized to JSON by Gson, to a path resolved against the base URL set in CloudClient, and maps
 * the JSON reply onto its response type. Nothing is sent until the caller runs execute or enqueue
 * on the returned Call.
 */
package hr.fenmera.adeoesdc.integration.cloud;

import hr.fenmera.adeoesdc.integration.cloud.model.ActivateRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.ActivateResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.CheckForApplicationUpdateRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.CheckForApplicationUpdateResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.LogRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.LogResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.NotifyOnlineRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.NotifyOnlineResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ICloudClient {
    @POST("activate")
    Call<ActivateResponse> activate(@Body ActivateRequest request);

    @POST("notifyonline")
    Call<NotifyOnlineResponse> notifyOnline(@Body NotifyOnlineRequest request);

    @POST("checkForAppUpdate")
    Call<CheckForApplicationUpdateResponse> checkForAppUpdate(@Body CheckForApplicationUpdateRequest request);

    @POST("log")
    Call<LogResponse> log(@Body LogRequest request);
}
