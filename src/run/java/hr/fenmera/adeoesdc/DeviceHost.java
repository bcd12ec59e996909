package hr.fenmera.adeoesdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The program's start on this host, where Robolectric plays the Android device: it has created the
 * Application from the manifest; this starts the manifest's launcher activity, then every activity
 * and service that the app starts, as a device would, pumps the main looper and prints each new
 * screen, dialog, toast and status bar notification, until it is stopped. It also does the part of
 * the device that Robolectric leaves undone: the content providers of the libraries' merged
 * manifests, of which WorkManager's initialisation is the one the app needs, and the platform's
 * BouncyCastle provider. First it starts the stand-ins of the outside world that are not running
 * yet (stubs/standin).
 *
 * The touchscreen is http://localhost:8890: /tap?&lt;text&gt; taps the view or menu item with that
 * text (in the dialog on top, if one shows), /type?&lt;text&gt; types into the field with the
 * focus, else the first empty one, /back presses the back button, /usb attaches the USB stick (a
 * folder, target/usb-stick, whose root the folder picker picks), /screen shows what is on the
 * screen; each answers with what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

    private static final int TOUCH_PORT = 8890;

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final BlockingQueue<FutureTask<String>> touches = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        for (String standIn : new String[]{"card", "taxcore", "ntp", "cloud"}) {
            StandIns.start(standIn);
        }
        StandIns.addPlatformProvider();
        Application app = RuntimeEnvironment.getApplication();
        // The terminal that the device is (-Dterminal=brand/model): the app starts again, as that
        // terminal, and picks the driver of its card reader
        String terminal = System.getProperty("terminal");
        if (terminal != null) {
            Terminal.choose(app, terminal);
            shadowOf(app).clearRegisteredReceivers();
            shadowOf(app).clearStartedServices();
            app.onCreate();
        }
        // A device on a working network: connected and validated, as WorkManager's network
        // constraint asks
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WorkManager.initialize(app, new Configuration.Builder().build());
        new UsbStick(app, new File("target/usb-stick").getAbsoluteFile());
        startTouchscreen();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);

        String shown = "";
        Dialog dialog = null;
        Toast toast = null;
        String notifications = "";
        long clock = System.nanoTime();
        while (true) {
            // The device's clock runs with the real one, so that delayed work (WorkManager's among
            // it) comes due
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.getAction())) {
                    System.out.println("[Folder picker] picked " + UsbStick.ROOT);
                    UsbStick.pick(top(), next);
                } else if (next.getComponent() == null) {
                    System.out.println("[Started] " + next + " " + next.getData());
                } else {
                    start(next);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // A service of the terminal itself, which the app binds, is already bound (Terminal)
                if (!next.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue;
                }
                Class<? extends Service> service = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, next).create().startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            Activity top = top();
            String screen = top == null ? shown : text("Screen " + top.getClass().getSimpleName(), top.getWindow().getDecorView());
            if (!screen.equals(shown)) {
                shown = screen;
                System.out.println(shown);
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println(text("Dialog", dialog.getWindow().getDecorView()));
                }
            }
            String statusBar = "";
            for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                statusBar += "\n  " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            }
            if (!statusBar.equals(notifications)) {
                notifications = statusBar;
                System.out.println("[Status bar]" + statusBar);
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
            }
            FutureTask<String> touch;
            while ((touch = touches.poll()) != null) {
                touch.run();
            }
            Thread.sleep(50);
        }
    }

    /**
     * As on a device, an activity that finishes in onCreate is not started and resumed.
     */
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            activities.add(controller.start().postCreate(null).resume().visible());
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void startTouchscreen() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TOUCH_PORT), 0);
        server.createContext("/", exchange -> {
            String action = exchange.getRequestURI().getPath().substring(1);
            String argument = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
            FutureTask<String> touch = new FutureTask<>(() -> touch(action, argument));
            touches.add(touch);
            byte[] answer;
            try {
                touch.get(10, TimeUnit.SECONDS);
                Thread.sleep(500);
                answer = onScreen().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                answer = String.valueOf(e.getCause() != null ? e.getCause() : e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /**
     * Runs on the main thread: taps or types as a person would on the dialog on top, else on the
     * screen.
     */
    private String touch(String action, String argument) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (action.equals("type")) {
            EditText field = root.findFocus() instanceof EditText ? (EditText) root.findFocus() : find(root, EditText.class, "", false);
            if (field == null) {
                throw new IllegalStateException("No field to type into");
            }
            field.append(argument);
        } else if (action.equals("back")) {
            top().onBackPressed();
        } else if (action.equals("usb")) {
            UsbStick.attach(top());
        } else if (action.equals("tap")) {
            TextView view = find(root, TextView.class, argument, true);
            view = view != null ? view : find(root, TextView.class, argument, false);
            if (view == null && root == top().getWindow().getDecorView()) {
                PopupMenu popup = new PopupMenu(top(), root);
                top().onCreateOptionsMenu(popup.getMenu());
                Menu menu = popup.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (argument.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                        shadowOf(top()).clickMenuItem(item.getItemId());
                        return "";
                    }
                }
            }
            if (view == null) {
                throw new IllegalStateException("Nothing to tap named " + argument);
            }
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (!target.isEnabled()) {
                throw new IllegalStateException(argument + " is disabled");
            }
            target.performClick();
        }
        return "";
    }

    private String onScreen() throws Exception {
        FutureTask<String> read = new FutureTask<>(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            String screen = top() == null ? "" : text("Screen " + top().getClass().getSimpleName(), top().getWindow().getDecorView());
            return screen + (dialog != null && dialog.isShowing() ? "\n" + text("Dialog", dialog.getWindow().getDecorView()) : "")
                    + "\n[Toast] " + ShadowToast.getTextOfLatestToast() + "\n";
        });
        touches.add(read);
        return read.get(10, TimeUnit.SECONDS);
    }

    private static <T extends TextView> T find(View view, Class<T> type, String text, boolean clickable) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view) && ((TextView) view).getText().toString().equalsIgnoreCase(text) && (view.isClickable() || !clickable)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(String title, View root) {
        StringBuilder text = new StringBuilder("[" + title + "]");
        collectTexts(root, text);
        return text.toString();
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
