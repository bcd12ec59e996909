/*
 * Screen shown while the application is not activated: its button opens an OTP dialog, and
 * startActivateTask runs ActivateTask on the thread pool behind a progress dialog.
 * activationCallback takes a (success, message) pair, closes that progress dialog, and either
 * shows the message as a warning or hands over to MainActivity and tells the application that
 * activation succeeded.
 */
package hr.fenmera.adeoesdc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.asynctask.ActivateTask;
import hr.fenmera.adeoesdc.databinding.ActivityActivationBinding;
import hr.fenmera.adeoesdc.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeoesdc.dialog.OtpDialog;
import hr.fenmera.adeoesdc.util.AndroidUtil;

public class ActivationActivity extends AppCompatActivity {

    public static final String TAG = "ActivationActivity";

    private ActivityActivationBinding binding;
    private ProgressDialog mpDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityActivationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A new OtpDialog is built on each click, so no entered code carries over between
        // attempts.
        binding.buttonActivation.setOnClickListener(view -> {
            final OtpDialog otpDialog = new OtpDialog();
            otpDialog.show(this);
        });

        // initial gui info fields
        binding.tableAbout.tvDataVendorData.setText(R.string.manufacturer_name);
        binding.tableAbout.tvDataSwVersionData.setText(R.string.manufacturer_version);
        binding.tableAbout.tvDataSerialNumberLabel.setVisibility(View.INVISIBLE);
        binding.tableAbout.tvDataSerialNumberData.setVisibility(View.INVISIBLE);
    }

    public AdeoESDCApplication getApp() {
        return ((AdeoESDCApplication) getApplicationContext());
    }

    public void startActivateTask(final String otp) {

        // The dialog is indeterminate and cannot be cancelled by the user, so activationCallback
        // is what closes it.
        mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_init), true, false);

        // The pool executor lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new ActivateTask(this, otp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void activationCallback(final Pair<Boolean, String> result) {
        AndroidUtil.dismissWithCheck(mpDialog);

        // result.first is the success flag; result.second is used only as the warning text on
        // failure.
        if (!result.first) {

            MessageDialogFragmentOk.show(this.getSupportFragmentManager(),
                    getString(R.string.message_alert_title_warning), result.second);

        } else {
            binding.buttonActivation.setVisibility(View.INVISIBLE);

            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing keeps this screen off the back stack, so back from MainActivity cannot
            // return to activation.
            finish();

            // startActivity only queues the launch, so this notification still runs before
            // MainActivity's onCreate checks isActivated.
            getApp().onSuccessfulActivation();
        }
    }

}
