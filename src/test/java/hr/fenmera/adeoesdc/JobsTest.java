/*
 * Runs two background jobs of a READY device. Commands for the card are posted through the TaxCore
 * server's portal, and JobNotifyOnlineStatus must fetch and apply them. JobSyncTime is run first
 * with an NTP host that cannot resolve, then with localhost. Both tests check the configuration
 * service afterwards.
 */
package hr.fenmera.adeoesdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.fenmera.adeoesdc.bl.ConfigurationService;
import hr.fenmera.adeoesdc.job.JobNotifyOnlineStatus;
import hr.fenmera.adeoesdc.job.JobSyncTime;
import hr.fenmera.adeoesdc.model.db.entity.CommandDB;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInKeys;
import standin.TaxCoreServer;

/**
 * The background jobs of an activated device whose card is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.READY);

    @Test
    public void notifyOnlineRunsTheCommandsThatTaxCoreSent() throws Exception {
        // The test expects the type 2 command's payload to become the verification URL, and type
        // 7's JSON to update the environment parameters.
        String urlCommand = sendCommand(2, TaxCoreServer.URL + "/verify/?vl=");
        sendCommand(7, "{\"environmentName\":\"Changed\"}");

        new JobNotifyOnlineStatus().doWork(device.app);

        ConfigurationService config = device.app.getConfigurationService();
        assertEquals(TaxCoreServer.URL + "/verify/?vl=", config.getVerificationUrl());
        assertEquals("Changed", config.getEnvironmentParameters().get("environmentName"));
        // A command that has run is marked notified, and a further notifyOnlineStatus finds
        // nothing left to send.
        assertEquals(CommandDB.EXECUTION_STATUS_NOTIFIED, (int) device.app.getDbService().getCommandRepository().findByCommandId(urlCommand).getExecutionStatus());
        assertTrue(device.app.getRsService().notifyOnlineStatus().isEmpty());
    }

    @Test
    public void timeSyncSavesTheOffsetOfTheNtpHost() throws Exception {
        ConfigurationService config = device.app.getConfigurationService();
        // A one-hour offset is set first, so the test can tell whether a run changed it.
        config.saveNTPClockOffset(3_600_000);
        // The .invalid top-level domain never resolves, so the job fails and the old offset stays.
        config.saveNTPHostUrl("ntp.invalid");
        assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder.from(device.app, JobSyncTime.class).build().doWork());
        assertEquals(3_600_000, config.getNTPClockOffset());

        config.saveNTPHostUrl("localhost");
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(device.app, JobSyncTime.class).build().doWork());
        // A successful run replaces the hour with the small offset measured against localhost,
        // under 5 seconds either way.
        assertTrue(Math.abs(config.getNTPClockOffset()) < 5_000);
    }

    /**
     * Sends the card a command through the TaxCore stand-in's portal; answers its id.
     */
    private static String sendCommand(int type, String payload) throws Exception {
        // The body carries the card's uid, the command type and its payload as a string.
        JsonObject command = new JsonObject();
        command.addProperty("uid", StandInKeys.UID);
        command.addProperty("type", type);
        command.addProperty("payload", payload);
        // TaxCoreServer.URL is https, hence the cast. The commandId in the answer is how the test
        // finds the command later.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(TaxCoreServer.URL + "/portal/commands").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(command.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and it throws IOException if the portal
        // answers with an error status.
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(answer).getAsJsonObject().get("commandId").getAsString();
    }
}
