/*
 * Home screen showing device info, a status text and a storage-use bar, with buttons to open the
 * audit and log screens and to start an online audit. Two sticky EventBus events drive the status
 * and storage views. onViewCreated registers with the bus and applies the last sticky values, and
 * the MAIN-thread subscribers redraw on each new post until onDestroyView unregisters. The online
 * audit runs on the application's executor, then reports back on the UI thread with a toast and
 * closes the progress dialog.
 */
package hr.fenmera.adeoesdc.fragment;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.databinding.FragmentHomeBinding;
import hr.fenmera.adeoesdc.event.NotificationEvents;
import hr.fenmera.adeoesdc.event.StorageConsumptionChangedEvent;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.ConfigValueLoader;
import hr.fenmera.adeoesdc.util.EventBusUtil;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";
    private FragmentHomeBinding binding;

    /**
     * Eight radii, an x and a y value for each of the four corners, as RoundRectShape expects;
     * there is no inner hole.
     */
    private final float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * One shape is reused: each storage refresh recolors its paint and wraps it in a new
     * ClipDrawable.
     */
    private ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentHomeBinding.inflate(inflater, container, false);
        binding.tableAbout.tvDataVendorData.setText(R.string.manufacturer_name);
        // The serial number row shows the configuration service's getMrc value.
        binding.tableAbout.tvDataSerialNumberData.setText(getApp().getConfigurationService().getMrc());
        binding.tableAbout.tvDataSwVersionData.setText(R.string.manufacturer_version);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept hidden until a storage event is applied, and refreshStorageConsumption sets it
        // again either way.
        binding.storageProgressbar.setVisibility(View.INVISIBLE);
        binding.buttonGoToAuditFragment.setOnClickListener(view1 ->
                NavHostFragment.findNavController(HomeFragment.this)
                        .navigate(R.id.action_HomeFragment_to_AuditFragment)
        );
        binding.buttonGoToLogsFragment.setOnClickListener(view1 ->
                NavHostFragment.findNavController(HomeFragment.this)
                        .navigate(R.id.action_HomeFragment_to_LogsFragment)
        );

        binding.buttonStartOnlineAudit.setOnClickListener(view1 -> {
            openProgressDialog();
            // Taken now, because the user may leave the screen before the audit ends.
            AdeoESDCApplication app = getApp();
            FragmentActivity activity = requireActivity();
            // The audit runs off the main thread. The proof-of-audit call runs only after
            // performRemoteAudit returns without throwing.
            app.getExecutorService().execute(() -> {
                String message;
                // A missing audit service turns the click into the initial notification text
                // instead of an audit.
                if (app.getAuditService() == null) {
                    message = app.getString(R.string.notification_text_initial);
                } else {
                    try {
                        app.getAuditService().performRemoteAudit();
                        // The returned flag picks between the success and the not-performed
                        // message.
                        boolean poAResponseReceived = app.getAuditService().performRemoteProofOfAudit(true);
                        if (poAResponseReceived) {
                            message = app.getString(R.string.msg_online_audit_success);
                        } else {
                            message = app.getString(R.string.msg_online_audit_not_performed);
                        }
                    } catch (AdeoESDCException e) {
                        // An AdeoESDCException from either call is logged and its UI message
                        // shown; other exception types are not caught here.
                        LoggingUtil.e(TAG, e);
                        message = e.getUIErrorMessage();
                    }
                }

                // A lambda may capture only effectively final locals, and message is assigned on
                // several branches, so it is copied.
                String finalMessage = message;
                activity.runOnUiThread(() -> {
                    AndroidUtil.dismissWithCheck(dialog);
                    // The application context is used, so the toast does not depend on the
                    // fragment still being attached.
                    Toast.makeText(app, finalMessage, Toast.LENGTH_LONG).show();
                });

            });

        });

        // Registering before reading the sticky values means any later post still reaches the
        // subscribers below.
        EventBusUtil.register(this);

        //handle sticky event
        NotificationEvents.NotificationReadyEvent event = EventBus.getDefault().getStickyEvent(NotificationEvents.NotificationReadyEvent.class);
        // The event is null when none was posted yet, and then the status views are hidden.
        refreshNotification(event);

        StorageConsumptionChangedEvent storageEvent = EventBus.getDefault().getStickyEvent(StorageConsumptionChangedEvent.class);
        // Null likewise hides the label, bar and text.
        refreshStorageConsumption(storageEvent);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before binding is cleared keeps subscribers from running against a null
        // binding.
        EventBusUtil.unregister(this);
        super.onDestroyView();
        binding = null;
    }

    /**
     * MAIN mode delivers on the UI thread whichever thread posted, as view updates require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageConsumptionChangedEvent(StorageConsumptionChangedEvent event) {
        refreshStorageConsumption(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotificationReady(NotificationEvents.NotificationReadyEvent event) {
        refreshNotification(event);
    }

    private void refreshNotification(NotificationEvents.NotificationReadyEvent event) {
        if (event == null) {
            binding.statusLabel.setVisibility(View.INVISIBLE);
            binding.statusText.setVisibility(View.INVISIBLE);
        } else {
            binding.statusLabel.setVisibility(View.VISIBLE);
            binding.statusText.setVisibility(View.VISIBLE);
            // The resource name is built from the id, e.g. ESDC_READY (3) gives
            // notification_text_3, and is looked up by name through ConfigValueLoader.
            String notificationNumber = "notification_text_" + event.notificationType.getNotificationId();
            String message = ConfigValueLoader.getStringResourceValue(getApp(), notificationNumber);
            binding.statusText.setText(message);
        }
    }

    private void refreshStorageConsumption(StorageConsumptionChangedEvent event) {
        if (event == null) {
            binding.storageLabel.setVisibility(View.INVISIBLE);
            binding.storageProgressbar.setVisibility(View.INVISIBLE);
            binding.storageText.setVisibility(View.INVISIBLE);
        } else {
            // The cast makes the division fractional, e.g. used 80 and max 100 give 0.8. With max
            // 0, a positive used gives Infinity and shows red, while 0/0 gives NaN, which fails
            // both tests and shows green.
            double ratio = (double) event.used / event.max;

            int color;
            // Above 0.9 is red, above 0.75 yellow, anything else green, so exactly 0.9 is still
            // yellow.
            if(ratio > 0.9){
                color = Color.RED;
            } else if (ratio > 0.75){
                color = Color.YELLOW;
            } else {
                color = Color.GREEN;
            }
            binding.storageLabel.setVisibility(View.VISIBLE);
            binding.storageProgressbar.setVisibility(View.VISIBLE);
            binding.storageText.setVisibility(View.VISIBLE);

            pgDrawable.getPaint().setColor(color);
            // Left gravity with horizontal clipping makes the color fill from the left in step
            // with the progress level.
            ClipDrawable drawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

            binding.storageProgressbar.setProgressDrawable(drawable);

            binding.storageProgressbar.setBackground(getContext().getDrawable(R.drawable.esdcprogressbar));

            // Progress and max are the values divided by 10^9 and truncated, which keeps them in
            // int range: used 2,500,000,000 gives progress 2, and anything below 10^9 gives 0.
            Long usedGB = event.used / 1000000000;
            binding.storageProgressbar.setProgress(usedGB.intValue());
            Long maxGB = event.max / 1000000000;
            binding.storageProgressbar.setMax(maxGB.intValue());


            // The text divides by 10^4 instead and adds grouping separators, so used 2,500,000,000
            // prints as 250,000.
            binding.storageText.setText(String.format("%,d / %,d", (event.used/10000), (event.max/10000)));
        }
    }
}
