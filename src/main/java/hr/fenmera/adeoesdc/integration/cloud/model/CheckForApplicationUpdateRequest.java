/*
 * Request body for checkForAppUpdate: Gson writes esdcGuid and appVersion as JSON properties of
 * the same names, both set by the constructor and changeable through the setters.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

public class CheckForApplicationUpdateRequest {

    private String esdcGuid;
    private String appVersion;

    public CheckForApplicationUpdateRequest(String esdcGuid, String appVersion) {
        this.esdcGuid = esdcGuid;
        this.appVersion = appVersion;
    }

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
