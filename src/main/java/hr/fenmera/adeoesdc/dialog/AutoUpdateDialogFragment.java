/*
 * Shows a prompt that cannot be dismissed and installs an APK from a stored file path. newInstance
 * puts the path in the fragment arguments. onCreateDialog reads it back, builds an ACTION_VIEW
 * intent for the package archive and attaches it to the OK button, which starts the installer.
 * Below API 24 the intent carries a plain file URI. From API 24 on, it carries a FileProvider
 * content URI, and each activity that can handle the intent is granted access to that URI.
 */
package hr.fenmera.adeoesdc.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.util.AndroidUtil;

import java.io.File;
import java.util.List;

/**
 * Class that implements an autoupdate dialog based on the downloaded app file.
 */
public class AutoUpdateDialogFragment extends BaseDialogFragment {

  public static String TAG = "AutoUpdateDialogFragment";

  private static final String ARG_UPDATE_FILE_PATH = "updateFilePath";

  /**
   * Stays null until onCreateDialog copies it from the arguments.
   */
  private String mUpdateFilePath = null;

  /**
   * The path is kept in the arguments, so a fragment that the system recreates still has it. The
   * dialog can't be cancelled: the update is installed through OK only.
   */
  public static AutoUpdateDialogFragment newInstance(String updateFilePath) {
    AutoUpdateDialogFragment fragment = new AutoUpdateDialogFragment();
    Bundle args = new Bundle();
    args.putString(ARG_UPDATE_FILE_PATH, updateFilePath);
    fragment.setArguments(args);
    fragment.setCancelable(false);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // requireArguments throws IllegalStateException when no arguments were set, which happens if
    // the fragment was built without newInstance.
    mUpdateFilePath = requireArguments().getString(ARG_UPDATE_FILE_PATH);

    // lets prepare package installer intent
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File file = new File(mUpdateFilePath);

    if (AndroidUtil.isApiLowerThen24()) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    } else {
      // The authority is the app's package name plus ".fileprovider" and has to match a provider
      // declared in the manifest. getUriForFile throws IllegalArgumentException if the file lies
      // outside the paths that provider covers.
      Uri apkUri = FileProvider
          .getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
      // Granting permissions to packages like package installer
      List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent,
          PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        getContext().grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
    }

    // DialogFragment applies the fragment's own cancelable flag to the dialog it shows. That flag
    // is set false in newInstance, so back presses and outside taps also leave the dialog open.
    return new AlertDialog.Builder(getActivity())
        .setCancelable(false)
        .setTitle(getContext().getString(R.string.auto_update_dialog_title))
        .setMessage(getContext().getString(R.string.auto_update_dialog_message))
        .setPositiveButton(getContext().getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                // finally install app
                getContext().startActivity(intent);
              }
            }
        )
        .create();
  }
}
