/*
 * Builds the device status report from the secure element, the stored configuration, the database,
 * the tax rate tables and the corrected clock. getStatus fills an SDCStatus step by step and takes
 * its general status codes from getErrorsWarningsAndInfoMessages, which in turn calls
 * isInternetAvailable. Each call reads all of these sources again, and nothing is kept between
 * calls.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.model.SDCStatus;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.util.AndroidUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

    public class StatusService {
    private final DBService mDbService;
    private final ConfigurationService mConfigurationService;
    private final SecureElementService mSecureElementService;
    private final TaxRateService mTaxRateService;
    private final TimeService mTimeService;

    public StatusService(DBService dbService, ConfigurationService configurationService, SecureElementService secureElementService, TaxRateService taxRateService, TimeService timeService) {
        this.mDbService = dbService;
        this.mConfigurationService = configurationService;
        this.mSecureElementService = secureElementService;
        this.mTaxRateService = taxRateService;
        this.mTimeService = timeService;
    }

    public SDCStatus getStatus() throws AdeoESDCException {
        SDCStatus sdcStatus = new SDCStatus();

        String pin = mSecureElementService.getPIN();
        // A null PIN from the secure element means no PIN has been entered yet, so the status asks
        // for one.
        sdcStatus.setPinRequired(pin == null);
        // The time comes from TimeService, so it includes the stored NTP offset, and the same
        // value is reused below to pick the current tax rates.
        sdcStatus.setSdcDateTime(mTimeService.getCurrentDateTime());
        InvoiceDB invoiceDB = mDbService.getInvoiceRepository().getLastSignedInvoice();
        if (invoiceDB != null) {
            // The stored result is JSON, so the last invoice number is read by parsing it back
            // into an InvoiceResult; with no signed invoice yet the field becomes an empty string.
            InvoiceResult invoiceResult = Global.getGson().fromJson(invoiceDB.getResult(), InvoiceResult.class);
            sdcStatus.setLastInvoiceNumber(invoiceResult.getInvoiceNumber());
        } else {
            sdcStatus.setLastInvoiceNumber("");
        }
        sdcStatus.setProtocolVersion("1.0.0.0");
        sdcStatus.setDeviceSerialNumber(mConfigurationService.getMrc());
        sdcStatus.setMake(Global.getString(R.string.manufacturer_name));
        // The first matching device check picks the model name, and an unknown device reports "/".
        if(AndroidUtil.isZCSZ91Z92Device()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_ZCS_Z91Pro));
        }else if(AndroidUtil.isZCSZ100Device()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_ZCS_Z100));
        }else if(AndroidUtil.isSunmiD2MINIDevice()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_Sunmi_D2MINI));
        }else if(AndroidUtil.isSunmiP2Device()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_Sunmi_P2));
        }else if(AndroidUtil.isSunmiP2PRODevice()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_Sunmi_P2PRO));
        }else if(AndroidUtil.isCastlesSaturn1000F2Device()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_Castles_Saturn));
        }else if(AndroidUtil.isCiontekCS20Device()){
            sdcStatus.setModel(Global.getString(R.string.manufacturer_model_name_Ciontek_CS20));
        }else{
            sdcStatus.setModel("/");
        }
        sdcStatus.setHardwareVersion("");
        sdcStatus.setSoftwareVersion(Global.getString(R.string.manufacturer_version));
        sdcStatus.setMssc(new ArrayList<>());
        sdcStatus.setGsc(getErrorsWarningsAndInfoMessages());
        sdcStatus.setSupportedLanguages(Arrays.asList("sr-Cyrl-RS"));

        // When the secure element is not ready, only its version is set, to an empty string; the
        // audit flag, UID and API URL are left unset.
        if (mSecureElementService.isSecureElementReady()) {
            // Audit is required once more than 75% of the amount limit is used
            sdcStatus.setAuditRequired(mSecureElementService.getAmountLimitPct() > 0.75);
            sdcStatus.setSecureElementVersion(mSecureElementService.getSecureElementVersion());
            sdcStatus.setUid(mSecureElementService.getCertificateSubject().getSerialNumber());
            sdcStatus.setTaxCoreApi(mSecureElementService.getRSUrl());
        } else {
            sdcStatus.setSecureElementVersion("");
        }
        // This may be null when no tax rate group is valid at the reported time.
        sdcStatus.setCurrentTaxRates(mTaxRateService.getValidTaxRateGroup(sdcStatus.getSdcDateTime()));
        sdcStatus.setAllTaxRates(mTaxRateService.getAllTaxRateGroups());
        return sdcStatus;
    }

    /**
     * Codes come in a fixed order: presence first, then limit warnings, then connectivity.
     */
    public List<String> getErrorsWarningsAndInfoMessages() throws AdeoESDCException {
        List<String> messages = new ArrayList<>();
        // Exactly one of the three presence codes always comes first.
        if (!mSecureElementService.isSecureElementPresent()) {
            messages.add(AdeoESDCException.SMART_CARD_NOT_PRESENT); // Secure element is missing
        } else if (!mSecureElementService.isSecureElementReady()) {
            messages.add(AdeoESDCException.PIN_CODE_REQUIRED); // Secure element is not ready
        } else {
            messages.add(AdeoESDCException.PIN_OK); // OK code
        }

        // 1100 If the SE has used more than 90% of the amount limit
        if (mSecureElementService.isSecureElementReady() && mSecureElementService.getAmountLimitPct() > 0.9) {
            messages.add(AdeoESDCException.STORAGE_90_FULL);
        }

        // 1400 If the SE has used more than 75% of the amount limit
        if (mSecureElementService.isSecureElementReady() && mSecureElementService.getAmountLimitPct() > 0.75) {
            messages.add(AdeoESDCException.AUDIT_REQUIRED);
        }

        //  0210 If there is an internet connection
        //  0220 If there is no internet connection
        messages.add(isInternetAvailable() ? AdeoESDCException.INTERNET_AVAILABLE : AdeoESDCException.INTERNET_UNAVAILABLE);

        return messages;
    }

    /**
     * Checks if internet is available by resolving a well-known host name.
     *
     * @return true if the host name could be resolved, false otherwise.
     */
    public boolean isInternetAvailable() {

        try {
            // A name that can't be resolved, or any other failure, lands in the catch and the
            // method returns false.
            InetAddress ipAddress = InetAddress.getByName("google.com");
            return !ipAddress.equals("");
        } catch (Exception e) {
            // if any error occurs return false.
        }
        return false;
    }
}
