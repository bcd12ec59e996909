/*
 * Copies the integration id, key, value, level and timestamp of a LogDB row into final fields when
 * it is built. The class has no other members, so its state cannot change once constructed.
 */
package hr.fenmera.adeoesdc.integration.cloud.model;

import hr.fenmera.adeoesdc.model.db.entity.LogDB;

import java.util.Date;

/**
 * A stored log entry as sent to the cloud.
 */
public class CloudLog {

    private final String integrationId;
    private final String key;
    private final String value;
    private final int logLevel;
    private final Date timestamp;

    public CloudLog(LogDB log) {
        integrationId = log.getIntegrationId();
        key = log.getKey();
        value = log.getValue();
        logLevel = log.getLogLevel();
        timestamp = log.getTimestamp();
    }
}
