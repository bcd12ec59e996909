package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.pos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.fenmera.adeoesdc.bl.ConfigurationService;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SoftwareSecureElement;
import standin.StandInKeys;
import standin.StandIns;
import standin.TaxCoreServer;

/**
 * The POS API of an activated device against the card and TaxCore stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PosApiTest {

    /**
     * Rebuilt for each test; at the SERVING stage the card still needs its PIN, as the first test
     * checks.
     */
    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.SERVING);
    @Test
    public void beforeThePinTheDeviceAsksForIt() throws Exception {
        JsonObject status = json(pos("GET", "/api/v3/status", null));
        assertTrue(status.get("isPinRequired").getAsBoolean());
        // Compared as JSON text, so both the order of the codes and their quoting must match.
        assertEquals("[\"1500\",\"0210\"]", status.get("gsc").toString());
        assertEquals("", status.get("secureElementVersion").getAsString());

        String parameters = pos("GET", "/api/v3/environment-parameters", null);
        // Until the PIN is given, this endpoint answers 400, and its body carries the same code
        // that status lists first.
        assertTrue(parameters, parameters.startsWith("400 ") && parameters.contains("\"1500\""));
        // An empty body, so the whole answer is the status and its trailing space.
        assertEquals("200 ", pos("GET", "/api/v3/attention", null));
        assertTrue(pos("GET", "/api/v3/unknown", null).startsWith("404 "));
    }

    @Test
    public void pinInitialisesTheCard() throws Exception {
        ConfigurationService config = device.app.getConfigurationService();
        // Saved before the wrong PIN so that the log entry it produces can be checked for this
        // level.
        config.saveCloudLogLevel(1);
        assertEquals("200 \"2100\"", pos("POST", "/api/v3/pin", "\"1111\""));
        LogDB log = device.app.getLogService().getLogs().get(0);
        assertEquals("2100", log.getKey());
        assertEquals(1, (int) log.getLogLevel());

        // One hour, so the later bound of 5 000 ms can only hold if initialisation measured a new
        // offset.
        config.saveNTPClockOffset(3_600_000);
        // The PIN travels as a JSON string, hence the quotes around it.
        assertEquals("200 \"0100\"", pos("POST", "/api/v3/pin", "\"" + SoftwareSecureElement.PIN + "\""));
        // TaxCore's initialisation commands ran and the NTP host that they name gave the offset
        assertEquals(StandInKeys.UID, config.getLastInitializedSecuredElementSN());
        assertEquals("localhost", config.getNTPHostUrl());
        assertTrue(Math.abs(config.getNTPClockOffset()) < 5_000);
        assertEquals(TaxCoreServer.URL + "/v/?vl=", config.getVerificationUrl());

        JsonObject status = json(pos("GET", "/api/v3/status", null));
        assertFalse(status.get("isPinRequired").getAsBoolean());
        assertEquals("[\"0100\",\"0210\"]", status.get("gsc").toString());
        assertEquals(StandInKeys.UID, status.get("uid").getAsString());
        assertEquals(TaxCoreServer.URL, status.get("taxCoreApi").getAsString());
        assertEquals("030001", status.get("secureElementVersion").getAsString());
        assertEquals(1, status.getAsJsonObject("currentTaxRates").get("groupId").getAsInt());
        assertEquals("Stand-in", json(pos("GET", "/api/v3/environment-parameters", null)).get("environmentName").getAsString());

        Notification notification = shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(device.app.getString(R.string.notification_text_3), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void inactiveDeviceAnswers3004() throws Exception {
        device.app.getConfigurationService().saveESDCIsActive(0);
        String answer = pos("GET", "/api/v3/status", null);
        assertTrue(answer, answer.startsWith("400 ") && answer.contains("\"3004\""));
    }

    @Test
    public void missingCardReports1300() throws Exception {
        StandIns.stop("card");
        try {
            assertEquals("1300", json(pos("GET", "/api/v3/status", null)).getAsJsonArray("gsc").get(0).getAsString());
            // With no card, the PIN still answers 200, carrying the same code as the first gsc
            // entry.
            assertEquals("200 \"1300\"", pos("POST", "/api/v3/pin", "\"" + SoftwareSecureElement.PIN + "\""));
        } finally {
            StandIns.start("card");
        }
    }

    /**
     * For "200 {\"a\":1}", substring(4) leaves {"a":1}; the whole answer is the message if the
     * status differs.
     */
    private static JsonObject json(String answer) {
        assertTrue(answer, answer.startsWith("200 "));
        return JsonParser.parseString(answer.substring(4)).getAsJsonObject();
    }
}
