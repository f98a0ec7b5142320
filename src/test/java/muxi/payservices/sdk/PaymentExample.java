/*
 * Builds a working client run in one test, split into a host half and a client half. The host half
 * installs the service package, grants BLUETOOTH_CONNECT and registers a PaymentService binder for
 * the START_SERVICE intent. Only then can bindService succeed. The client half binds and drains
 * the main looper so the connection is live, then issues commands in an order the service
 * requires: initialize before the payment, the payment before the reprint, and unbind last.
 */
package muxi.payservices.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import muxi.payservices.PaymentService;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;
import muxi.payservices.sdk.service.CallbackAnswer;
import muxi.payservices.sdk.service.Constants;
import muxi.payservices.sdk.service.MPSManager;

/**
 * The library's example: a client app binds MPSManager to the payment service (the stand-in in
 * stubs/) and runs initialize, a payment, a reprint, "vers" and deconfigure, while CallbackAnswer
 * logs each answer to stdout. Run it with: mvn -q test -Dtest=PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    @Test
    public void run() {
        // Robolectric captures android.util.Log calls, so pointing its stream at stdout is what
        // makes CallbackAnswer's log lines visible in the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The host's part: the service app is installed, holds its permission and answers bindService.
        PackageInfo serviceApp = new PackageInfo();
        serviceApp.packageName = Constants.SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(serviceApp);
        // PaymentService answers its permission check (code 6) from checkSelfPermission, so
        // without this grant every command would come back with the missing-permissions error.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // bindService hands out the registered binder only for an Intent like this one, so the
        // action and package must match what MPSManager sends.
        Intent intent = new Intent("muxi.payservices.START_SERVICE").setPackage(Constants.SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(Constants.SERVICE_PACKAGE, PaymentService.class.getName()),
                Robolectric.setupService(PaymentService.class).onBind(intent));

        // The client app's part.
        MPSManager manager = new MPSManager(app);
        manager.setMpsManagerCallback(new CallbackAnswer());
        manager.bindService(app);
        // The connection callback is queued on the main looper. Until it runs, the manager has no
        // service, and commands would answer service-not-started.
        ShadowLooper.idleMainLooper();

        // PaymentService refuses payments with a "Not initialized" error until this call has set
        // its flag.
        manager.initialize(false, "merchant-42", "token");
        MPSTransaction payment = new MPSTransaction();
        // setAmount accepts digits only. DataTest shows "10.50" throws NumberFormatException.
        payment.setAmount("1050");
        payment.setTransactionMode(MPSTransaction.TransactionMode.CREDIT);
        payment.setInstallments(1);
        payment.setMerchantId("merchant-42");
        manager.transaction(payment);
        manager.reprintLastTransaction(ReceiptType.CUSTOMER);
        // A String parameter makes this the string form of the generic command (code 10), not the
        // list form (code 9).
        manager.genericCommand(Constants.GET_VERSIONS_CMD, "");
        manager.deconfigure(false);
        manager.unbindService(app);
    }
}
