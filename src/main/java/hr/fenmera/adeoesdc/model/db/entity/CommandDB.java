/*
 * A database row for a received TaxCore command. It holds the command's type, payload, target UID,
 * time of receipt and an int execution status, each with a plain getter and setter.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import java.util.Date;

/**
 * A command received from TaxCore. Its id is the command's UUID text; executionStatus moves from
 * pending to executed to notified.
 */
public class CommandDB {

    /**
     * These three are the only named status values. setExecutionStatus accepts any int and checks
     * no transition, so nothing here prevents a row from going back from notified to pending.
     */
    public static final int EXECUTION_STATUS_PENDING = 0;
    public static final int EXECUTION_STATUS_EXECUTED = 1;
    public static final int EXECUTION_STATUS_NOTIFIED = 2;

    private String id;
    private int type;
    private String payload;
    private String uid;
    private Date received;
    /**
     * A new instance starts at 0, which equals EXECUTION_STATUS_PENDING, because int fields
     * default to zero.
     */
    private int executionStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getReceived() {
        return received;
    }

    public void setReceived(Date received) {
        this.received = received;
    }

    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int executionStatus) {
        this.executionStatus = executionStatus;
    }
}
