/*
 * Runs JobSyncCloud through WorkManager's test builder on a SERVING device against the local cloud
 * server. That server writes what it receives, and reads what it offers, under target/standins.
 * One test checks what the sync leaves behind: the device deactivated, the logs sent and the local
 * log trimmed. The other puts an APK where the server offers it, runs the sync with the home
 * screen open, and follows the update dialog to the install intent.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.awaitOnMainLooper;
import static hr.fenmera.adeoesdc.ActivatedDevice.pos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import hr.fenmera.adeoesdc.job.JobSyncCloud;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.util.DBLogger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud sync job and the app update that it offers, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Shared with the cloud server: cloud-logs.json holds the logs it received, and an APK placed
     * in updates is offered as an update.
     */
    private static final Path STAND_IN_DIR = Path.of("target", "standins");

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.SERVING);
    @Test
    public void syncTellsTheDeviceStateAndSendsTheLogs() throws Exception {
        // Log level 3 lets both the error entry and the info entry through to the sync.
        device.app.getConfigurationService().saveCloudLogLevel(3);
        DBLogger.LogE("sync-error", "kept after its sync");
        DBLogger.LogI("sync-info", "cleared after its sync");
        List<LogDB> logs = device.app.getLogService().getLogs();
        // Both entries are read before the sync so that their integration ids can be looked for in
        // what the server received.
        assertEquals(2, logs.size());

        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(device.app, JobSyncCloud.class).build().doWork());

        // The cloud's answer leaves the device inactive, and the POS status call then fails with
        // 400 and code "3004".
        assertFalse(device.app.getConfigurationService().getESDCIsActive());
        String status = pos("GET", "/api/v3/status", null);
        assertTrue(status, status.startsWith("400 ") && status.contains("\"3004\""));
        String sent = Files.readString(STAND_IN_DIR.resolve("cloud-logs.json"));
        assertTrue(sent.contains(logs.get(0).getIntegrationId()) && sent.contains(logs.get(1).getIntegrationId()));
        // After the sync, the info entry is gone and the error entry stays, with syncRequired
        // cleared so it is not sent again.
        List<LogDB> left = device.app.getLogService().getLogs();
        assertEquals(1, left.size());
        assertEquals("sync-error", left.get(0).getKey());
        assertFalse(left.get(0).getSyncRequired());
    }

    @Test
    public void offeredUpdateIsInstalledFromTheDialog() throws Exception {
        // Random bytes are enough, because the test only checks that the same 10,000 bytes reach
        // the app's external files.
        byte[] apk = new byte[10_000];
        new Random().nextBytes(apk);
        Path update = Files.write(STAND_IN_DIR.resolve("updates").resolve("esdc-update.apk"), apk);
        // The main screen must be open for the offer to show as a dialog.
        device.openMainScreen();
        try {
            assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(device.app, JobSyncCloud.class).build().doWork());
            awaitOnMainLooper(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // Neither the back button nor turning the device takes the offer away
            ShadowDialog.getLatestDialog().onBackPressed();
            device.turnMainScreen();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The positive button starts an ACTION_VIEW for the package archive, through the app's
            // FileProvider URI under updates.
            Intent install = shadowOf(device.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://hr.fenmera.adeoesdc.fileprovider/updates/esdc-update.apk", install.getData().toString());
            assertArrayEquals(apk, Files.readAllBytes(new File(device.app.getExternalFilesDir(null), "esdc-update.apk").toPath()));
        } finally {
            // The APK is removed even when the test fails, so that the server offers no update to
            // later tests.
            Files.delete(update);
        }
    }
}
