/*
 * Drives ActivationActivity in two ways. First, through its OTP dialog against the local cloud
 * server that StandIns.start("cloud") brings up. Second, by calling activationCallback directly
 * with a success result, after saving the values an accepted code leaves behind. The refused path
 * checks the dialogs in order (OTP entry, progress, error) and checks that nothing is saved. The
 * accepted path checks the activation flags, the started service and screen, and the MRC built
 * from the serial number.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.awaitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeoesdc.activity.ActivationActivity;
import hr.fenmera.adeoesdc.activity.MainActivity;
import hr.fenmera.adeoesdc.service.ESDCService;
import hr.fenmera.adeoesdc.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Activation through the vendor cloud: its stand-in refuses every code.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Robolectric's application for this test, cast to the app's own class so that its
     * configuration service and activation flag can be read.
     */
    private final AdeoESDCApplication app = (AdeoESDCApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theCloudRefusesTheCode() throws Exception {
        // Must run before the activity is built, so that the activation request has a server to
        // answer it.
        StandIns.start("cloud");
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        activation.findViewById(R.id.button_activation).performClick();
        AlertDialog otp = (AlertDialog) ShadowDialog.getLatestDialog();
        Button activate = otp.getButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) otp.findViewById(R.id.otp1)).setText("ABCD");
        // "ABCD" fills the first field but the second is still empty, so the positive button stays
        // disabled.
        assertFalse(activate.isEnabled());
        ((EditText) otp.findViewById(R.id.otp2)).setText("123");
        // Three characters in the second field are still not enough. Appending a fourth enables
        // the button, so both fields need four characters.
        assertFalse(activate.isEnabled());
        ((EditText) otp.findViewById(R.id.otp2)).append("4");
        assertTrue(activate.isEnabled());

        activate.performClick();
        // Idling the main looper runs the work the click posted, which shows the ProgressDialog
        // while the request is out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The request ends off the main thread, so the test waits until an AlertDialog has
        // replaced the progress dialog as the latest one.
        awaitOnMainLooper(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.error_cloud_activation_code_not_found), message.getText().toString());
        // A refused code leaves the device unactivated and saves no cloud id.
        assertFalse(AndroidUtil.getIsActivated(app));
        assertNull(app.getConfigurationService().getEsdcCloudId());
    }

    @Test
    public void successfulActivationStartsTheDevice() {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        // Behind the licence check: what ActivateTask saves when the cloud accepts a code
        app.getConfigurationService().saveEsdcCloudId("cloud-id");
        app.getConfigurationService().saveEsdcSerialNumber("SN-7");
        // A Pair of true and null counts as success here. The activity then marks the device
        // activated, starts ESDCService and MainActivity, and finishes itself.
        activation.activationCallback(new Pair<>(true, null));

        assertTrue(AndroidUtil.getIsActivated(app));
        assertTrue(app.isActivated());
        assertEquals(ESDCService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activation.isFinishing());
        // The MRC is "/-500-" followed by the saved serial number, so "SN-7" gives "/-500-SN-7".
        assertEquals("/-500-SN-7", app.getConfigurationService().getMrc());
    }
}
