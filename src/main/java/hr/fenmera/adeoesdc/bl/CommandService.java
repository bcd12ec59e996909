/*
 * Stores incoming commands as PENDING rows keyed by their UUID text, reads back the pending ones
 * for the secure element's certificate serial number, and runs each through a type switch that
 * hands the payload to the tax, configuration or secure element services. executeCommands handles
 * each command in a fixed order: execute, mark EXECUTED, optionally notify through RSService, then
 * mark NOTIFIED. An exception or a failed result stops the loop, so earlier commands keep their
 * new status and the rest stay PENDING for a later run. Every handler here builds its result
 * through createCommandSuccessResult.
 */
package hr.fenmera.adeoesdc.bl;

import com.google.gson.reflect.TypeToken;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.model.CommandExecutionResult;
import hr.fenmera.adeoesdc.model.EnvironmentParameters;
import hr.fenmera.adeoesdc.model.TaxRateGroup;
import hr.fenmera.adeoesdc.model.db.entity.CommandDB;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommandService {

    private final DBService mDBService;
    private final SecureElementService mSecureElementService;
    private final ConfigurationService mConfigurationService;
    private final RSService mRsService;
    private final TimeService mTimeService;
    private final TaxService mTaxService;

    public CommandService(DBService dbService, SecureElementService secureElementService, ConfigurationService configurationService,
                          RSService rsService, TimeService timeService, TaxService taxService) {
        mDBService = dbService;
        mSecureElementService = secureElementService;
        mConfigurationService = configurationService;
        mRsService = rsService;
        mTimeService = timeService;
        mTaxService = taxService;
    }

    /**
     * A command whose id already has a row is skipped, so a batch received again inserts no
     * duplicates and does not reset an executed command to PENDING.
     */
    public void insertCommands(List<Command> commands) {
        for (Command command : commands) {
            CommandDB commandDb = mDBService.getCommandRepository().findByCommandId(command.getCommandId().toString());
            if(commandDb != null) {
                continue;
            }

            insertCommand(command);
        }
    }

    /**
     * Each new row starts PENDING with the local receive time; the UUID is stored as text, which
     * getCommandsForExecution parses back with UUID.fromString.
     */
    public void insertCommand(Command command) {
        CommandDB commandDb = new CommandDB();
        commandDb.setId(command.getCommandId().toString());
        commandDb.setType(command.getType());
        commandDb.setPayload(command.getPayload());
        commandDb.setUid(command.getUid());
        commandDb.setReceived(mTimeService.getCurrentDateTime());
        commandDb.setExecutionStatus(CommandDB.EXECUTION_STATUS_PENDING);

        mDBService.getCommandRepository().insert(commandDb);
    }

    public List<CommandExecutionResult> executePendingCommands() throws AdeoESDCException {
        return executePendingCommands(true);
    }

    /**
     * The uid is the serial number from the secure element certificate, so only commands addressed
     * to the card in use are loaded.
     */
    public List<CommandExecutionResult> executePendingCommands(boolean notifyProcessed) throws AdeoESDCException {
        String uid = mSecureElementService.getCertificateSubject().getSerialNumber();
        List<Command> pendingCommands = getCommandsForExecution(uid);
        return executeCommands(pendingCommands, notifyProcessed);
    }

    /**
     * Maps each PENDING row for the uid back to a Command; the receive time and status stay in the
     * database and are not copied. With no matching rows the list is empty and executeCommands
     * runs nothing.
     */
    public List<Command> getCommandsForExecution(String uid) {
        List<CommandDB> commandDbList = mDBService.getCommandRepository().findByUidAndExecutionStatus(uid, CommandDB.EXECUTION_STATUS_PENDING);
        List<Command> commandList = new ArrayList<>();
        for(CommandDB commandDB : commandDbList){
            Command command = new Command();
            command.setCommandId(UUID.fromString(commandDB.getId()));
            command.setType(commandDB.getType());
            command.setPayload(commandDB.getPayload());
            command.setUid(commandDB.getUid());
            commandList.add(command);
        }
        return commandList;
    }

    public List<CommandExecutionResult> executeCommands(List<Command> commands, boolean notifyProcessed) throws AdeoESDCException {
        DBLogger.LogI("CommandService.ExecuteCommands.BEGIN", String.format("commands.size(): %d", commands.size()));
        List<CommandExecutionResult> results = new ArrayList<>();
        for(Command command : commands){
            DBLogger.LogD("CommandService.ExecuteCommands", String.format("command: %s", Global.getGson().toJson(command)));
            // The certificate subject is read again for each command; a command with another uid
            // is skipped without a result and keeps its status.
            if(!command.getUid().equals(mSecureElementService.getCertificateSubject().getSerialNumber())){
                continue;
            }

            CommandExecutionResult result = executeCommand(command);
            results.add(result);
            DBLogger.LogD("CommandService.ExecuteCommands", String.format("result: %s", Global.getGson().toJson(result)));

            // A failed result throws after it was added to results, so the caller gets the
            // exception and not the list, and this command stays PENDING.
            if(!result.isSuccess()){
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, "commandId: " + result.getCommandId().toString());
            }

            // EXECUTED is written before the notification, so if notifyCommandProcessed throws,
            // getCommandsForExecution will not pick the command up again, but it never reaches
            // NOTIFIED.
            mDBService.getCommandRepository().setExecutionStatusByCommandId(command.getCommandId().toString(), CommandDB.EXECUTION_STATUS_EXECUTED);

            if(notifyProcessed) {
                mRsService.notifyCommandProcessed(command.getCommandId());
            }

            // Reached with notifyProcessed false too, so a command run without notification is
            // still recorded as NOTIFIED.
            mDBService.getCommandRepository().setExecutionStatusByCommandId(command.getCommandId().toString(), CommandDB.EXECUTION_STATUS_NOTIFIED);
        }

        DBLogger.LogI("CommandService.ExecuteCommands.END", String.format("commands.size(): %d", commands.size()));
        return results;
    }

    public CommandExecutionResult executeCommand(Command command) throws AdeoESDCException {
        // Dispatches on the numeric type; any type not listed throws SE_PROTOCOL_MISMATCH, which
        // stops executeCommands before the status update and leaves the command PENDING.
        switch (command.getType()) {
            case 0:
                return executeSetTaxRates(command);
            case 1:
                return executeUpdateNTPServiceUrl(command);
            case 2:
                return executeUpdateVerificationUrl(command);
            case 8:
                return executeSecureElementCommand(command);
            case 7:
                return executeTaxCoreConfiguration(command);
            case 5:
                return executeEndProofOfAudit(command);
            default:
                throw new AdeoESDCException(AdeoESDCException.SE_PROTOCOL_MISMATCH, "commandId: " + command.getType());
        }
    }

    public CommandExecutionResult executeSetTaxRates(Command command) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // TaxRateGroup objects rather than generic maps from the JSON array payload.
        Type type = new TypeToken<ArrayList<TaxRateGroup>>() {}.getType();
        List<TaxRateGroup> taxRateGroupList =  Global.getGson().fromJson(command.getPayload(), type);

        mTaxService.insertTaxRateGroups(taxRateGroupList);

        return createCommandSuccessResult(command);
    }

    public CommandExecutionResult executeUpdateNTPServiceUrl(Command command) {
        mConfigurationService.saveNTPHostUrl(command.getPayload());
        return createCommandSuccessResult(command);
    }

    public CommandExecutionResult executeUpdateVerificationUrl(Command command) {
        mConfigurationService.saveVerificationUrl(command.getPayload());
        return createCommandSuccessResult(command);
    }

    public CommandExecutionResult executeEndProofOfAudit(Command command) throws AdeoESDCException {
        // The payload is Base64 text, and its decoded bytes go to endAudit. Only a true result
        // deletes invoices through deleteAuditedInvoicesExceptLast with the id stored under
        // LAST_AUDIT_INVOICE_ID and refreshes the amount limit UI. The command returns success
        // either way.
        byte[] hashedAuditInvoices = StringUtils.decodeBase64ToBinary(command.getPayload());
        if(mSecureElementService.endAudit(hashedAuditInvoices)) {
            mDBService.getInvoiceRepository().deleteAuditedInvoicesExceptLast(mConfigurationService.getLastAuditInvoiceId());
            mSecureElementService.refreshAmountLimitUI();
        }
        
        return createCommandSuccessResult(command);
    }

    public CommandExecutionResult executeTaxCoreConfiguration(Command command) {
        // The payload is parsed as one EnvironmentParameters object and serialized again on save,
        // so JSON fields that Gson cannot map into the class are not kept.
        EnvironmentParameters environmentParameters = Global.getGson().fromJson(command.getPayload(), EnvironmentParameters.class);
        mConfigurationService.saveEnvironmentParameters(environmentParameters);
        return createCommandSuccessResult(command);
    }

    public CommandExecutionResult executeSecureElementCommand(Command command) throws AdeoESDCException {
        // The Base64 payload is decoded and the raw bytes are passed unchanged to the secure
        // element service.
        byte[] base64DecodedCommandPayload = StringUtils.decodeBase64ToBinary(command.getPayload());
        mSecureElementService.secureElementCommand(base64DecodedCommandPayload);
        return createCommandSuccessResult(command);
    }

    private CommandExecutionResult createCommandSuccessResult(Command command) {
        // Marks success and stamps the current TimeService time; the command id ties the result to
        // the row that executeCommands updates.
        CommandExecutionResult result = new CommandExecutionResult();
        result.setCommandId(command.getCommandId());
        result.setSuccess(true);
        result.setDateAndTime(mTimeService.getCurrentDateTime());
        return result;
    }

}
