/*
 * Boots the fiscal device when the process starts. It reads the activation flag and device id,
 * opens the encrypted database, picks a smart-card driver by device model, and builds the services
 * that need only the database, configuration and card. The services that depend on the
 * remote-server URL (RSService and everything built on it) are created later in
 * onSecureElementReady, once the secure element's certificate can be read. Starting ESDCService in
 * the foreground happens in onCreate for an already-activated device, or in onSuccessfulActivation
 * otherwise. A static reference to the single instance lets Global reach these services without a
 * Context.
 */
package hr.fenmera.adeoesdc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeoesdc.bl.AuditService;
import hr.fenmera.adeoesdc.bl.CloudService;
import hr.fenmera.adeoesdc.bl.CommandService;
import hr.fenmera.adeoesdc.bl.ConfigurationService;
import hr.fenmera.adeoesdc.bl.DBService;
import hr.fenmera.adeoesdc.bl.ESDCManager;
import hr.fenmera.adeoesdc.bl.FiscalizationService;
import hr.fenmera.adeoesdc.bl.IExternalStorageDriver;
import hr.fenmera.adeoesdc.bl.ISmartCardDriver;
import hr.fenmera.adeoesdc.bl.LogService;
import hr.fenmera.adeoesdc.bl.POSService;
import hr.fenmera.adeoesdc.bl.RSService;
import hr.fenmera.adeoesdc.bl.SecureElementService;
import hr.fenmera.adeoesdc.bl.StatusService;
import hr.fenmera.adeoesdc.bl.TaxRateService;
import hr.fenmera.adeoesdc.bl.TaxService;
import hr.fenmera.adeoesdc.bl.TimeService;
import hr.fenmera.adeoesdc.bl.drivers.ACSACR38RemoteDriver;
import hr.fenmera.adeoesdc.bl.drivers.CiontekPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.PaytenAposAidlDriver;
import hr.fenmera.adeoesdc.bl.drivers.SDCardStorageDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiD2MINIPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiP2PROPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiP2PSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.SunmiV2PROPSAMDriver;
import hr.fenmera.adeoesdc.bl.drivers.ZCSPSAMDriver;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.event.NotificationType;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.model.db.EsdcOpenHelper;
import hr.fenmera.adeoesdc.model.db.entity.DaoMaster;
import hr.fenmera.adeoesdc.model.db.entity.DaoSession;
import hr.fenmera.adeoesdc.service.ESDCService;
import hr.fenmera.adeoesdc.util.AdeoESDCApplicationHelper;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.JsonTypeAdapterFactory;
import hr.fenmera.adeoesdc.util.LoggingUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class AdeoESDCApplication extends Application {

    /**
     * Set in onCreate, so getApp returns null until the application object has been created.
     */
    private static AdeoESDCApplication app;

    private IExternalStorageDriver externalStorageDriver;
    private ISmartCardDriver scDriver;

    /**
     * Shared pool handed out through getExecutorService; a cached pool creates threads on demand
     * and reuses idle ones.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Both Gson instances share the same adapter factory and date format and differ only in HTML
     * escaping; this one writes characters such as < > & as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory())
            .setDateFormat(DateTimeFormat.ESDC_MACHINE_DATE_TIME.getFormat())
            .create();
    /**
     * Same as gson but with disableHtmlEscaping, so < > & are written literally.
     */
    private final Gson gsonNoEscape = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory())
            .setDateFormat(DateTimeFormat.ESDC_MACHINE_DATE_TIME.getFormat())
            .disableHtmlEscaping()
            .create();

    /**
     * isActivated is persisted through AndroidUtil and reloaded at start; isReadyForOperation
     * makes the RS-dependent services get built only once.
     */
    private boolean isActivated = false;
    private boolean isReadyForOperation = false;
    private String deviceId = null;

    private DBService dbService = null;

    private ConfigurationService configurationService = null;
    private ESDCManager esdcManager;
    private LogService logService = null;
    private CloudService cloudService = null;
    private SecureElementService secureElementService = null;
    private TaxService taxService = null;
    private TaxRateService taxRateService = null;
    private TimeService timeService = null;
    private RSService rsService = null;
    private CommandService commandService = null;
    private StatusService statusService = null;
    private FiscalizationService fiscalizationService = null;
    private AuditService auditService = null;
    private POSService posService = null;


    static AdeoESDCApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that Global's accessors, which all go through getApp, see this
        // instance during the rest of startup.
        app = this;

        isActivated = AndroidUtil.getIsActivated(getApplicationContext());
        deviceId = AndroidUtil.getUniqueId(this);

        AdeoESDCApplicationHelper.debugDetectNetwork();
        AdeoESDCApplicationHelper.initFirebaseLogging(this);

        LoggingUtil.setDeviceId(deviceId);

        // The database file name and the input to the passphrase both come from string resources,
        // and the database is opened encrypted and writable.
        EsdcOpenHelper esdcOpenHelper = new EsdcOpenHelper(this, getString(R.string.app_production_db_file_name));
        Database db = esdcOpenHelper.getEncryptedWritableDb(AndroidUtil.getDatabasePassphrase(this,
                getString(R.string.app_production_db_file_name), getString(R.string.app_production_db_file_encryption_pass)));

        externalStorageDriver = new SDCardStorageDriver(this);

        // The first matching device check wins, and any model not recognised falls back to
        // ACSACR38RemoteDriver, so scDriver is never left null.
        if (AndroidUtil.isZCSZ91Z92Device() || AndroidUtil.isZCSZ100Device()) {
            scDriver = new ZCSPSAMDriver();
        } else if (AndroidUtil.isSunmiV2PRODevice()) {
            scDriver = new SunmiV2PROPSAMDriver(this);
        } else if (AndroidUtil.isSunmiD2MINIDevice()) {
            scDriver = new SunmiD2MINIPSAMDriver(this);
        } else if (AndroidUtil.isSunmiP2Device()) {
            scDriver = new SunmiP2PSAMDriver(this);
        } else if (AndroidUtil.isSunmiP2PRODevice()) {
            scDriver = new SunmiP2PROPSAMDriver(this);
        } else if (AndroidUtil.isCastlesSaturn1000F2Device()) {
            scDriver = new PaytenAposAidlDriver(this);
        } else if (AndroidUtil.isCiontekCS20Device()) {
            scDriver = new CiontekPSAMDriver();
        } else {
            scDriver = new ACSACR38RemoteDriver(this);
        }

        // With IdentityScopeType.None, greenDAO keeps no entity cache, so each query builds fresh
        // entity objects.
        DaoSession daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
        dbService = new DBService(daoSession);

        // Created before LoggingUtil.setEsdcId and before every service that takes it, because
        // both read the stored cloud id and settings through it.
        configurationService = new ConfigurationService(dbService);

        LoggingUtil.setEsdcId(configurationService.getEsdcCloudId());

        logService = new LogService(externalStorageDriver, dbService, configurationService);

        cloudService = new CloudService(dbService, configurationService);
        secureElementService = new SecureElementService(scDriver, dbService);
        taxRateService = new TaxRateService(dbService);
        timeService = new TimeService(dbService, configurationService);
        // Construction order follows dependencies, so statusService comes after
        // secureElementService, taxRateService and timeService, and taxService after
        // taxRateService and timeService.
        statusService = new StatusService(dbService, configurationService, secureElementService, taxRateService, timeService);
        taxService = new TaxService(taxRateService, timeService);
        esdcManager = new ESDCManager(this, logService);

        AdeoESDCApplicationHelper.createNotificationChannel(this);

        // A USB device attached to the terminal reaches MainActivity as a USBDeviceAttachedEvent.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventFireHelper.fireUSBDeviceAttachedEvent(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            }
        }, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        // For a device that is not yet activated, the service starts only after
        // onSuccessfulActivation.
        if (isActivated) {
            ContextCompat.startForegroundService(this, new Intent(this, ESDCService.class));
        }
    }

    /**
     * Persists the activation flag before updating the in-memory field, then starts the same
     * foreground service that onCreate starts for activated devices.
     */
    public void onSuccessfulActivation() {
        AndroidUtil.setIsActivated(this);
        isActivated = true;

        Toast.makeText(this, R.string.msg_activation_complete, Toast.LENGTH_LONG).show();

        ContextCompat.startForegroundService(this, new Intent(this, ESDCService.class));
    }

    /**
     * Exports the card certificate on every call. On the first call it also builds the
     * RS-dependent services in dependency order. The RS URL read then is kept for later calls even
     * if a different card appears. Any AdeoESDCException stops the method before the ESDC_READY
     * notification is posted.
     */
    public void onSecureElementReady() throws AdeoESDCException {
        final X509Certificate ESDCertificate = secureElementService.exportCertificate();

        // Example: the first call creates rsService through posService and sets the flag; a second
        // call skips this block and reuses the existing services.
        if (!isReadyForOperation) {
            final String rsUrl = secureElementService.getRSUrl(ESDCertificate);

            rsService = new RSService(secureElementService, timeService, rsUrl);
            commandService = new CommandService(dbService, secureElementService, configurationService, rsService, timeService, taxService);
            fiscalizationService = new FiscalizationService(dbService, secureElementService, configurationService, rsService, timeService, taxService);
            auditService = new AuditService(externalStorageDriver, dbService, secureElementService, timeService, statusService, rsService, commandService, configurationService, fiscalizationService);
            posService = new POSService(fiscalizationService, secureElementService, auditService);

            isReadyForOperation = true;
        }

        // Example: if the stored serial is "A" and the card reports "B", or nothing is stored yet,
        // initialization runs; if both are "B", it is skipped.
        final String lastInitializedSESN = configurationService.getLastInitializedSecuredElementSN();
        final String secureElementSN = secureElementService.getCertificateSubject(ESDCertificate).getSerialNumber();

        // Ukoliko ovaj PSAM još nije inicijaliziran
        if (StringUtils.isNullOrEmpty(lastInitializedSESN) || !lastInitializedSESN.equals(secureElementSN))
            initializeSecureElement(secureElementSN);

        EventFireHelper.postStickyShowNotificationEvent(NotificationType.ESDC_READY);

        // Update UI
        secureElementService.refreshAmountLimitUI();
    }

    /**
     * Requires rsService and commandService, so it can only run after onSecureElementReady has
     * built them. The serial number is saved only after the commands have been fetched, stored and
     * executed, so a failure in any of those steps leaves it unsaved and the next
     * onSecureElementReady tries again. The NTP offset is refreshed last.
     */
    public void initializeSecureElement(String secureElementSN) throws AdeoESDCException {
        final List<Command> commands = rsService.getInitializationCommands();
        commandService.insertCommands(commands);
        // Runs every pending command, including any queued before this initialization, not only
        // the ones just inserted.
        commandService.executePendingCommands();
        configurationService.saveLastInitializedSecuredElementSN(secureElementSN);
        timeService.updateNtpClockOffset();
    }

    public boolean isActivated() {
        return isActivated;
    }

    public String getUniqueDeviceId() {
        return deviceId;
    }

    public DBService getDbService() {
        return dbService;
    }

    public CloudService getCloudService() {
        return cloudService;
    }

    public SecureElementService getSecureElementService() {
        return secureElementService;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public TaxRateService getTaxRateService() {
        return taxRateService;
    }

    public TimeService getTimeService() {
        return timeService;
    }

    public TaxService getTaxService() {
        return taxService;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    /**
     * rsService, auditService, commandService, fiscalizationService and posService stay null until
     * onSecureElementReady has completed its first run.
     */
    public RSService getRsService() {
        return rsService;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public CommandService getCommandService() {
        return commandService;
    }

    public FiscalizationService getFiscalizationService() {
        return fiscalizationService;
    }

    public POSService getPosService() {
        return posService;
    }

    public ESDCManager getEsdcManager() {
        return esdcManager;
    }

    public Gson getGson() {
        return gson;
    }

    public Gson getGsonNoEscape() {
        return gsonNoEscape;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public LogService getLogService() {
        return logService;
    }
}
