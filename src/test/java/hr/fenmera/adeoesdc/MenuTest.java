/*
 * Opens the home screen on a STARTED device before each test and drives its menu. The PIN test
 * checks the status before and after entering a PIN, including a wrong PIN and a rotation while
 * the dialog shows. The status test first verifies the PIN through the service, then reads the
 * check-status dialog. enterPin opens the dialog from the menu and may replace main, so callers
 * must read views from main afterwards.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.awaitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeoesdc.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoftwareSecureElement;
import standin.StandInKeys;

/**
 * The home screen and its menu on an activated device.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.STARTED);
    private AdeoESDCApplication app;
    /**
     * Reassigned when the screen is turned, so views must be looked up again afterwards.
     */
    private MainActivity main;

    @Before
    public void openScreen() {
        app = device.app;
        main = device.openMainScreen();
    }

    @Test
    public void pinFromTheMenuMakesTheDeviceReady() throws Exception {
        TextView status = main.findViewById(R.id.status_text);
        // Before a PIN is entered, the status reads notification_text_4 and the serial number
        // field shows the MRC.
        assertEquals(app.getString(R.string.notification_text_4), status.getText().toString());
        assertEquals(app.getConfigurationService().getMrc(), ((TextView) main.findViewById(R.id.tv_data_serial_number_data)).getText().toString());

        enterPin("1111", false);
        assertEquals(app.getString(R.string.error_pin_not_ok), ShadowToast.getTextOfLatestToast());

        // The device is turned while the PIN dialog shows
        enterPin(SoftwareSecureElement.PIN, true);
        assertEquals(app.getString(R.string.message_pin_entry_ok), ShadowToast.getTextOfLatestToast());
        // The rotation rebuilt the activity, so the views are looked up again on the new one.
        status = main.findViewById(R.id.status_text);
        TextView storage = main.findViewById(R.id.storage_text);
        // The storage text is filled in later, so the test waits until it is not empty.
        awaitOnMainLooper(() -> storage.getText().length() > 0);
        assertEquals(app.getString(R.string.notification_text_3), status.getText().toString());
        Pair<Long, Long> amounts = app.getSecureElementService().amountStatus();
        // Amounts are shown divided by 10,000 with grouping, so 2,500,000 would show as 250.
        assertEquals(String.format("%,d / %,d", amounts.first / 10000, amounts.second / 10000), storage.getText().toString());
    }

    @Test
    public void checkStatusShowsTheStatus() throws Exception {
        // Verifying the PIN through the service first makes isPinRequired false in the status.
        app.getSecureElementService().pinVerify(SoftwareSecureElement.PIN);
        shadowOf(main).clickMenuItem(R.id.action_check_status);
        awaitOnMainLooper(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("isPinRequired: false") && message.contains("uid: " + StandInKeys.UID));
    }

    private void enterPin(String pin, boolean turnTheDevice) {
        shadowOf(main).clickMenuItem(R.id.action_enter_pin);
        // Idling lets the menu action show the PIN dialog before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        if (turnTheDevice) {
            main = device.turnMainScreen();
        }
        // After a turn, this is the dialog shown over the new activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_pin)).setText(pin);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the check the button started, so its toast is there when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
