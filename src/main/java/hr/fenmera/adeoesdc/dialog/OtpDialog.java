/*
 * Collects an activation code as two four-character halves and passes the joined code to
 * ActivationActivity.startActivateTask. show inflates the layout, attaches one watcher to each
 * field, then builds and shows a dialog that cannot be cancelled. The Activate button is fetched
 * and disabled only after show, because AlertDialog creates its buttons when the dialog is shown.
 * The two watchers share that button and enable it only while both fields hold exactly four
 * characters. They also move focus forward when the first field fills and back when the second is
 * emptied.
 */
package hr.fenmera.adeoesdc.dialog;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.activity.ActivationActivity;

public class OtpDialog {
    private AlertDialog alertDialog;
    private EditText otpEditText1;
    private EditText otpEditText2;
    private Button actBtn;
    private TextWatcher otp1TextWatcher;
    private TextWatcher otp2TextWatcher;

    public void show(final ActivationActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams")
        View dialogLayout = inflater.inflate(R.layout.dialog_otp, null);

        otpEditText1 = dialogLayout.findViewById(R.id.otp1);
        otpEditText2 = dialogLayout.findViewById(R.id.otp2);

        otp1TextWatcher = new Otp1TextWatcher();
        otp2TextWatcher = new Otp2TextWatcher();

        otpEditText1.addTextChangedListener(otp1TextWatcher);
        otpEditText2.addTextChangedListener(otp2TextWatcher);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false)
                .setTitle(R.string.otp_dialog_title)
                .setView(dialogLayout)
                .setNegativeButton(R.string.cancel, (d, i) -> d.dismiss())
                .setPositiveButton(
                        R.string.otp_dialog_activate,
                        (d, i) -> activity.startActivateTask(String.format("%s%s", otpEditText1.getText().toString()
                                , otpEditText2.getText().toString()))
                );

        alertDialog = builder.create();
        // STATE_VISIBLE opens the keyboard when the dialog appears, and ADJUST_PAN shifts the
        // window so the focused field stays in view.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.show();

        actBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        actBtn.setEnabled(false);
    }

    private class Otp1TextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is disabled on every edit, so any change that breaks the four-plus-four
            // rule turns it off. For example, deleting one character from the first half leaves
            // three, and the button stays disabled.
            actBtn.setEnabled(false);
            if (s.length() == 4) {
                otpEditText2.requestFocus();
                // If the second half was typed before the first was finished, completing the first
                // half enables the button straight away.
                if (otpEditText2.getText().toString().length() == 4) {
                    actBtn.setEnabled(true);
                }
            }
        }
    }

    private class Otp2TextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            actBtn.setEnabled(false);
            if (s.length() == 4) {
                if (otpEditText1.getText().toString().length() == 4) {
                    actBtn.setEnabled(true);
                }
            }
            // Clearing the second field sends focus back to the first, so deleting can continue
            // into the first half.
            if (s.length() == 0) {
                otpEditText1.requestFocus();
            }
        }
    }
}
