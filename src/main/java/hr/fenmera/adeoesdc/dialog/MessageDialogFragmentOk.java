/*
 * Shows a message dialog with a single OK button. show pairs the title and message with a listener
 * that only dismisses. Because newInstance is public, callers can also pass their own OK action
 * and show the fragment themselves. Title, message and listener are kept only in fields, so a
 * fragment the system recreates comes back with them null.
 */
package hr.fenmera.adeoesdc.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import hr.fenmera.adeoesdc.R;

public class MessageDialogFragmentOk extends BaseDialogFragment {

  public static String TAG = "MessageDialogFragmentOk";

  private String mTitle;
  private String mMessage;
  private DialogInterface.OnClickListener mOnPositiveClickListener;

  /**
   * Instantiates and shows a new message fragment with "ok" option
   *
   * @param fm fragment manager
   * @param title message title
   * @param message message
   */
  public static void show(FragmentManager fm, String title, String message) {
    MessageDialogFragmentOk dialog = MessageDialogFragmentOk.newInstance(title, message,
        getDefaultListener());
    dialog.show(fm, MessageDialogFragmentOk.TAG);
  }

  public static MessageDialogFragmentOk newInstance(String title, String message,
                                                    DialogInterface.OnClickListener listener) {
    MessageDialogFragmentOk f = new MessageDialogFragmentOk();
    f.mTitle = title;
    f.mMessage = message;
    f.mOnPositiveClickListener = listener;
    return f;
  }

  private static DialogInterface.OnClickListener getDefaultListener() {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // This sets the fragment's own cancelable flag, which DialogFragment applies to the dialog it
    // shows. Without it, back presses and outside taps could still close the dialog despite the
    // builder setting below.
    setCancelable(false);

    // use ok button as default
    return new AlertDialog.Builder(getActivity())
        .setCancelable(false)
        .setTitle(mTitle)
        .setMessage(mMessage)
        .setPositiveButton(R.string.ok, mOnPositiveClickListener)
        .create();
  }
}
