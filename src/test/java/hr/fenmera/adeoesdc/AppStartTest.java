/*
 * Checks the first start of a device that has never been activated. The configuration service
 * works straight from the Application, MainActivity hands over to ActivationActivity and finishes,
 * and the activation screen then shows its button.
 */
package hr.fenmera.adeoesdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import hr.fenmera.adeoesdc.activity.ActivationActivity;
import hr.fenmera.adeoesdc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOnDeviceNotActivatedShowsActivation() {
        AdeoESDCApplication app = (AdeoESDCApplication) RuntimeEnvironment.getApplication();
        // The Application built the database and the services over it.
        app.getConfigurationService().saveEsdcSerialNumber("SN-1");
        // Serial "SN-1" gives the MRC "/-500-SN-1", the same "/-500-" prefix that the activation
        // test sees.
        assertEquals("/-500-SN-1", app.getConfigurationService().getMrc());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without activation, MainActivity starts ActivationActivity instead of staying, and
        // finishes itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The intent MainActivity started is reused to build the activation screen, as the system
        // would do.
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, activation.findViewById(R.id.button_activation).getVisibility());
    }
}
