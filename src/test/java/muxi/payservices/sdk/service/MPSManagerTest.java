/*
 * Drives MPSManager against a real PaymentService binder and checks what the client sees. setUp
 * gives the manager a dynamic-proxy callback. It records every callback name in order and keeps
 * the latest MPSResult per name. connect() does the host's setup: it installs the service package,
 * optionally grants the permission and wraps the service binder in a recording Binder that logs
 * every transaction code before forwarding it. It then binds and drains the main looper. Tests
 * read answers right after each command without idling again, so command answers arrive before the
 * command returns. The codes list therefore shows the exact transaction sequence, bind included.
 */
package muxi.payservices.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import muxi.payservices.PaymentService;
import muxi.payservices.sdk.R;
import muxi.payservices.sdk.data.MPSResult;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;

/** Each MPSManager command and connection change, through the real proxy and the payment service stand-in that bindService hands over. */
@RunWith(RobolectricTestRunner.class)
public class MPSManagerTest {
    /**
     * This must equal the action MPSManager sends. The bind test checks the started service's
     * action against it.
     */
    private static final String START = "muxi.payservices.START_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback method names in the order they fired, including the no-argument connection
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the newest answer per callback is kept, so tests that repeat a command see the last
     * result.
     */
    private final Map<String, MPSResult> answers = new HashMap<>();
    /**
     * Every transaction code that reached the service, in order, including the two sent during
     * bind.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Kept so a test can ask whether the service stopped itself.
     */
    private PaymentService service;
    private MPSManager manager;

    @Before
    public void setUp() {
        manager = new MPSManager(app);
        // Callbacks with no arguments leave args null and are only logged in events. Any callback
        // with arguments is assumed to take an MPSResult first.
        manager.setMpsManagerCallback((MPSManagerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MPSManagerCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    if (args != null) answers.put(method.getName(), (MPSResult) args[0]);
                    return null;
                }));
    }

    /** The host's part: the service app installed, its binder (recording each code) handed to bindService. */
    private void connect(boolean permitted) {
        PackageInfo serviceApp = new PackageInfo();
        serviceApp.packageName = Constants.SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(serviceApp);
        // Without the grant, PaymentService's permission check (code 6) answers false.
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        service = Robolectric.setupService(PaymentService.class);
        final IBinder binder = service.onBind(null);
        // The wrapper records the code and passes data and reply through untouched, so the manager
        // sees the service's real answers.
        Binder recording = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                codes.add(code);
                return binder.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(START).setPackage(Constants.SERVICE_PACKAGE),
                new ComponentName(Constants.SERVICE_PACKAGE, PaymentService.class.getName()), recording);
        // bindService answers true only because the package was installed above. The store test
        // shows the false case.
        assertTrue(manager.bindService(app));
        // This delivers onServiceConnected. Without it, commands would answer service-not-started.
        ShadowLooper.idleMainLooper();
    }

    private static MPSTransaction transaction(String amount, MPSTransaction.TransactionMode mode, int installments) {
        MPSTransaction transaction = new MPSTransaction();
        transaction.setAmount(amount);
        transaction.setTransactionMode(mode);
        transaction.setInstallments(installments);
        transaction.setMerchantId("merchant-7");
        return transaction;
    }

    /**
     * This fails with a NullPointerException, not an assertion error, if the callback never fired.
     */
    private void assertError(String answer, String code, String description) {
        MPSResult result = answers.get(answer);
        assertEquals(MPSResult.Status.ERROR, result.getStatus());
        assertEquals(code, result.getCode());
        assertEquals(description, result.getDescriptionError());
    }

    @Test
    public void bindStartsTheServiceAndSendsTheVersionBeforeConnecting() {
        connect(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(START, started.getAction());
        assertEquals(Constants.SERVICE_PACKAGE, started.getPackage());
        // In PaymentService's switch, 15 is the stub-ID query and 8 stores the client version. A
        // bind makes exactly these two transactions.
        assertEquals(Arrays.asList(15, 8), codes);
        assertEquals(Arrays.asList("onServiceConnected"), events);
    }

    @Test
    public void bindWithoutTheServiceAppOpensTheStore() {
        // No package was installed, so bindService answers false, starts no service and opens the
        // store page instead.
        assertFalse(manager.bindService(app));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(app.getString(R.string.url_playstore)), store.getData());
        // The flags are compared exactly, so no flag other than NEW_TASK may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unbindDisconnects() {
        connect(true);
        manager.unbindService(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Android's unbindService does not call onServiceDisconnected, so this event is expected
        // to come from the manager itself.
        assertEquals(Arrays.asList("onServiceConnected", "onServiceDisconnected"), events);
        manager.initialize(false, "merchant-7", "token");
        // After unbinding, commands are answered locally with the service-not-started code and the
        // resource text.
        assertError("onInitAnswer", Constants.SERVICE_NOT_STARTED_COD, app.getString(R.string.service_not_started_description));
    }

    @Test
    public void stopStopsTheServiceThenUnbinds() {
        connect(true);
        manager.stopService(app);
        // isStoppedBySelf holds only if the service called stopSelf, which it does on code 14. So
        // the stop went through the binder before the unbind.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(Arrays.asList("onServiceConnected", "onServiceDisconnected"), events);
    }

    @Test
    public void bluetoothDeviceIsKeptByTheService() {
        // Before any connection the manager answers an empty string on its own.
        assertEquals("", manager.getCurrentBluetoothDevice());
        connect(true);
        // This is stored by the service under code 5 and read back under code 7.
        manager.setCurrentBluetoothDevice("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", manager.getCurrentBluetoothDevice());
    }

    @Test
    public void initializeAnswersAndIsReported() {
        connect(true);
        assertFalse(manager.isInitialized());
        // PaymentService's case 2 reads and discards this boolean, so the answer would be the same
        // with false.
        manager.initialize(true, "merchant-7", "token");
        assertEquals(MPSResult.Status.SUCCESS, answers.get("onInitAnswer").getStatus());
        assertTrue(manager.isInitialized());
    }

    @Test
    public void paymentAnswersThenChecksForUpdates() {
        connect(true);
        manager.initialize(false, "merchant-7", "token");
        // Clearing drops the bind and initialize codes, leaving only the payment's.
        codes.clear();
        manager.transaction(transaction("1050", MPSTransaction.TransactionMode.DEBIT, 3));
        MPSResult result = answers.get("onTransactionAnswer");
        assertEquals(MPSResult.Status.SUCCESS, result.getStatus());
        // makeTransaction joins type, merchant, amount, mode and installments with newlines. The
        // client receipt also carries a "CUSTOMER COPY" header, hence contains rather than equals.
        assertTrue(result.getClientReceipt(), result.getClientReceipt().contains(
                "PAYMENT\nMerchant: merchant-7\nAmount: 1050\nMode: DEBIT\nInstallments: 3"));
        // 6 is the permission check, 3 the payment itself and 13 the update check the service
        // answers with nothing.
        assertEquals(Arrays.asList(6, 3, 13), codes);
    }

    @Test
    public void cancelTravelsAsCancel() {
        connect(true);
        manager.initialize(false, "merchant-7", "token");
        MPSTransaction cancel = transaction("990", MPSTransaction.TransactionMode.CREDIT, 1);
        cancel.setCv("123456");
        cancel.setAuth("A1B2");
        // This goes as code 3 with type number 1, so the body starts with CANCEL and ends with the
        // CV and Auth lines.
        manager.cancelTransaction(cancel);
        MPSResult result = answers.get("onCancelAnswer");
        assertEquals(MPSResult.Status.SUCCESS, result.getStatus());
        assertTrue(result.getEstablishmentReceipt(), result.getEstablishmentReceipt().contains("CANCEL\n"));
        assertTrue(result.getEstablishmentReceipt(), result.getEstablishmentReceipt().endsWith("CV: 123456\nAuth: A1B2"));
        // A cancel answers only through onCancelAnswer, never onTransactionAnswer.
        assertFalse(answers.containsKey("onTransactionAnswer"));
    }

    @Test
    public void deconfigureSendsItsFlagAndEndsInitialization() {
        connect(true);
        manager.initialize(false, "merchant-7", "token");
        // The flag is read by the service with readValue and echoed at the end of its message,
        // hence the ": true" suffix.
        manager.deconfigure(true);
        MPSResult result = answers.get("onDeconfigureAnswer");
        assertEquals(MPSResult.Status.SUCCESS, result.getStatus());
        assertTrue(result.getGenericMessage(), result.getGenericMessage().endsWith(": true"));
        assertFalse(manager.isInitialized());
    }

    @Test
    public void genericCommandsAskForVersions() {
        connect(true);
        // The List parameter selects the list form, code 9.
        manager.genericCommand(Constants.GET_VERSIONS_CMD, Arrays.asList("all"));
        MPSResult versions = answers.get("onGenericCommand");
        assertEquals(MPSResult.Status.SUCCESS, versions.getStatus());
        assertEquals(PaymentService.APPLICATION_VERSION, versions.getApplicationVersion());
        assertEquals(PaymentService.POSWEB_VERSION, versions.getPoswebVersion());
        // The service echoes the client version it stored when the bind sent code 8.
        assertEquals("client version 2", versions.getGenericMessage());

        // An unknown command is answered with ERROR, not an exception.
        manager.genericCommand("nope", "x");
        assertEquals(MPSResult.Status.ERROR, answers.get("onGenericCommand").getStatus());
        // The sequence is bind (15, 8), then a permission check before each command: 9 for the
        // list form and 10 for the string form.
        assertEquals(Arrays.asList(15, 8, 6, 9, 6, 10), codes);
    }

    @Test
    public void reprintAnswersWithTheLastReceiptOfItsType() {
        connect(true);
        manager.initialize(false, "merchant-7", "token");
        // No payment has run yet, so the service has no receipt and answers ERROR.
        manager.printCustomerReceipt();
        assertEquals(MPSResult.Status.ERROR, answers.get("onPrintAnswer").getStatus());

        manager.transaction(transaction("500", MPSTransaction.TransactionMode.VOUCHER, 1));
        // Code 11 carries the type, and only the requested copy is filled: the client receipt
        // stays null.
        manager.reprintLastTransaction(ReceiptType.ESTABLISHMENT);
        MPSResult establishment = answers.get("onPrintAnswer");
        assertTrue(establishment.getEstablishmentReceipt().startsWith("ESTABLISHMENT COPY\nPAYMENT"));
        assertNull(establishment.getClientReceipt());
        manager.printCustomerReceipt();
        assertTrue(answers.get("onPrintAnswer").getClientReceipt().startsWith("CUSTOMER COPY\nPAYMENT"));
    }

    @Test
    public void failuresAnswerWithTheirCodeAndText() {
        // Without a connection, even a generic command is answered locally with
        // service-not-started.
        manager.genericCommand(Constants.GET_VERSIONS_CMD, "");
        assertError("onGenericCommand", Constants.SERVICE_NOT_STARTED_COD, app.getString(R.string.service_not_started_description));

        // The service is bound but the permission check fails, so initialize answers with the
        // missing-permissions code and text.
        connect(false);
        manager.initialize(false, "merchant-7", "token");
        assertError("onInitAnswer", Constants.MISSING_PERMISSIONS_COD, app.getString(R.string.missing_permissions_description));

        // The permission is checked per command, so granting it after binding takes effect at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // PaymentService throws for a null transaction. The exception's message travels back
        // through the binder and reaches the callback as an EXCEPTION_COD answer with that message
        // as description.
        manager.transaction(null);
        assertError("onTransactionAnswer", Constants.EXCEPTION_COD, "No transaction to process");
    }

    @Test
    public void withoutACallbackCommandsAndConnectionChangesDoNotCrash() {
        // Replacing the recording callback with null means events can only stay empty. The test
        // just proves nothing throws.
        manager.setMpsManagerCallback(null);
        manager.initialize(false, "merchant-7", "token");
        connect(true);
        manager.setCurrentBluetoothDevice("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", manager.getCurrentBluetoothDevice());
        manager.unbindService(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void callbackAnswerLogsEveryAnswer() {
        // No service is connected, so all six commands below are answered locally.
        manager.setMpsManagerCallback(new CallbackAnswer());
        manager.initialize(false, "merchant-7", "token");
        manager.transaction(new MPSTransaction());
        manager.cancelTransaction(new MPSTransaction());
        manager.deconfigure(false);
        manager.genericCommand(Constants.GET_VERSIONS_CMD, "");
        manager.reprintLastTransaction(ReceiptType.CUSTOMER);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(CallbackAnswer.TAG);
        // One log line per command, each with the code written as code='…'.
        assertEquals(6, logs.size());
        for (ShadowLog.LogItem item : logs) {
            assertTrue(item.msg, item.msg.contains("code='" + Constants.SERVICE_NOT_STARTED_COD + "'"));
        }
    }
}
