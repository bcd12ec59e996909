/*
 * Exercises the USB stick features of the main screen: loading TaxCore commands, a local audit,
 * and the Logs screen with its paging, row expansion and export. It also checks the offers made
 * when a stick is attached. Each test runs against a UsbStick built over a JUnit temporary folder,
 * with the device at its READY stage. Steps go through the UI: tap clicks a view and idles the
 * main looper, so the click's work runs before the next step. pickTheStick confirms the folder
 * chooser dialog and answers the started picker with the stick's root. Results finished off the
 * main thread are awaited with awaitOnMainLooper on a toast or an adapter state. openFiles reads
 * /proc/self/fd, so the open-file check needs a Linux host.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.awaitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.fenmera.adeoesdc.activity.MainActivity;
import hr.fenmera.adeoesdc.event.LogEvent;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.model.db.repository.InvoiceRepository;
import hr.fenmera.adeoesdc.util.LogLevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInKeys;
import standin.StandIns;
import standin.TaxCoreServer;
import standin.UsbStickDocumentsProvider;

/**
 * The USB stick: commands and a local audit from the Audit screen, the Logs screen and its
 * export, and what attaching the stick offers.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.READY);
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private UsbStick stick;
    private MainActivity main;

    /**
     * Runs after both rules apply, since the stick needs the app and the temporary folder's root.
     */
    @Before
    public void openScreen() {
        stick = new UsbStick(device.app, folder.getRoot());
        main = device.openMainScreen();
    }

    @Test
    public void commandsAreLoadedFromTheStick() throws Exception {
        tap(R.id.button_go_to_audit_fragment);
        // On the first load the stick is empty, so after the folder is picked the app reports that
        // no commands were found.
        tap(R.id.button_load_commands_from_sd);
        pickTheStick();
        awaitToast(R.string.msg_load_commands_not_found);

        // Named after the card's UID; a fresh commandId each run, and the payload is the URL that
        // the check below finds saved as the verification URL.
        Files.writeString(new File(stick.folder, StandInKeys.UID + ".commands").toPath(), "[{\"commandId\":\"" + java.util.UUID.randomUUID()
                + "\",\"type\":2,\"payload\":\"" + TaxCoreServer.URL + "/stick/?vl=\",\"uid\":\"" + StandInKeys.UID + "\"}]");
        // No picker this time: the folder picked for the first load is reused.
        tap(R.id.button_load_commands_from_sd);
        awaitToast(R.string.msg_load_commands_success);
        assertEquals(TaxCoreServer.URL + "/stick/?vl=", device.app.getConfigurationService().getVerificationUrl());
        String results = Files.readString(new File(stick.folder, StandInKeys.UID + ".results").toPath());
        assertTrue(results, JsonParser.parseString(results).getAsJsonArray().get(0).getAsJsonObject().get("success").getAsBoolean());
        // The commands file is closed after its read
        assertEquals(List.of(), openFiles(stick.folder));

        // Read again from the same stick: the results are written beside the first ones
        ShadowToast.reset();
        // UID.results already exists, so this third load must write its results to "UID
        // (1).results" rather than overwrite them.
        tap(R.id.button_load_commands_from_sd);
        awaitToast(R.string.msg_load_commands_success);
        assertTrue(new File(stick.folder, StandInKeys.UID + " (1).results").exists());
    }

    @Test
    public void localAuditWritesThePackagesAndTheProof() throws Exception {
        // Made while TaxCore cannot be reached, so their audit packages are still pending
        StandIns.stop("taxcore");
        JsonObject invoice;
        JsonObject[] others = new JsonObject[2];
        try {
            invoice = InvoiceTest.invoice("POS1+1", InvoiceTest.SALE);
            others[0] = InvoiceTest.invoice("POS1+2", InvoiceTest.SALE);
            others[1] = InvoiceTest.invoice("POS1+3", InvoiceTest.SALE);
        } finally {
            StandIns.start("taxcore");
        }
        InvoiceRepository invoices = device.app.getDbService().getInvoiceRepository();
        InvoiceDB stored = invoices.findByRequestId("POS1+1");
        assertEquals(InvoiceDB.AUDIT_STATUS_PENDING, stored.getAuditStatus());
        // One whose package TaxCore refused, and one signed but left unfinished 6 minutes ago
        InvoiceDB refused = invoices.findByRequestId("POS1+2");
        // Error status with an empty JSON object as its stored package.
        refused.setAuditStatus(InvoiceDB.AUDIT_STATUS_ERROR);
        refused.setAuditPackage("{}");
        invoices.update(refused);
        InvoiceDB unfinished = invoices.findByRequestId("POS1+3");
        // Not-ready status, with "null" as its package and its received time moved back 6 × 60 000
        // = 360 000 ms.
        unfinished.setAuditStatus(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY);
        unfinished.setAuditPackage("null");
        unfinished.setReceived(new Date(unfinished.getReceived().getTime() - 6 * 60_000));
        invoices.update(unfinished);

        tap(R.id.button_go_to_audit_fragment);
        tap(R.id.button_perform_local_audit);
        pickTheStick();
        awaitToast(R.string.msg_local_audit_success);
        // The audit writes into a folder on the stick named after the card's UID.
        File audited = new File(stick.folder, StandInKeys.UID);
        // The pending invoice's file holds exactly its stored package.
        assertEquals(stored.getAuditPackage(), Files.readString(new File(audited, invoice.get("invoiceNumber").getAsString() + ".json").toPath()));
        for (JsonObject other : others) {
            // The stored "{}" and "null" have none of these fields, so each of these files holds a
            // package other than the one stored.
            JsonObject written = JsonParser.parseString(Files.readString(new File(audited, other.get("invoiceNumber").getAsString() + ".json").toPath())).getAsJsonObject();
            assertTrue(written.toString(), written.has("payload") && written.has("key") && written.has("iv"));
        }
        // The proof's sum must equal the first value of the card's amount status.
        JsonObject proof = JsonParser.parseString(Files.readString(new File(audited, StandInKeys.UID + ".arp").toPath())).getAsJsonObject();
        assertEquals(device.app.getSecureElementService().amountStatus().first.longValue(), proof.get("sum").getAsLong());
        // Read again from the repository, since the stored object predates the audit.
        assertEquals(InvoiceDB.AUDIT_STATUS_PERFORMED, device.app.getDbService().getInvoiceRepository().findByRequestId("POS1+1").getAuditStatus());
    }

    @Test
    public void logsArePagedExpandedAndExported() throws Exception {
        device.app.getConfigurationService().saveCloudLogLevel(3);
        int stored = device.app.getLogService().getLogs().size();
        // Tops the log up to exactly 45 entries whatever the device logged on its way to READY; if
        // 45 or more are stored, the loop does not run.
        for (int i = 0; i < 45 - stored; i++) {
            // Carries <, > and &, so the export's XML escaping can be checked.
            device.app.getLogService().log(new LogEvent("key-" + i, "<value> & " + i, LogLevel.INFO));
        }
        tap(R.id.button_go_to_logs_fragment);
        RecyclerView list = main.findViewById(R.id.logs_recycler_view);
        awaitOnMainLooper(() -> list.getAdapter() != null);
        // Pages of 20: scrolling to the last item loads the next page, so 20, then 40, then the
        // remaining 5 are shown.
        for (int shown : new int[]{20, 40, 45}) {
            // At least, not equal: the adapter can hold one more item of another view type while a
            // page loads, which count leaves out.
            awaitOnMainLooper(() -> list.getAdapter().getItemCount() >= shown);
            assertEquals(shown, count(list));
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after idling, because the click rebinds the row and another view can
        // take position 0.
        row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_item).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.main_item).getVisibility());

        tap(R.id.button_export_logs);
        pickTheStick();
        awaitToast(R.string.msg_export_logs_success);
        // Matches names such as log-yyyyMMdd_HHmmss.xml: 8 digits, an underscore and 6 digits.
        File[] exports = stick.folder.listFiles((dir, name) -> name.matches("log-\\d{8}_\\d{6}\\.xml"));
        String xml = Files.readString(exports[0].toPath());
        // Splitting on n tags gives n + 1 pieces, so 45 events give 46.
        assertEquals(45, xml.split("<event>").length - 1);
        assertTrue(xml.contains("<value>&lt;value&gt; &amp; 0</value>"));
    }

    @Test
    public void leavingTheLogsBeforeTheyLoad() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Holds AsyncTask work, so the screen can be left before the logs load.
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(R.id.button_go_to_logs_fragment);
        Navigation.findNavController(main, R.id.nav_host_fragment_content_main).navigateUp();
        shadowOf(Looper.getMainLooper()).idle();

        // Runs the held load after the fragment is gone; the idle that follows delivers its result
        // to the main thread, and the start screen must still show.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.button_go_to_logs_fragment).isShown());
        background.shutdown();
    }

    @Test
    public void attachingTheStickOffersCommandsOrALocalAudit() throws Exception {
        File commands = new File(stick.folder, StandInKeys.UID + ".commands");
        // An empty command list; while the UID.commands file exists, attaching offers to read
        // commands.
        Files.writeString(commands.toPath(), "[]");
        UsbStick.attach(main);
        shadowOf(Looper.getMainLooper()).idle();
        // The first attach asks for the stick's folder.
        pickTheStick();
        // The offer waits for the stick to mount, while the screen goes on
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.message_dialog_read_commands_or_not), dialogMessage());

        // Another stick, for which a folder that is no stick's root is picked
        UsbStick.attach(main, "STICK-0002");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(UsbStickDocumentsProvider.AUTHORITY, "primary:Download")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.message_external_directory_chooser_not_selected), ShadowToast.getTextOfLatestToast());

        // The first stick's folder is known: attaching it again offers for that folder
        assertTrue(commands.delete());
        UsbStick.attach(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.message_dialog_start_local_audit_or_not), dialogMessage());
    }

    /**
     * The files in the folder that this process holds open.
     */
    private static List<Path> openFiles(File folder) throws IOException {
        List<Path> open = new ArrayList<>();
        // Each entry is a symbolic link to the path that its descriptor has open.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // The descriptor can close between the listing and this read, and that entry
                    // is skipped.
                    Path file = Files.readSymbolicLink(descriptor);
                    // Path.startsWith compares whole name elements, so a sibling folder whose name
                    // merely begins the same does not match.
                    if (file.startsWith(folder.toPath())) {
                        open.add(file);
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return open;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * OK on the dialog that asks for the folder, then the person picks the stick's root.
     */
    private void pickTheStick() {
        // Fails early if the latest dialog is not the folder chooser.
        assertEquals(main.getString(R.string.message_external_directory_chooser), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the picker intent off the queue of started activities, so later calls see only
        // newer intents.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        UsbStick.pick(main, picker);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void awaitToast(int message) throws InterruptedException {
        // Waits for the toast, then asserts it, so a timeout still fails with the expected text.
        awaitOnMainLooper(() -> main.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int count(RecyclerView list) {
        int count = 0;
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only items of the first item's view type are counted; for 20 rows and a loading row,
            // 21 items count as 20.
            count += adapter.getItemViewType(i) == adapter.getItemViewType(0) ? 1 : 0;
        }
        return count;
    }
}
