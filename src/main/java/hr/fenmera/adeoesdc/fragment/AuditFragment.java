/*
 * Screen with two buttons, one loading commands from storage and one running a local audit, both
 * needing the audit service and chosen external storage. Each click first checks that the
 * application has an audit service and only shows a long toast if it does not. If storage is
 * already chosen and permitted, it calls MainActivity right away. Otherwise it shows an OK dialog
 * whose listener starts storage selection, tagged with an action constant naming the pending work.
 */
package hr.fenmera.adeoesdc.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.databinding.FragmentAuditBinding;
import hr.fenmera.adeoesdc.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeoesdc.util.Const;

public class AuditFragment extends BaseFragment {

    private static final String TAG = "AuditFragment";
    private FragmentAuditBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentAuditBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.buttonLoadCommandsFromSd.setOnClickListener(view1 -> {
            // With no audit service neither action can run, so the click ends after the toast.
            if (getApp().getAuditService() == null) {

                Toast.makeText(getContext(), R.string.notification_text_initial, Toast.LENGTH_LONG).show();

                return;
            }
            // Checked on each click, because storage access can be granted or lost between clicks.
            if (getMainActivity().isExtStorageSelectedAndPermitted()) {
                getMainActivity().readAndExecuteCommandsFromLocalStorage();
            } else {
                // load commands once storage is selected
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    // Runs only when the user taps OK; EXT_STORAGE_ACTION_HANDLE_COMMANDS tells
                    // the selection flow which work comes next.
                    getMainActivity().selectExtStorageWithPermission(Const.EXT_STORAGE_ACTION_HANDLE_COMMANDS, null);
                };
                DialogFragment dialog = MessageDialogFragmentOk.newInstance(getString(R.string.message_alert_title_warning), getString(R.string.message_external_directory_chooser), listener);
                // The tag only names the dialog in the fragment manager.
                dialog.show(getActivity().getSupportFragmentManager(), "AuditFragment");
            }
        });

        // Same guards as the command load, but this runs a local audit.
        binding.buttonPerformLocalAudit.setOnClickListener(view1 -> {
            if (getApp().getAuditService() == null) {

                Toast.makeText(getContext(), R.string.notification_text_initial, Toast.LENGTH_LONG).show();

                return;
            }
            if (getMainActivity().isExtStorageSelectedAndPermitted()) {
                getMainActivity().performLocalAudit();
            } else {
                // perform local audit once storage is selected
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    // The only difference from the command button is this action code,
                    // EXT_STORAGE_ACTION_LOCAL_AUDIT.
                    getMainActivity().selectExtStorageWithPermission(Const.EXT_STORAGE_ACTION_LOCAL_AUDIT, null);
                };
                DialogFragment dialog = MessageDialogFragmentOk.newInstance(getString(R.string.message_alert_title_warning), getString(R.string.message_external_directory_chooser), listener);
                dialog.show(getActivity().getSupportFragmentManager(), "AuditFragment");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance lives on; binding must not be used after this.
        binding = null;
    }

}
