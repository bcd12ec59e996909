/*
 * Stores log events in the database when the configured cloud log level admits them, and exports
 * every stored event as an XML file at a chosen document location. Each stored event gets a random
 * integration id and is flagged as needing sync.
 */
package hr.fenmera.adeoesdc.bl;

import android.content.Context;
import android.net.Uri;

import hr.fenmera.adeoesdc.event.LogEvent;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.DocumentFileUtil;

import java.util.List;
import java.util.UUID;

public class LogService {

    private final IExternalStorageDriver externalStorageDriver;

    private final DBService dbService;

    private final ConfigurationService configurationService;

    public LogService(IExternalStorageDriver externalStorageDriver, DBService dbService, ConfigurationService configurationService) {
        this.externalStorageDriver = externalStorageDriver;
        this.dbService = dbService;
        this.configurationService = configurationService;
    }

    /**
     * An event is kept when its level is at or below the configured cloud level. With the setting
     * at 3, level 2 and level 3 events are stored and a level 4 event is dropped.
     */
    public void log(LogEvent event) {
        int eventLogLevel = event.logLevel.getLevel();
        int currentLogLevel = this.configurationService.getCloudLogLevel();
        if (currentLogLevel >= eventLogLevel) {
            LogDB dbEvent = new LogDB();
            dbEvent.setIntegrationId(UUID.randomUUID().toString());
            dbEvent.setKey(event.key);
            dbEvent.setValue(event.value);
            dbEvent.setLogLevel(event.logLevel.getLevel());
            dbEvent.setSyncRequired(true);
            dbEvent.setTimestamp(DateTimeUtil.getCurrentDateTime());
            dbService.getLogRepository().insert(dbEvent);
        }
    }

    public List<LogDB> getLogs() {
        return this.dbService.getLogRepository().loadAll();
    }


    /**
     * Writes all stored logs into one XML string held in memory, then passes it to
     * DocumentFileUtil under pathUri with a file name built from the current time.
     */
    public void exportLogs(Context context, Uri pathUri) throws AdeoESDCException {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='utf-8'?>\n");
        builder.append("<events>\n");
        for (LogDB log : this.getLogs()) {
            builder.append("  <event>\n");
            // %s prints a null key or value as the text null, because escapeXml passes null
            // through unchanged.
            builder.append(String.format("    <key>%s</key>\n", escapeXml(log.getKey())));
            builder.append(String.format("    <value>%s</value>\n", escapeXml(log.getValue())));
            builder.append(String.format("    <timestamp>%s</timestamp>\n",
                    DateTimeUtil.getDate(log.getTimestamp(), DateTimeFormat.ESDC_HUMAN_DATE_TIME)));
            builder.append("  </event>\n");
        }
        builder.append("</events>\n");
        DocumentFileUtil.createFile(context, pathUri,
                String.format("log-%s.xml", DateTimeUtil.getCurrentDateTime(DateTimeFormat.SYSTEM_DATE_TIME)),
                builder.toString());
    }

    // Escapes markup characters so log text cannot break the XML structure
    private static String escapeXml(String text) {
        if (text == null) return null;
        // & is replaced first so the ampersands added by the later replacements are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
