/*
 * Checks the cloud service for a newer app build, gets the package file onto local storage and
 * verifies it against the MD5 hash in the reply. doAutoUpdateJob drives the flow: it asks for
 * update info, reuses a file already on disk if its hash matches, otherwise downloads it, then
 * hashes the result again. The storage location depends on the API level: the internal files dir
 * below 24 and the external app files dir otherwise. Each step repeats that choice so that they
 * all agree on the path. The network steps are tried up to three times, with no delay between
 * tries.
 */
package hr.fenmera.adeoesdc.job;

import android.content.Context;
import android.util.Pair;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.integration.cloud.model.CheckForApplicationUpdateResponse;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.CryptographyUtil;
import hr.fenmera.adeoesdc.util.LoggingUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateHelper {

    public static final String TAG = "AppUpdateHelper";

    /**
     * Returns (true, absolute path) only when a new version is flagged, a URL is given, a file
     * name is obtained and the file on disk hashes to the expected MD5. Other outcomes return
     * (false, null), and any exception thrown in these steps is caught and logged here.
     */
    public static Pair<Boolean, String> doAutoUpdateJob(AdeoESDCApplication app)
    {
        CheckForApplicationUpdateResponse checkForApplicationUpdateResponse = checkForApplicationUpdateResponse(app);
        if(checkForApplicationUpdateResponse == null)
            return new Pair<>(false, null);

        String fullFilePath;
        try
        {
            // Only the value 1 counts as a new version; any other flag value ends the job without
            // logging.
            if( 1 != checkForApplicationUpdateResponse.getNewVersionExists())
                return new Pair<>(false, null);

            if( StringUtils.isNullOrEmpty(checkForApplicationUpdateResponse.getAppFileDownloadURL()))
            {
                LoggingUtil.e(TAG, new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, "No download URL in service reponse"));
                return new Pair<>(false, null);
            }

            String fileName;
            //Check if file was already downloaded
            Pair<Boolean, String> fileCheck = checkIfFileAlreadyDownloaded(checkForApplicationUpdateResponse.getAppFileDownloadURL(), checkForApplicationUpdateResponse.getFileMD5Hash(), app);
            // A file is reused only if it already exists at the expected path with a matching
            // hash, so a package fetched by an earlier run is not downloaded again.
            if(fileCheck.first)
                fileName = fileCheck.second;
            else
                fileName = downloadUpdateFile(checkForApplicationUpdateResponse.getAppFileDownloadURL(), app);

            if(StringUtils.isNullOrEmpty(fileName))
            {
                LoggingUtil.e(TAG, new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, "Error occurred during update download"));
                return new Pair<>(false, null);
            }

            // Rebuilds the full path with the same API-level split used when writing, so the hash
            // check reads the file that was just written or found.
            if( AndroidUtil.isApiLowerThen24() )
                fullFilePath = app.getFilesDir().getAbsolutePath() + "/" + fileName;
            else
                fullFilePath = new File(app.getExternalFilesDir(null), fileName).getAbsolutePath();

            String MD5hash = CryptographyUtil.md5Hex(fullFilePath);
            // The comparison ignores case, so hex digits from the service match in either case.
            if (CryptographyUtil.md5Hex(fullFilePath).equalsIgnoreCase(checkForApplicationUpdateResponse.getFileMD5Hash()) == false)
            {
                LoggingUtil.e(TAG, new AdeoESDCException(
                        String.format("MD5 hash compare failed. Downloaded file MD5:%s, received MD5:%s.",
                                MD5hash, checkForApplicationUpdateResponse.getFileMD5Hash())));
                return new Pair<>(false, null);
            }
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
            return new Pair<>(false, null);
        }

        return new Pair<>(true, fullFilePath);
    }

    /**
     * Calls the cloud service up to three times back to back. An exception counts as a failed try,
     * and only the third one is logged. A null reply from a call that did not throw is not
     * retried; it is logged once and returned as null.
     */
    private static CheckForApplicationUpdateResponse checkForApplicationUpdateResponse(AdeoESDCApplication app)
    {
        CheckForApplicationUpdateResponse response = null;
        boolean gotResponse = false;
        int checkForApplicationUpdateFailedCount = 0;

        while (true) {
            try {
                response = app.getCloudService().checkForApplicationUpdate();
                gotResponse = true;
                break;
            } catch (Exception ex) {
                checkForApplicationUpdateFailedCount++;
                if (checkForApplicationUpdateFailedCount == 3) {
                    LoggingUtil.e(TAG, ex);
                    break;
                }
            }
        }

        if(response == null && gotResponse)
            LoggingUtil.e(TAG, new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, "CheckForApplicationUpdate call returned null"));

        return response;
    }

    /**
     * Streams the URL to a file named after the last path segment. A URL ending in
     * "/updates/app.apk" gives "app.apk", and a URL with no '/' uses the whole string, since
     * lastIndexOf returns -1 and -1 + 1 is 0. Any non-200 status throws and counts as a failed
     * try; after the third failure the error is logged and the loop ends.
     */
    private static String downloadUpdateFile(String fileUrl, AdeoESDCApplication app)
    {
        String fileName = null;
        int downloadFileFailedCount = 0;

        while (true) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK)
                    throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, "Download return http code:"+responseCode+"for url="+fileUrl);

                inputStream = connection.getInputStream();
                fileName = fileUrl.substring( fileUrl.lastIndexOf('/')+1);

                // Readable by the package installer, which opens it by its file URI; only this app
                // writes it.
                if( AndroidUtil.isApiLowerThen24() )
                    outputStream = app.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                else
                {
                    File outputFile = new File(app.getExternalFilesDir(null), fileName);
                    outputStream = new FileOutputStream(outputFile);
                }

                // Copies in 4 KB chunks until read returns -1 at the end of the stream, writing
                // only the count of bytes actually read each time.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, count);

                // Closing before the break leaves the written file complete before the caller
                // hashes it; the finally block repeats these closes.
                outputStream.close();
                inputStream.close();
                connection.disconnect();

                break;
            } catch (Exception ex) {
                downloadFileFailedCount++;
                if (downloadFileFailedCount == 3) {
                    LoggingUtil.e(TAG, ex);
                    break;
                }
            } finally {
                // A failed try leaves nothing open before the next one.
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
        }

        return fileName;
    }

    /**
     * Returns (true, file name) only when the file exists at the API-level location and its MD5
     * matches. A null expected hash never matches, because equalsIgnoreCase(null) is false. Any
     * exception is logged and reported as (false, null).
     */
    private static Pair<Boolean, String> checkIfFileAlreadyDownloaded(String url, String MD5Hash, AdeoESDCApplication application)
    {
        try {
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            String fullFilePath = null;
            if( AndroidUtil.isApiLowerThen24() )
                fullFilePath = application.getFilesDir().getAbsolutePath() + "/" + fileName;
            else
                fullFilePath = application.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;

            if(AndroidUtil.fileExists(fullFilePath) && CryptographyUtil.md5Hex(fullFilePath).equalsIgnoreCase(MD5Hash))
                return new Pair<>(true, fileName);
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }

        return new Pair<>(false, null);
    }
}
