/*
 * Reply of checkForAppUpdate, filled by Gson from JSON properties matching the field names. A
 * property absent from the reply leaves its field at the Java default, so missing numbers read as
 * 0 and missing strings as null.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

public class CheckForApplicationUpdateResponse {
    /**
     * Kept as an int flag rather than a boolean, so callers compare numbers; absent reads as 0.
     */
    private int newVersionExists;
    private String appFileDownloadURL;
    private String fileMD5Hash;
    private int errorCode;
    private String errorMessage;

    public int getNewVersionExists() {
        return newVersionExists;
    }

    public void setNewVersionExists(int newVersionExists) {
        this.newVersionExists = newVersionExists;
    }

    public String getAppFileDownloadURL() {
        return appFileDownloadURL;
    }

    public void setAppFileDownloadURL(String appFileDownloadURL) {
        this.appFileDownloadURL = appFileDownloadURL;
    }

    public String getFileMD5Hash() {
        return fileMD5Hash;
    }

    public void setFileMD5Hash(String fileMD5Hash) {
        this.fileMD5Hash = fileMD5Hash;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
