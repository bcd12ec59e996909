package hr.fenmera.adeoesdc.integration.cloud.model;

/**
 * debug is the cloud log level to keep logs at; isActive is 1 while the device is active.
 */
public class NotifyOnlineResponse {

    private int debug;
    private int isActive;

    public int getDebug() {
        return debug;
    }

    public int getIsActive() {
        return isActive;
    }
}
