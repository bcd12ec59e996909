package hr.fenmera.adeoesdc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import hr.fenmera.adeoesdc.activity.MainActivity;
import hr.fenmera.adeoesdc.service.ESDCService;
import hr.fenmera.adeoesdc.util.AndroidUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.SoftwareSecureElement;
import standin.StandIns;

/**
 * Test rule: the host's part (the stand-ins, WorkManager, the platform's BouncyCastle provider)
 * and a device that begins behind the licence check: the test sets the activated flag and the
 * cloud's active config itself, then the program starts as on an activated device.
 */
final class ActivatedDevice extends ExternalResource {

    /**
     * How far the device gets before the test: started, also serving (the service that the start
     * started, with POSServer and the jobs; destroyed after the test), or also ready (the card's
     * PIN entered through the POS API).
     */
    enum Stage { STARTED, SERVING, READY }

    AdeoESDCApplication app;
    private final Stage stage;
    private ServiceController<ESDCService> service;
    private ActivityController<MainActivity> screen;

    /**
     * The terminal that the device is (Terminal), or null for the ACS remote reader.
     */
    private final String terminal;

    ActivatedDevice(Stage stage) {
        this(stage, null);
    }

    ActivatedDevice(Stage stage, String terminal) {
        this.stage = stage;
        this.terminal = terminal;
    }

    @Override
    protected void before() throws Exception {
        app = start(terminal);
        if (stage != Stage.STARTED) {
            service = Robolectric.buildService(ESDCService.class, shadowOf(app).getNextStartedService()).create();
        }
        if (stage == Stage.READY) {
            Assert.assertEquals("200 \"0100\"", pos("POST", "/api/v3/pin", "\"" + SoftwareSecureElement.PIN + "\""));
        }
    }

    @Override
    protected void after() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
            switchOffJobs(service.get());
        }
    }

    /**
     * Ends the threads that the service's jobs keep after it, as switching the device off does:
     * left running, they would reach the stand-ins in later tests and take the commands that
     * TaxCore holds for the next test's card.
     */
    private static void switchOffJobs(ESDCService service) {
        Object jobManager = ReflectionHelpers.getField(service, "jobManager");
        for (String job : new String[]{"jobSchedulerNotifyOnlineStatus", "jobSchedulerRemoteAudit"}) {
            ScheduledExecutorService scheduler = ReflectionHelpers.getField(ReflectionHelpers.getField(jobManager, job), "scheduler");
            scheduler.shutdownNow();
            try {
                scheduler.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the launcher screen, as a person does; it is closed after the test.
     */
    MainActivity openMainScreen() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    /**
     * Turns the device while the launcher screen is open: the system makes the screen anew.
     */
    MainActivity turnMainScreen() {
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Closes the launcher screen, as a person who leaves the app does.
     */
    void closeMainScreen() {
        screen.pause().stop().destroy();
        screen = null;
    }

    private static AdeoESDCApplication start(String terminal) throws Exception {
        for (String standIn : new String[]{"card", "taxcore", "ntp", "cloud"}) {
            StandIns.start(standIn);
        }
        StandIns.addPlatformProvider();
        EventBus.getDefault().removeAllStickyEvents();
        AdeoESDCApplication app = (AdeoESDCApplication) RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AndroidUtil.setIsActivated(app);
        app.getConfigurationService().saveESDCIsActive(1);
        if (terminal != null) {
            Terminal.choose(app, terminal);
        }
        shadowOf(app).clearRegisteredReceivers();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Calls the POS API as a POS system does; answers the status code and the body.
     */
    static String pos(String method, String path, String body) throws Exception {
        return pos(method, path, body, null);
    }

    static String pos(String method, String path, String body, String requestId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8888" + path).openConnection();
        connection.setRequestMethod(method);
        if (requestId != null) {
            connection.setRequestProperty("RequestId", requestId);
        }
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs the main looper until the condition holds, for work that the app does off it.
     */
    static void awaitOnMainLooper(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
