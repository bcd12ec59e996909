/*
 * Main screen of an activated device: onCreate, onResume and onRestart re-check activation and
 * switch to ActivationActivity when it is missing. USB attach events, received only between
 * onStart and onStop, lead either straight to a storage offer when the device's serial number maps
 * to a still-granted tree URI, or to the system folder picker. A picked tree is kept only if it
 * lies on a mounted external storage path; then the action saved in mCallbackAction resumes.
 * Command import, local audit, log export and the status check each show a progress dialog, run on
 * the application's executor and report back on the UI thread. mSelectedStorageUri is the shared
 * target directory for the storage work.
 */
package hr.fenmera.adeoesdc.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.databinding.ActivityMainBinding;
import hr.fenmera.adeoesdc.dialog.AutoUpdateDialogFragment;
import hr.fenmera.adeoesdc.dialog.MessageDialogFragmentCancelOk;
import hr.fenmera.adeoesdc.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeoesdc.dialog.PinEntryDialogFragment;
import hr.fenmera.adeoesdc.event.NewAppVersionExistsEvent;
import hr.fenmera.adeoesdc.event.USBDeviceAttachedEvent;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.SDCStatus;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.Const;
import hr.fenmera.adeoesdc.util.EventBusUtil;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that marks the folder picker result in onActivityResult.
     */
    public static final int EXT_STORAGE_PERMISSION_REQ_CODE = 42;
    private static final String TAG = "MainActivity";

    private AppBarConfiguration appBarConfiguration;
    private ActivityMainBinding binding;

    List<UriPermission> uriPermissions;
    /**
     * Mirror of the persisted URI grants, rebuilt by updateUriPermissions; a tree counts as usable
     * only while it is in here.
     */
    final Set<Uri> uris = new HashSet<>();

    /**
     * Serial number to tree URI, kept only in memory and recreated in onCreate, so each new
     * instance asks through the picker again.
     */
    private Map<String, Uri> mUSBSerialNumToUriMapping;

    /**
     * Tree used by commands, audit and log export; set from the map or from a picker result that
     * passed the location check, and reset to null when that check fails.
     */
    Uri mSelectedStorageUri = null;
    /**
     * One of the Const.EXT_STORAGE_ACTION_* values, resumed once the picker result is accepted.
     */
    int mCallbackAction = 0;
    private ProgressDialog mpDialog = null;
    /**
     * Serial number of the device that triggered the picker, used as the map key when the result
     * arrives.
     */
    private String mUsbSerialNum = null;
    /**
     * Set when the delayed USB offer fires while the activity state is saved; onStart replays it.
     */
    private boolean mUsbInsertedPending = false;

    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() inside the check does not end onCreate, so the layout below is still built for
        // an instance that is closing.
        checkIsActivated();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        appBarConfiguration = new AppBarConfiguration.Builder(
                navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);


        // Loads existing grants so a tree chosen in an earlier session is still recognised by the
        // uris check.
        updateUriPermissions();
        mUSBSerialNumToUriMapping = new HashMap<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusUtil.register(this);
        // The flag is cleared before replaying, so if the state is saved again the replay defers
        // itself anew; the replay waits the full delay again.
        if (mUsbInsertedPending) {
            mUsbInsertedPending = false;
            usbInsertedAndPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        // Checking again on resume and restart catches a change in the application's activation
        // state while the screen was away.
        checkIsActivated();
        super.onResume();
    }

    @Override
    public void onStop() {
        EventBusUtil.unregister(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        checkIsActivated();
        super.onRestart();
    }

    @Override
    public void onBackPressed() {

        // restart activity
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Back never leaves the app from here: the screen is replaced by a fresh instance, which
        // also starts with an empty serial-to-URI map.
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled items return true to mark the selection consumed; others fall through to
        // the default handling.
        if (id == R.id.action_enter_pin) {
            onActionSelectedEnterPin();
            return true;
        }
        if (id == R.id.action_check_status) {
            onActionSelectedCheckStatus();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUSBDeviceAttachedEvent(final USBDeviceAttachedEvent usbDeviceAttachedEvent) {

        // Without a device there is no serial number to look up, so only a toast is shown.
        if (usbDeviceAttachedEvent.device == null) {
            Toast.makeText(this, R.string.notification_usb_problem, Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = null;
        if (mUSBSerialNumToUriMapping.containsKey(usbDeviceAttachedEvent.device.getSerialNumber())) {
            uri = mUSBSerialNumToUriMapping.get(usbDeviceAttachedEvent.device.getSerialNumber());
        }

        // Both the mapping and a still-persisted grant are needed; a grant removed since mapping
        // sends the user through the picker again.
        if (uri != null && uris.contains(uri)) { // usb serial num is valid and has external storage dir assigned -> ok
            mSelectedStorageUri = uri;
            usbInsertedAndPermissionGranted();
        } else {
            // continue with usbInsertedAndPermissionGranted once storage is selected
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) ->
                    selectExtStorageWithPermission(Const.EXT_STORAGE_ACTION_USB_INSERTED, usbDeviceAttachedEvent.device.getSerialNumber());

            MessageDialogFragmentOk messageDialogFragmentOk = MessageDialogFragmentOk.newInstance(
                    getString(R.string.message_alert_title_warning),
                    getString(R.string.message_external_directory_chooser),
                    dialogClickListener);

            messageDialogFragmentOk.show(this.getSupportFragmentManager(), TAG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NewAppVersionExistsEvent newAppVersionExistEvent) {
        // A new update dialog is created only when none is showing, so repeated version events do
        // not stack dialogs.
        if (autoUpdateDialogFragment == null ||
                autoUpdateDialogFragment.getDialog() == null ||
                !autoUpdateDialogFragment.getDialog().isShowing()) {

            autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(newAppVersionExistEvent.updateFilePath);
            autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    public void usbInsertedAndPermissionGranted() {

        // Without the audit service nothing can be offered, so the user gets a toast and nothing
        // is scheduled.
        if (getApp().getAuditService() == null) {
            Toast.makeText(this, R.string.notification_text_initial, Toast.LENGTH_LONG).show();
            return;
        }

        // The stick needs a few seconds to mount; the offer follows after them without holding up
        // the screen, and once the screen is back if it went to the background meanwhile.
        binding.getRoot().postDelayed(() -> {
            // After the state is saved a dialog fragment cannot be committed, so the offer is
            // deferred to onStart instead of being lost.
            if (getSupportFragmentManager().isStateSaved()) {
                mUsbInsertedPending = true;
                return;
            }

            try {

                // A commands file on the selected tree decides the offer: run the commands if
                // present, otherwise start a local audit.
                if (getApp().getAuditService().commandsFileExistsOnLocalStorage(this, mSelectedStorageUri)) {

                    DialogInterface.OnClickListener dialogClickListenerYes = (dialog, which) -> readAndExecuteCommandsFromLocalStorage();

                    MessageDialogFragmentCancelOk.show(this.getSupportFragmentManager(),
                            getString(R.string.message_alert_title_info),
                            getString(R.string.message_dialog_read_commands_or_not),
                            dialogClickListenerYes);

                } else {

                    DialogInterface.OnClickListener dialogClickListenerYes = (dialog, which) -> performLocalAudit();

                    MessageDialogFragmentCancelOk.show(this.getSupportFragmentManager(),
                            getString(R.string.message_alert_title_info),
                            getString(R.string.message_dialog_start_local_audit_or_not),
                            dialogClickListenerYes);
                }
            } catch (AdeoESDCException adeoEx) {
                // A failing check is logged and reported as a toast; no offer is shown.
                LoggingUtil.e(TAG, adeoEx);
                Toast.makeText(this, adeoEx.getUIErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }, 5000);
    }

    /**
     * Runs the commands from mSelectedStorageUri off the UI thread and reports success, not found,
     * or the exception's UI message.
     */
    public void readAndExecuteCommandsFromLocalStorage() {

        openProgressDialog();

        getApp().getExecutorService().execute(() -> {
            String notificationMsg = getString(R.string.msg_load_commands_success);

            try {

                // false means no commands were found; an exception replaces either message with
                // its own UI text.
                boolean result = getApp().getAuditService().readAndExecuteCommandsFromLocalStorage(MainActivity.this, mSelectedStorageUri);
                if (!result)
                    notificationMsg = getString(R.string.msg_load_commands_not_found);

            } catch (AdeoESDCException adeoEx) {
                LoggingUtil.e(TAG, adeoEx);
                notificationMsg = adeoEx.getUIErrorMessage();
            }

            String finalNotificationMsg = notificationMsg;
            // The progress dialog and toast are touched only on the UI thread.
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(mpDialog);
                Toast.makeText(MainActivity.this, finalNotificationMsg, Toast.LENGTH_LONG).show();
            });
        });

    }

    public void performLocalAudit() {
        openProgressDialog();

        getApp().getExecutorService().execute(() -> {
            String notificationMsg;

            try {
                getApp().getAuditService().performLocalAudit(MainActivity.this, mSelectedStorageUri);
                // The success text is set only when the audit returns without throwing.
                notificationMsg = getString(R.string.msg_local_audit_success);
            } catch (AdeoESDCException adeoEx) {
                LoggingUtil.e(TAG, adeoEx);
                notificationMsg = adeoEx.getUIErrorMessage();
            }

            final String msg = notificationMsg;
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(mpDialog);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            });
        });

    }

    public void startExportLogs() {

        openProgressDialog();

        getApp().getExecutorService().execute(() -> {
            // The success text is the default and is replaced only when export throws.
            String notificationMsg = getString(R.string.msg_export_logs_success);

            try {
                getApp().getLogService().exportLogs(MainActivity.this, mSelectedStorageUri);
            } catch (AdeoESDCException adeoEx) {
                LoggingUtil.e(TAG, adeoEx);
                notificationMsg = adeoEx.getUIErrorMessage();
            }

            final String msg = notificationMsg;
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(mpDialog);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            });
        });

    }

    /**
     * Checks that the selected tree is both granted and on a mounted external storage path.
     */
    public boolean isExtStorageSelectedAndPermitted() {

        if (mSelectedStorageUri != null && uris.contains(mSelectedStorageUri)) {
            for (String nextUsbStr : AndroidUtil.getAllExternalStoragePaths(this)) {
                // The tree path minus "/tree/" and every ':' must appear in a storage path; for
                // example "/tree/1234-ABCD:" becomes "1234-ABCD", which is found in
                // "/storage/1234-ABCD".
                if (nextUsbStr.contains(mSelectedStorageUri.getPath().replaceAll("/tree/", "").replaceAll(":", ""))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Action and serial number are stored before the picker opens because the result arrives later
     * in onActivityResult.
     */
    public void selectExtStorageWithPermission(int callbackAction, String usbSerialNum) {
        mCallbackAction = callbackAction;
        mUsbSerialNum = usbSerialNum;

        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), EXT_STORAGE_PERMISSION_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EXT_STORAGE_PERMISSION_REQ_CODE) {
            if (resultCode == RESULT_OK) {

                Uri uri = data.getData();
                if (uri == null) {
                    Toast.makeText(this, R.string.message_external_directory_chooser_not_selected, Toast.LENGTH_LONG).show();
                    return;
                }

                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // The grant is made persistable so the tree remains usable after a restart;
                // updateUriPermissions then re-reads grants so uris contains it, which
                // isExtStorageSelectedAndPermitted requires.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);

                mSelectedStorageUri = uri;
                updateUriPermissions();

                // now check if user selected ext storage from same location as connected usb device. this must match
                if (isExtStorageSelectedAndPermitted()) {

                    // Mapping the serial number lets the next attach of the same device skip the
                    // picker.
                    mUSBSerialNumToUriMapping.put(mUsbSerialNum, mSelectedStorageUri);

                    onExternalStoragePermAndLocationReadyEvent(mCallbackAction);
                } else {
                    // A tree on the wrong location is dropped so later storage work does not use
                    // it.
                    mSelectedStorageUri = null;
                    Toast.makeText(this, R.string.message_external_directory_chooser_not_selected, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Resumes the action saved before the picker; any value not listed does nothing.
     */
    private void onExternalStoragePermAndLocationReadyEvent(final int callbackAction) {

        if (callbackAction == Const.EXT_STORAGE_ACTION_HANDLE_COMMANDS) {

            readAndExecuteCommandsFromLocalStorage();

        } else if (callbackAction == Const.EXT_STORAGE_ACTION_LOCAL_AUDIT) {

            performLocalAudit();

        } else if (callbackAction == Const.EXT_STORAGE_ACTION_EXPORT_LOGS) {

            startExportLogs();

        } else if (callbackAction == Const.EXT_STORAGE_ACTION_USB_INSERTED) {

            usbInsertedAndPermissionGranted();
        }

    }

    private AdeoESDCApplication getApp() {
        return ((AdeoESDCApplication) getApplicationContext());
    }

    // not activated? -> activate
    private void checkIsActivated() {
        if (!getApp().isActivated()) {
            final Intent intent = new Intent(this, ActivationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void updateUriPermissions() {
        // Cleared first so grants that no longer exist drop out of the set.
        uris.clear();
        uriPermissions = getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : uriPermissions) {
            uris.add(permission.getUri());
        }
    }

    private void openProgressDialog() {
        // Every operation writes the same field, so opening a second dialog replaces the reference
        // to the first.
        mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_loading), true, false);
    }

    private void onActionSelectedEnterPin() {
        PinEntryDialogFragment.newInstance(getApp(), getApp().getSecureElementService()).show(getSupportFragmentManager(), TAG);
    }

    private void onActionSelectedCheckStatus() {
        mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_loading), true, false);

        getApp().getExecutorService().execute(() -> {

            // This failure text remains when the status is null.
            String message = getString(R.string.msg_check_status_failed);

            try {
                SDCStatus status = getApp().getStatusService().getStatus();

                // The status fields are written one per line as name: value for the dialog body.
                if (status != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("isPinRequired: ").append(status.isPinRequired()).append("\n");
                    sb.append("auditRequired: ").append(status.isAuditRequired()).append("\n");
                    sb.append("sdcDateTime: ").append(status.getSdcDateTime()).append("\n");
                    sb.append("lastInvoiceNumber: ").append(status.getLastInvoiceNumber()).append("\n");
                    sb.append("softwareVersion: ").append(status.getSoftwareVersion()).append("\n");
                    sb.append("deviceSerialNumber: ").append(status.getDeviceSerialNumber()).append("\n");
                    sb.append("make: ").append(status.getMake()).append("\n");
                    sb.append("model: ").append(status.getModel()).append("\n");
                    sb.append("gsc: ").append(status.getGsc()).append("\n");
                    sb.append("uid: ").append(status.getUid()).append("\n");

                    message = sb.toString();
                }

            } catch (AdeoESDCException e) {
                LoggingUtil.e(TAG, e);
                message = e.getUIErrorMessage();
            }

            final String msg = message;
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(mpDialog);
                // The text, or the error message, is shown in a dialog titled "Status" rather than
                // a toast because it spans several lines.
                MessageDialogFragmentOk.show(MainActivity.this.getSupportFragmentManager(), "Status", msg);
            });

        });
    }
}
