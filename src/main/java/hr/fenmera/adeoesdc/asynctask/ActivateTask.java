/*
 * Runs device activation off the UI thread: doInBackground asks the cloud service to activate with
 * the one-time code and the device's unique id, saves the returned cloud id and serial number to
 * configuration, and onPostExecute passes a (success, message) pair back to the activity's
 * callback.
 */
package hr.fenmera.adeoesdc.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.activity.ActivationActivity;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class ActivateTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {

	public final static String TAG = "ActivateTask";

	private final String mOtp;
	private final ActivationActivity mActivationActivity;
		
	public ActivateTask(ActivationActivity activationActivity, String otp) {
		this.mActivationActivity = activationActivity;
		this.mOtp = otp;
	}

	@Override
	protected Pair<Boolean, String> doInBackground(Void ... voids) {
		
		try {
			
			AdeoESDCApplication app = (AdeoESDCApplication) mActivationActivity.
				getApplicationContext();
			
			Pair<String, String> response = app.getCloudService().
				activate(this.mOtp, app.getUniqueDeviceId());
			app.getConfigurationService().saveEsdcCloudId(response.first);
			app.getConfigurationService().saveEsdcSerialNumber(response.second);
			// Success carries a null message; the failure branch below carries false with the
			// exception's user-facing message instead.
			return new Pair<>(true, null);
		} catch (AdeoESDCException adex) {
			
			LoggingUtil.e(TAG, adex);
			return new Pair<>(false, adex.getUIErrorMessage());
		}
	}

	@Override
	protected void onPostExecute(Pair<Boolean, String> result) {
		mActivationActivity.activationCallback(result);
	}
}
