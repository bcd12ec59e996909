/*
 * Supplies the device time corrected by an NTP clock offset kept in the configuration, and
 * refreshes that offset from the configured NTP host. updateNtpClockOffset fetches and saves the
 * offset, while getCurrentDateTime only reads the saved value, so it needs no network.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.SNTPClient;

import java.util.Date;

public class TimeService {
    private final DBService mDBService;
    private final ConfigurationService mConfigurationService;
    public TimeService(DBService dbService, ConfigurationService configurationService){

        this.mDBService = dbService;
        this.mConfigurationService = configurationService;
    }

    public Date getCurrentDateTime(){

        // The long offset is narrowed to int before it is applied.
        return DateTimeUtil.getCurrentDateTimeWithOffset((int)this.getNtpClockOffset());
    }

    public long getNtpClockOffset(){

        return mConfigurationService.getNTPClockOffset();
    }

    public void updateNtpClockOffset() throws AdeoESDCException {

        try {
            long clockOffset = this.fetchNtpClockOffset();
            mConfigurationService.saveNTPClockOffset(clockOffset);
        } catch (Exception e) {
            // Any failure, including the NTP error thrown by fetchNtpClockOffset, is rethrown as
            // UNKNOWN_EXCEPTION, and the saved offset stays as it was.
            throw new AdeoESDCException(e,AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public long fetchNtpClockOffset() throws AdeoESDCException {

        SNTPClient client = new SNTPClient();
        // The value 5*1000 is the timeout passed to requestTime; a failed request throws instead
        // of returning an offset.
        if(client.requestTime(mConfigurationService.getNTPHostUrl(),5*1000))
            return client.getClockOffset();
        else
            throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION); //NTP error
    }
}
