package hr.fenmera.adeoesdc.util;

/**
 * A log event is stored when the cloud log level is at least its level, so ERROR is kept from
 * level 1 on, INFO from 2 and DEBUG from 3.
 */
public enum LogLevel {
    ERROR(1),
    INFO(2),
    DEBUG(3);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
