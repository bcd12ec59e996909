/*
 * Gives the app's dialog fragments typed access to the application object; this needs an attached
 * activity.
 */
package hr.fenmera.adeoesdc.dialog;

import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeoesdc.AdeoESDCApplication;

public class BaseDialogFragment extends DialogFragment {

    protected AdeoESDCApplication getApp() {
        return (AdeoESDCApplication)getActivity().getApplicationContext();
    }
}
