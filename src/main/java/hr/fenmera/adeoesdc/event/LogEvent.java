/*
 * Carrier for a log key, value and LogLevel, posted non-sticky by EventFireHelper.fireLogEvent;
 * all three fields are final and set once.
 */
package hr.fenmera.adeoesdc.event;

import hr.fenmera.adeoesdc.util.LogLevel;

public class LogEvent {
	
	public final String key;
	public final String value;
	public final LogLevel logLevel;
	
	public LogEvent(String key, String value, LogLevel logLevel) {
		super();
		this.key = key;
		this.value = value;
		this.logLevel=logLevel;
	}

}
