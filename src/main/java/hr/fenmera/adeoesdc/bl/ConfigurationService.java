/*
 * Keeps device settings as key/value text rows in the config repository, one row per integer key
 * constant, with typed getters and setters that convert to and from strings. Reads and writes both
 * go through getConfiguration, which inserts an empty row the first time a key is looked up.
 * Several getters check the text before parsing and fall back to 0, false or the epoch when it is
 * blank or not all digits; getNTPClockOffset parses with no check. The MRC is built from the
 * device make, the version resource and the stored serial number.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.model.EnvironmentParameters;
import hr.fenmera.adeoesdc.model.db.entity.ConfigDB;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.util.Date;

public class ConfigurationService {

    private final DBService mDBService;

    /**
     * Each constant is a row key in the config table; changing one makes reads and writes use a
     * different row.
     */
    public static final int ESDC_CLOUD_ID = 1;
    public static final int ENVIRONMENT_PARAMETERS = 2;
    public static final int VERIFICATION_URL = 3;
    public static final int NTP_CLOCK_OFFSET = 4;
    public static final int NTP_HOST_URL = 5;
    public static final int CLOUD_LOG_LEVEL = 6;
	public static final int LAST_INITIALIZED_SE_SN = 7;
	public static final int LAST_AUDIT_INITIATED = 8;
	public static final int LAST_AUDIT_INVOICE_ID = 9;
	public static final int CLOUD_IS_ACTIVE = 10;
	public static final int ESDC_SERIAL_NUMBER = 11;


	public ConfigurationService(DBService dbService) {
        mDBService = dbService;
    }

    public String getMrc() {
        // Joins three parts with hyphens: for example, make "/" (no matching device), version code
        // V and serial S give "/-V-S".
        return String.format("%s-%s-%s", getMakeCode(), getSoftwareVersionCode(), getEsdcSerialNumber());
    }

    public String getMakeCode() {
        String esdcMake = "";

        // order of device checks matters
        if (AndroidUtil.isZCSZ91Z92Device()) {
            esdcMake = Global.getString(R.string.make_code_ZCS_Z91Pro);
        } else if (AndroidUtil.isZCSZ100Device()) {
            esdcMake = Global.getString(R.string.make_code_ZCS_Z100);
        } else if (AndroidUtil.isSunmiD2MINIDevice()) {
            esdcMake = Global.getString(R.string.make_code_Sunmi_D2MINI);
        } else if(AndroidUtil.isSunmiP2Device()) {
            esdcMake = Global.getString(R.string.make_code_Sunmi_P2);
        } else if(AndroidUtil.isSunmiP2PRODevice()) {
            esdcMake = Global.getString(R.string.make_code_Sunmi_P2PRO);
        } else if (AndroidUtil.isCastlesSaturn1000F2Device()) {
            esdcMake = Global.getString(R.string.make_code_Castles_Saturn);
        } else if(AndroidUtil.isCiontekCS20Device()) {
            esdcMake = Global.getString(R.string.make_code_Ciontek_CS20);
        }

        // If no device check matched, or the chosen resource text fails StringUtils.isNotEmpty,
        // the make code becomes "/".
        if (!StringUtils.isNotEmpty(esdcMake)) {
            esdcMake = "/";
        }

        return esdcMake;
    }

    public String getSoftwareVersionCode() {
        return Global.getString(R.string.software_version_code);
    }

    public void saveEsdcCloudId(String cloudId) {
        saveConfiguration(ESDC_CLOUD_ID, cloudId);
    }

    public String getEsdcSerialNumber() {
        return getConfigurationValue(ESDC_SERIAL_NUMBER);
    }

    public void saveEsdcSerialNumber(String serialNumber) {
        saveConfiguration(ESDC_SERIAL_NUMBER, serialNumber);
    }

    public String getEsdcCloudId() {
        return getConfigurationValue(ESDC_CLOUD_ID);
    }

    public void saveEnvironmentParameters(EnvironmentParameters environmentParameters) {
        // Stored as the Gson JSON of the whole object; getEnvironmentParameters parses it back
        // with the same Global Gson instance.
        String json = Global.getGson().toJson(environmentParameters);
        saveConfiguration(ENVIRONMENT_PARAMETERS, json);
    }

    public EnvironmentParameters getEnvironmentParameters() {
        String json = getConfigurationValue(ENVIRONMENT_PARAMETERS);
        EnvironmentParameters params = Global.getGson().fromJson(json, EnvironmentParameters.class);
        return params;
    }

    public void saveVerificationUrl(String verificationUrl) {
        saveConfiguration(VERIFICATION_URL, verificationUrl);
    }

    public String getVerificationUrl() {
        return getConfigurationValue(VERIFICATION_URL);
    }

    public void saveNTPClockOffset(long clockOffset) {
        saveConfiguration(NTP_CLOCK_OFFSET, String.valueOf(clockOffset));
    }

    /**
     * A new database holds 0 (EsdcOpenHelper); without a stored value this would throw
     * NumberFormatException.
     */
    public long getNTPClockOffset() {
        return Long.parseLong(getConfigurationValue(NTP_CLOCK_OFFSET));
    }

    public void saveNTPHostUrl(String ntpHostUrl) {
        saveConfiguration(NTP_HOST_URL, ntpHostUrl);
    }

    public String getNTPHostUrl() {
        return getConfigurationValue(NTP_HOST_URL);
    }

    public void saveCloudLogLevel(int level) {
        saveConfiguration(CLOUD_LOG_LEVEL, String.valueOf(level));
    }

    /**
     * Returns 0 unless the text is non-blank and passes isAllDigits, so an unset or malformed
     * value never reaches Integer.parseInt.
     */
    public int getCloudLogLevel() {
		String value = getConfigurationValue(CLOUD_LOG_LEVEL);
		if (StringUtils.isNotEmptyTrimed(value) && StringUtils.isAllDigits(value)) {
			return Integer.parseInt(value);
		}
		return 0;
	}

	public void saveESDCIsActive(int isActive) {
        saveConfiguration(CLOUD_IS_ACTIVE, String.valueOf(isActive));
    }

    public boolean getESDCIsActive() {
        String value = getConfigurationValue(CLOUD_IS_ACTIVE);

        // True only for "1" after trimming, so saveESDCIsActive(1) reads back true, while 0, 2 or
        // a blank value read back false.
        if (StringUtils.isNotEmptyTrimed(value)) {
            return value.trim().equals("1");
        }

        return false;
    }

	public void saveLastInitializedSecuredElementSN(String lastInitializedSecuredElementSN) {
		saveConfiguration(LAST_INITIALIZED_SE_SN, String.valueOf(lastInitializedSecuredElementSN));
	}

    public String getLastInitializedSecuredElementSN() {
		return getConfigurationValue(LAST_INITIALIZED_SE_SN);
	}

	public void saveLastAuditInitialized(Date lastAuditInitialized) {
        // Stored as epoch milliseconds; getLastAuditInitialized returns new Date(0) when the
        // stored text is blank or not all digits.
        saveConfiguration(LAST_AUDIT_INITIATED, String.valueOf(lastAuditInitialized.getTime()));
    }

    public Date getLastAuditInitialized() {
        String dateTime = getConfigurationValue(LAST_AUDIT_INITIATED);
		if (StringUtils.isNotEmptyTrimed(dateTime) && StringUtils.isAllDigits(dateTime)) {
			return new Date(Long.parseLong(dateTime));
		}
		return new Date(0);
    }

	public void saveLastAuditInvoiceId(long id) {
		saveConfiguration(LAST_AUDIT_INVOICE_ID, String.valueOf(id));
	}

	/**
	 * Returns 0 when the stored text is blank or not all digits;
	 * CommandService.executeEndProofOfAudit passes this value to the invoice repository.
	 */
	public long getLastAuditInvoiceId() {
		String id = getConfigurationValue(LAST_AUDIT_INVOICE_ID);
		if (StringUtils.isNotEmptyTrimed(id) && StringUtils.isAllDigits(id)) {
			return Long.parseLong(id);
		}
		return 0;
	}

    private void saveConfiguration(long key, String value) {
        // The first save for a key writes twice: getConfiguration inserts the row, then update
        // sets the value.
        ConfigDB config = getConfiguration(key);

        config.setValue(value);
        mDBService.getConfigRepository().update(config);
    }

    /**
     * Looking up a missing key creates its row, so even a getter can insert into the database.
     */
    private ConfigDB getConfiguration(long key) {
        ConfigDB config = mDBService.getConfigRepository().findByKey(key);

        if(config == null) {
            config = new ConfigDB();
            config.setKey(key);
            mDBService.getConfigRepository().insert(config);
        }

        return config;
    }

    private String getConfigurationValue(long key) {
        ConfigDB config = getConfiguration(key);
        return config.getValue();
    }

}
