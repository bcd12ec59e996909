/*
 * Request body for notifyonline, holding esdcGuid and appVersion; with only the default
 * constructor, callers fill both through the setters.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

public class NotifyOnlineRequest {

    private String esdcGuid;
    private String appVersion;

    public String getEsdcGuid() {
        return esdcGuid;
    }

    public void setEsdcGuid(String esdcGuid) {
        this.esdcGuid = esdcGuid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
