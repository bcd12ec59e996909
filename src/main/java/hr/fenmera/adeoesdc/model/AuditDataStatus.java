package hr.fenmera.adeoesdc.model;

import java.util.List;

/**
 * TaxCore's answer to a submitted audit package: status 4 means accepted. It may carry commands.
 */
public class AuditDataStatus {

    private int status;
    private List<Command> commands;

    public int getStatus() {
        return status;
    }

    public List<Command> getCommands() {
        return commands;
    }
}
