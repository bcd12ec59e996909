/*
 * Request body for cloud activation. The caller fills in the activation code and the device's
 * hardware serial, brand, model and app version through setters; the class has no getters, and
 * ActivateResponse holds the answer.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

public class ActivateRequest {

    private String activationCode;
    private String hwSerialId;
    private String deviceBrand;
    private String deviceModel;
    private String appVersion;

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setHwSerialId(String hwSerialId) {
        this.hwSerialId = hwSerialId;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
