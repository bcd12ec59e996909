/*
 * Request body for the log endpoint: an esdcGuid plus a list of CloudLog entries, serialized by
 * Gson; the fields are public as well.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

import java.util.List;

public class LogRequest {
    public String esdcGuid;
    public List<CloudLog> logs;

    public String getEsdcGuid() {
        return esdcGuid;
    }

    public void setEsdcGuid(String esdcGuid) {
        this.esdcGuid = esdcGuid;
    }

    public List<CloudLog> getLogs() {
        return logs;
    }

    public void setLogs(List<CloudLog> logs) {
        this.logs = logs;
    }
}
