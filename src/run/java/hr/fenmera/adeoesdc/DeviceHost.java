package hr.fenmera.adeoesdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start on this host, where Robolectric plays the Android device: it has created the
 * Application from the manifest; this starts the manifest's launcher activity, then every activity
 * and service that the app starts, as a device would, pumps the main looper and prints each new
 * screen, dialog and toast, until it is stopped. It also does the part of the device that
 * Robolectric leaves undone: the content providers of the libraries' merged manifests, of which
 * WorkManager's initialisation is the one the app needs.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().build());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);

        Activity shown = null;
        Dialog dialog = null;
        Toast toast = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, next).create().startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            Activity top = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
            if (top != shown && top != null) {
                shown = top;
                print("Screen " + top.getClass().getSimpleName(), top.getWindow().getDecorView());
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    print("Dialog", dialog.getWindow().getDecorView());
                }
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(activity, intent).setup());
    }

    private static void print(String title, View root) {
        StringBuilder text = new StringBuilder("[" + title + "]");
        collectTexts(root, text);
        System.out.println(text);
    }

    private static void collectTexts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
