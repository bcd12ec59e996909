package hr.fenmera.adeoesdc.integration.cloud.model;

/**
 * A successful activation carries the device's cloud id and serial number; a failed one an error
 * code and message.
 */
public class ActivateResponse {

    private String esdcGuid;
    private String serialNumber;
    private int errorCode;
    private String errorMessage;

    public String getEsdcGuid() {
        return esdcGuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
