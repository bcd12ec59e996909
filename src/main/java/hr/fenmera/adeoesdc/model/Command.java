/*
 * A data holder for one TaxCore command: its UUID, numeric type, payload text and target UID. Each
 * has a plain getter and setter.
 */
package hr.fenmera.adeoesdc.model;

import java.util.UUID;

/**
 * A command from TaxCore for the device whose UID is uid. CommandService.executeCommand lists the
 * types.
 */
public class Command {

    private UUID commandId;
    /**
     * A plain int with no range check here, so any value that is set is returned unchanged.
     */
    private int type;
    private String payload;
    private String uid;

    public UUID getCommandId() {
        return commandId;
    }

    public void setCommandId(UUID commandId) {
        this.commandId = commandId;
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
}
