/*
 * Plain holder for one log row, with getters and setters; LogDBDao stores each field in its own
 * column.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import java.util.Date;

/**
 * A log entry, kept until it is synced to the cloud and old enough to delete.
 */
public class LogDB {

    /**
     * Null until insert, when LogDBDao sets the generated row id.
     */
    private Long id;
    private String integrationId;
    private String key;
    private String value;
    private int logLevel;
    /**
     * False for a new object; stored as 1 or 0.
     */
    private boolean syncRequired;
    /**
     * Nullable; kept in the table as epoch milliseconds.
     */
    private Date timestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean getSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
