/*
 * Asks for a PIN and checks it with the secure element service when OK is tapped. onCreateDialog
 * gets the application and its service through getApp, inflates the PIN field and builds a dialog
 * that can be cancelled. OK calls pinVerify on the UI thread and shows a toast for the outcome.
 * After a successful check, onSecureElementReady runs on the application's executor, off the UI
 * thread, and any exception from it is only logged.
 */
package hr.fenmera.adeoesdc.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.bl.SecureElementService;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class PinEntryDialogFragment extends BaseDialogFragment {

  public static final String TAG = "PinEntryDialogFragment";

  private SecureElementService secureElementService;
  private static PinEntryDialogFragment instance;
  private AdeoESDCApplication app;

  private AlertDialog alertDialog;

  /**
   * The services are set as plain fields, and the newest instance is also kept in the static
   * field. onCreateDialog takes them from the application again, because a fragment that the
   * system recreates has none set.
   */
  public static PinEntryDialogFragment newInstance(AdeoESDCApplication app, SecureElementService secureElementService) {
    instance = new PinEntryDialogFragment();
    instance.secureElementService = secureElementService;
    instance.app = app;
    return instance;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    app = getApp();
    secureElementService = app.getSecureElementService();
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams")
    View dialogLayout = inflater.inflate(R.layout.dialog_pin_entry, null);

    final EditText pinEditText = dialogLayout.findViewById(R.id.edittext_pin);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // This matches the DialogFragment's default cancelable flag, so back presses and outside taps
    // close the dialog without checking a PIN.
    builder.setCancelable(true);
    builder.setTitle(R.string.action_enter_pin);
    builder.setNegativeButton(getString(R.string.cancel), (d, i) -> d.dismiss());
    builder.setPositiveButton(getString(R.string.ok), (d, i) -> {
      String enteredPin = pinEditText.getText().toString();
      try {
        // The dialog closes after OK whatever the outcome, since AlertDialog buttons dismiss by
        // default. A thrown AdeoESDCException is logged, and its UI message is shown in a toast.
        String result = secureElementService.pinVerify(enteredPin);
        // Only the exact reply PIN_OK counts as success. Any other reply is shown through the
        // failure message's format argument.
        if (AdeoESDCException.PIN_OK.equals(result)) {
          Toast.makeText(getContext(), R.string.message_pin_entry_ok, Toast.LENGTH_LONG).show();
          // onSecureElementReady runs on the executor so it stays off the UI thread. Its
          // exceptions are only logged, so the user sees the success toast even when that step
          // fails.
          getApp().getExecutorService().execute(() -> {
            try {
              app.onSecureElementReady();
            } catch (AdeoESDCException e) {
              LoggingUtil.e(TAG, e);
            }
          });

        } else {
          Toast.makeText(getContext(),
              String.format(getString(R.string.message_pin_entry_failed), result), Toast.LENGTH_LONG).show();
        }
      } catch (AdeoESDCException e) {
        LoggingUtil.e(TAG, e);
        Toast.makeText(getContext(), e.getUIErrorMessage(), Toast.LENGTH_LONG).show();
      }
    });

    alertDialog = builder.create();
    // The view is set on the built dialog rather than on the builder. This takes effect because
    // DialogFragment shows the dialog only after onCreateDialog returns.
    alertDialog.setView(dialogLayout);
    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    return alertDialog;
  }
}
