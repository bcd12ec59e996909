/*
 * Log list screen that pages rows from the log repository into a RecyclerView through the Paginate
 * library. onCreateView opens the progress dialog and starts LoadInitialLogsTask, which fetches
 * the first page and the total count and then calls setupPagination to build the adapter and the
 * Paginate binding. When the list nears its end Paginate calls onLoadMore, which sets the loading
 * flag and starts LoadMoreLogsTask to fetch the next page and append it. The export button starts
 * log export, or first asks the user to pick storage.
 */
package hr.fenmera.adeoesdc.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.paginate.Paginate;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.databinding.FragmentLogsBinding;
import hr.fenmera.adeoesdc.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.util.AndroidUtil;
import hr.fenmera.adeoesdc.util.Const;

import java.util.List;

public class LogsFragment extends BaseFragment implements Paginate.Callbacks {
    private static final String TAG = "LogsFragment";
    private FragmentLogsBinding binding;
    private RecyclerLogsAdapter adapter;
    /**
     * Page size for queries and for the end-of-data check in LoadMoreLogsTask.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Shared between the UI thread and the tasks: onLoadMore sets it and
     * LoadMoreLogsTask.onPostExecute clears it.
     */
    private boolean loading = false;
    /**
     * Index of the last page requested, 0 being the first page that LoadInitialLogsTask loads.
     */
    private int page = 0;
    /**
     * Rounded-up page count, set in setupPagination.
     */
    private int totalPages = 0;
    private Paginate paginate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentLogsBinding.inflate(inflater, container, false);

        // The dialog closes in LoadInitialLogsTask.onPostExecute after the first page is set
        // up.
        openProgressDialog();
        //execute initial action
        new LoadInitialLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.buttonExportLogs.setOnClickListener(view1 -> {

            if (getMainActivity().isExtStorageSelectedAndPermitted()) {
                getMainActivity().startExportLogs();
            } else {
                // export logs once storage is selected
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    getMainActivity().selectExtStorageWithPermission(Const.EXT_STORAGE_ACTION_EXPORT_LOGS, null);
                };
                DialogFragment dialog = MessageDialogFragmentOk.newInstance(getString(R.string.message_alert_title_warning), getString(R.string.message_external_directory_chooser), listener);

                dialog.show(getActivity().getSupportFragmentManager(), "LogsFragment");
            }

        });


    }

	/**
	 * Called on the main thread with the first page. Because the fragment can outlive its view,
	 * this may run again, so an earlier Paginate binding is unbound first so that it stops calling
	 * back.
	 */
	protected void setupPagination(List<LogDB> logList, int logsAmount) {

        if (paginate != null) {
            paginate.unbind();
        }
        // The adapter keeps logList itself, and later pages are appended to that same list.
        adapter = new RecyclerLogsAdapter(logList);
        loading = false;

        page = 0;
        // Ceiling division: 45 logs give 45 / 20 = 2 plus 1 for the remainder, so 3 pages, while
        // 40 logs give exactly 2.
        totalPages = logsAmount / ITEMS_PER_PAGE;
        if (logsAmount % ITEMS_PER_PAGE > 0) {
            totalPages++;
        }

        binding.logsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.logsRecyclerView.setAdapter(adapter);

        // Paginate asks for more within 5 items of the end and shows a loading row while isLoading
        // returns true.
        paginate = Paginate.with(binding.logsRecyclerView, this)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)

                .build();

    }

    @Override
    public synchronized void onLoadMore() {
        // Set before the task starts, so Paginate sees isLoading true and does not request the
        // same page again meanwhile.
        loading = true;
        //execute next action
        new LoadMoreLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With no logs, both values are 0 and nothing more loads. The short-page check in
        // LoadMoreLogsTask also stops loading.
        return page == totalPages;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // LoadInitialLogsTask checks for this null so that it skips setup once the view is gone.
        binding = null;
    }


    /**
     * Fetches the first page and the total row count together, off the main thread.
     */
    private class LoadInitialLogsTask extends AsyncTask<Void, Void, Pair<List<LogDB>, Integer>> {
        // Taken when the task is made, because the user may leave the screen before it runs.
        private final AdeoESDCApplication app = getApp();

        @Override
        protected Pair<List<LogDB>, Integer> doInBackground(Void... voids) {
            // The first argument is the offset and the second the limit; the count feeds the page
            // total.
            return new Pair<>(
                    app.getDbService().getLogRepository().findForList(0, ITEMS_PER_PAGE),
                    app.getDbService().getLogRepository().count()
            );
        }

        @Override
        protected void onPostExecute(Pair<List<LogDB>, Integer> response) {

            // Runs on the main thread, where the binding and adapter may be touched. The view is
            // gone when the user left the screen before the first page loaded.
            if (binding != null) {
                setupPagination(response.first, response.second);
            }
            AndroidUtil.dismissWithCheck(dialog);
        }
    }

    private class LoadMoreLogsTask extends AsyncTask<Void, Void, List<LogDB>> {
        /**
         * Captured on the main thread when the task is made, since getApp needs an attached
         * activity.
         */
        private final AdeoESDCApplication app = getApp();

        @Override
        protected List<LogDB> doInBackground(Void... voids) {

            // page advances before the query, so page N reads from offset N * 20; page 2 reads
            // rows 40 to 59.
            page++;

            return app.getDbService().getLogRepository().findForList(page * ITEMS_PER_PAGE, ITEMS_PER_PAGE);
        }

        @Override
        protected void onPostExecute(List<LogDB> logList) {

            // Appends to the list the adapter shares with setupPagination and redraws it.
            adapter.add(logList);

            // A page shorter than ITEMS_PER_PAGE means the repository ran out, so Paginate stops
            // asking even if hasLoadedAllItems still returns false.
            if (logList.size() < ITEMS_PER_PAGE) {
                paginate.setHasMoreDataToLoad(false);
            }
            // Cleared last, after the rows are in, so Paginate's next check sees the longer list.
            loading = false;
        }
    }


}
