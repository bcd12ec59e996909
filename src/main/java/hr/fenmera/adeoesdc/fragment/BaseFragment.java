/*
 * Shared helpers for the fragments: casts of the host activity and its application context, and
 * one progress dialog field that subclasses open and later dismiss.
 */
package hr.fenmera.adeoesdc.fragment;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.activity.MainActivity;

public class BaseFragment extends Fragment {

	protected ProgressDialog dialog;

	public AdeoESDCApplication getApp() {
		// getActivity() is null while the fragment is detached, so this may only be called while
		// it is attached.
		return (AdeoESDCApplication) getActivity().getApplicationContext();
	}
	protected void openProgressDialog() {
		// Indeterminate and not cancelable, per the last two arguments, so it stays until code
		// dismisses the stored dialog.
		dialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_progress_dialog_loading), true, false);
	}

	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

}
