/*
 * Wraps synchronous Retrofit calls to the cloud client for activation, online notification, log
 * upload and update checks. Each method builds a request and runs it with execute(), blocking the
 * calling thread until the response arrives. Activation alone turns failures into
 * AdeoESDCException; the other methods log failures and return normally. The cloud id is read from
 * configuration for each request, the online notification writes the log level and active flag
 * back, and log sync marks uploaded rows as synced for clearSyncedLogs.
 */
package hr.fenmera.adeoesdc.bl;

import android.os.Build;
import android.util.Pair;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.integration.cloud.CloudClient;
import hr.fenmera.adeoesdc.integration.cloud.ICloudClient;
import hr.fenmera.adeoesdc.integration.cloud.model.ActivateRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.ActivateResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.CheckForApplicationUpdateRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.CheckForApplicationUpdateResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.CloudLog;
import hr.fenmera.adeoesdc.integration.cloud.model.LogRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.LogResponse;
import hr.fenmera.adeoesdc.integration.cloud.model.NotifyOnlineRequest;
import hr.fenmera.adeoesdc.integration.cloud.model.NotifyOnlineResponse;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CloudService {

    private final static String TAG = "CloudService";

    private final DBService mDBService;
    private final ICloudClient mCloudClient;
    private final ConfigurationService mConfigurationService;

    public CloudService(DBService dbService, ConfigurationService configurationService) {
        this.mDBService = dbService;
        // The client comes from CloudClient.get() rather than from a constructor argument.
        this.mCloudClient = CloudClient.get();
        this.mConfigurationService = configurationService;
    }

    /**
     * Returns the cloud GUID as first and the serial number as second, which ActivateTask saves to
     * configuration.
     */
    public Pair<String, String> activate(String activationCode, String hwSerialId) throws AdeoESDCException {

        try {

            ActivateRequest ar = new ActivateRequest();
            ar.setActivationCode(activationCode);
            ar.setHwSerialId(hwSerialId);
            ar.setDeviceBrand(Build.BRAND);
            ar.setDeviceModel(Build.MODEL);
            ar.setAppVersion(String.valueOf(AndroidUtil.getAppVersion()));

            Call<ActivateResponse> call = this.mCloudClient.activate(ar);
            Response<ActivateResponse> response = call.execute();

            if (response.isSuccessful()) {
                return new Pair<>(response.body().getEsdcGuid(), response.body().getSerialNumber());
            }

            // A failed response's error body is parsed as ActivateResponse; error code 200 maps to
            // code-not-found, 201 to already-activated, and any other code to the generic
            // activation error with the server's message.
            ActivateResponse ae = Global.getGson().fromJson(response.errorBody().string(), ActivateResponse.class);
            switch (ae.getErrorCode()) {
                case 200:
                    throw new AdeoESDCException(AdeoESDCException.CLOUD_ACTIVATION_CODE_NOT_FOUND);
                case 201:
                    throw new AdeoESDCException(AdeoESDCException.CLOUD_ACTIVATION_ALREADY_ACTIVATED);
                default:
                    throw new AdeoESDCException(AdeoESDCException.CLOUD_ACTIVATION_EXCEPTION, ae.getErrorMessage());
            }
        } catch (AdeoESDCException adex) {
            // Rethrown as is so the specific errors above are not wrapped by the generic handler
            // below, which turns any other exception, such as an I/O or parse failure, into
            // CLOUD_ACTIVATION_EXCEPTION.
            throw adex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.CLOUD_ACTIVATION_EXCEPTION);
        }
    }

    public void notifyEsdcOnline() {

        try {

            NotifyOnlineRequest nor = new NotifyOnlineRequest();
            nor.setEsdcGuid(mConfigurationService.getEsdcCloudId());
            nor.setAppVersion(String.valueOf(AndroidUtil.getAppVersion()));

            Call<NotifyOnlineResponse> call = this.mCloudClient.notifyOnline(nor);
            Response<NotifyOnlineResponse> response = call.execute();

            if (response.isSuccessful()) {

                // The response's debug value becomes the cloud log level, and its active flag is
                // stored too; an unsuccessful response changes neither.
                mConfigurationService.saveCloudLogLevel(response.body().getDebug());
                mConfigurationService.saveESDCIsActive(response.body().getIsActive());
            } else {
                LoggingUtil.e(TAG, response.errorBody().string(), new Exception());
            }

        } catch (IOException ioex) {
            LoggingUtil.e(TAG, ioex);
        }
    }

    public void syncLogs() {

        // Uploads at most max_num_of_logs_to_sync rows per call; with none, no request is sent.
        List<LogDB> entities = this.mDBService.getLogRepository().findForSync(Global.getInteger(R.integer.max_num_of_logs_to_sync));
        if (entities.isEmpty()) return;

        List<CloudLog> cloudLogs = new ArrayList<>();
        for (LogDB entity : entities) {
            cloudLogs.add(new CloudLog(entity));
        }

        try {

            LogRequest lr = new LogRequest();
            lr.setEsdcGuid(mConfigurationService.getEsdcCloudId());
            lr.setLogs(cloudLogs);

            Call<LogResponse> call = this.mCloudClient.log(lr);
            Response<LogResponse> response = call.execute();

            if (response.isSuccessful()) {

                // Only the rows just sent are marked synced; after an error response or I/O
                // failure they stay unsynced and are picked up again next call.
                this.mDBService.getLogRepository().markSynced(entities);
            } else {
                LoggingUtil.e(TAG, response.errorBody().string(), new Exception());
            }

        } catch (IOException ioex) {
            LoggingUtil.e(TAG, ioex);
        }
    }

    public void clearSyncedLogs() {

        this.mDBService.getLogRepository().deleteAllowedAndSynced();
    }

    public CheckForApplicationUpdateResponse checkForApplicationUpdate() {
        try {
            final String appVersion = String.valueOf(AndroidUtil.getAppVersion());

            // Falls back to an empty id when there is no configuration service or no cloud id yet,
            // so the check can run before activation.
            String esdcCloudId = mConfigurationService != null && mConfigurationService.getEsdcCloudId() != null
            ? mConfigurationService.getEsdcCloudId()
            : "";

            CheckForApplicationUpdateRequest request = new CheckForApplicationUpdateRequest(esdcCloudId, appVersion);
            Call<CheckForApplicationUpdateResponse> call = this.mCloudClient.checkForAppUpdate(request);
            Response<CheckForApplicationUpdateResponse> response = call.execute();

            if (!response.isSuccessful()) {
                LoggingUtil.e(TAG, response.errorBody().string(), new Exception());
            }
            // Retrofit gives a null body for an unsuccessful response, so callers get null both
            // here and after an I/O failure.
            return response.body();
        } catch (IOException e) {
            LoggingUtil.e(TAG, e);
            return null;
        }
    }
}
