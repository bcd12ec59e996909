/*
 * Reports that the device is online and handles the commands the reply carries, storing them
 * through the command service and then running them at once.
 */
package hr.fenmera.adeoesdc.job;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.List;

public class JobNotifyOnlineStatus {
    public static final String TAG = JobNotifyOnlineStatus.class.getSimpleName();

    /**
     * A null service skips the call, and a failed call is logged and leaves the result null.
     * Commands are handled only for a non-empty list. A failure while storing or executing is
     * logged without being rethrown, though only AdeoESDCException is caught.
     */
    public void doWork(AdeoESDCApplication app){

        DBLogger.LogI("JobNotifyOnlineStatus.BEGIN", null);

        List<Command> result=null;
        try {
            if (app.getRsService() != null)
                result = app.getRsService().notifyOnlineStatus();
        }
        catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
        }

        if(result != null && result.isEmpty() == false)
        {
            DBLogger.LogD("JobNotifyOnlineStatus", String.format("result.size(): %d", result.size()));

            try{
                app.getCommandService().insertCommands(result);
                app.getCommandService().executePendingCommands();
            }
            catch (AdeoESDCException ex){
                LoggingUtil.e(TAG, ex);
            }
        }
    }
}
