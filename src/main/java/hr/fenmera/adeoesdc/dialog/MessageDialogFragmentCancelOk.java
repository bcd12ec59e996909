/*
 * Shows a two-button confirmation dialog. Each show overload fills in the defaults it lacks: the
 * OK and Cancel labels, and a Cancel listener that only dismisses. It then calls the private
 * newInstance, which sets the fields directly, and shows the fragment under TAG. onCreateDialog
 * builds the AlertDialog from those fields. The values live only in fields, not in fragment
 * arguments, so a fragment the system recreates with its no-argument constructor has its title,
 * message and listeners null and its labels back at their initial values.
 */
package hr.fenmera.adeoesdc.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import hr.fenmera.adeoesdc.R;

public class MessageDialogFragmentCancelOk extends BaseDialogFragment {

  public static String TAG = "MessageDialogFragmentCancelOk";

  private String mTitle;
  private String mMessage;
  private DialogInterface.OnClickListener mOnPositiveClickListener;
  /**
   * This starts at the OK label, but newInstance always overwrites it, because every show overload
   * passes a label ID.
   */
  private int mPositiveButtonTextId = R.string.ok;
  private DialogInterface.OnClickListener mOnNegativeClickListener;
  private int mNegativeButtonTextId = R.string.cancel;

  /**
   * Uses the OK and Cancel labels, the caller's OK action, and a Cancel button that only
   * dismisses.
   */
  public static void show(FragmentManager fm, String title, String message, DialogInterface.OnClickListener positiveListener) {
    MessageDialogFragmentCancelOk dialog = MessageDialogFragmentCancelOk.newInstance(title, message,
        getDefaultPositiveButtonTextId(), positiveListener, getDefaultNegativeButtonTextId(), getDefaultListener());
    dialog.show(fm, MessageDialogFragmentCancelOk.TAG);
  }

  /**
   * Same as the first overload, except the positive button takes the caller's label.
   */
  public static void show(FragmentManager fm, String title, String message, int positiveButtonTextId,
                          DialogInterface.OnClickListener positiveListener) {
    MessageDialogFragmentCancelOk dialog = MessageDialogFragmentCancelOk.newInstance(title, message,
        positiveButtonTextId, positiveListener, getDefaultNegativeButtonTextId(), getDefaultListener());
    dialog.show(fm, MessageDialogFragmentCancelOk.TAG);
  }

  /**
   * Default labels, with both button actions supplied by the caller.
   */
  public static void show(FragmentManager fm, String title, String message,
                          DialogInterface.OnClickListener positiveListener,
                          DialogInterface.OnClickListener negativeListener) {
    MessageDialogFragmentCancelOk dialog = MessageDialogFragmentCancelOk.newInstance(title, message,
        getDefaultPositiveButtonTextId(), positiveListener, getDefaultNegativeButtonTextId(), negativeListener);
    dialog.show(fm, MessageDialogFragmentCancelOk.TAG);
  }

  /**
   * Every value comes from the caller; the other three overloads reduce to this one once their
   * defaults are filled in.
   */
  public static void show(FragmentManager fm, String title, String message,
                          int positiveButtonTextId, DialogInterface.OnClickListener positiveListener,
                          int negativeButtonTextId, DialogInterface.OnClickListener negativeListener) {
    MessageDialogFragmentCancelOk dialog = MessageDialogFragmentCancelOk.newInstance(title, message,
        positiveButtonTextId, positiveListener, negativeButtonTextId, negativeListener);
    dialog.show(fm, MessageDialogFragmentCancelOk.TAG);
  }

  private static MessageDialogFragmentCancelOk newInstance(String title, String message,
                                                           int positiveButtonTextId,
                                                           DialogInterface.OnClickListener positiveListener,
                                                           int negativeButtonTextId,
                                                           DialogInterface.OnClickListener negativeListener) {
    MessageDialogFragmentCancelOk f = new MessageDialogFragmentCancelOk();
    f.mTitle = title;
    f.mMessage = message;
    f.mOnPositiveClickListener = positiveListener;
    f.mOnNegativeClickListener = negativeListener;
    f.mPositiveButtonTextId = positiveButtonTextId;
    f.mNegativeButtonTextId = negativeButtonTextId;
    return f;
  }

  /**
   * A new listener is made for each dialog, and its only action is closing the dialog.
   */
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
    return new AlertDialog.Builder(getActivity())
        .setCancelable(false)
        .setTitle(mTitle)
        .setMessage(mMessage)
        .setPositiveButton(mPositiveButtonTextId, mOnPositiveClickListener)
        .setNegativeButton(mNegativeButtonTextId, mOnNegativeClickListener)
        .create();
  }

  /**
   * The default labels are read only by the show overloads when they fill in missing label IDs.
   */
  private static int getDefaultNegativeButtonTextId() {
    return R.string.cancel;
  }

  private static int getDefaultPositiveButtonTextId() {
    return R.string.ok;
  }
}
