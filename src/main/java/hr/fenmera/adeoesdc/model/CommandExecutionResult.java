/*
 * One command's outcome: the command's UUID, a success flag and the execution time. The time can
 * only be set, while the other two can be read and written.
 */
package hr.fenmera.adeoesdc.model;

import java.util.Date;
import java.util.UUID;

/**
 * The outcome of one executed command, as written to the "<uid>.results" file.
 */
public class CommandExecutionResult {

    private UUID commandId;
    private boolean success;
    private Date dateAndTime;

    public UUID getCommandId() {
        return commandId;
    }

    public void setCommandId(UUID commandId) {
        this.commandId = commandId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDateAndTime(Date dateAndTime) {
        this.dateAndTime = dateAndTime;
    }
}
