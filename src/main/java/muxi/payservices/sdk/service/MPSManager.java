/*
 * Client side of a payment service that runs in another app. bindService starts and binds that
 * service, the connection callback wraps the binder in IRemoterService_Proxy, and each operation
 * forwards to the proxy and passes the MPSResult to the registered MPSManagerCallback.
 * remoterService, isServiceAlived and isServiceBound are shared between the connection callback
 * and the operation methods. The expected order is: construct, setMpsManagerCallback, bindService,
 * wait for onServiceConnected, then initialize and the other calls. A failure in
 * checkMPSManagerStatus or in the remote call becomes an ERROR result through handleResultError
 * instead of being thrown.
 */
package muxi.payservices.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import muxi.payservices.sdk.IRemoterService;
import muxi.payservices.sdk.IRemoterService_Proxy;
import muxi.payservices.sdk.R;
import muxi.payservices.sdk.data.MPSResult;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;
import muxi.payservices.sdk.data.TransactionType;

public class MPSManager
implements IMPSManager{

    private static final String TAG = MPSManager.class.getSimpleName();

    /**
     * Null until onServiceConnected and again after a disconnect or unbind; each direct use is
     * guarded by isServiceOk or a null check, or sits inside a try.
     */
    private IRemoterService remoterService;
    /**
     * True between onServiceConnected and setServiceDisconnected; isServiceOk requires it together
     * with a non-null proxy.
     */
    private boolean isServiceAlived = false;
    /** Set when bindService asks for the binding, cleared when unbindService releases it. */
    private boolean isServiceBound = false;
    private MPSManagerCallback mpsManagerCallback;
    /**
     * Resource texts loaded once in the constructor, used as the messages of the MPSException
     * subclasses.
     */
    private String SERVICE_NOT_STARTED_DESCRIPTION;
    private String MISSING_PERMISSIONS_DESCRIPTION;
    private String MISSING_CALLBACK_DESCRIPTION;


    public MPSManager(Context context)
    {
        setupMessages(context);
    }

    @Override
    public void setCurrentBluetoothDevice(final String currentBluetoothDevice)
    {

        // When not connected the value is dropped, since nothing is stored on this side.
        if (isServiceOk()) {
            remoterService.setBluetoothDevice(currentBluetoothDevice);
        }
    }

    @Override
    public String getCurrentBluetoothDevice()
    {

        if (isServiceOk()) {
            return remoterService.getCurrentBluetoothDevice();
        }
        return "";
    }

    @Override
    public boolean isInitialized()
    {
        if(!isServiceOk()) {
            return false;
        }

        return this.remoterService.isInitialized();
    }

    @Override
    public void stopService(Context context)
    {
        try {
            // Any exception here, including NullPointerException when never connected, becomes an
            // error result that does not reach the callback; unbinding still follows.
            remoterService.stopService();
        } catch (Exception ex) {
            handleResultError(ex);
        }
        unbindService(context);
    }

    @Override
    public boolean bindService(Context context) {
        if (isAppInstalled(context)){
            Intent intent =  new Intent("muxi.payservices.START_SERVICE");

            Log.d(TAG, "startRemoter SDK ");
            intent.setPackage(Constants.SERVICE_PACKAGE);

            // Android 8.0 and later restrict starting services from the background, hence
            // startForegroundService; starting the service as well as binding it keeps it running
            // after unbind until it is stopped.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(intent);
            }else{
                context.startService(intent);

            }

            // Set before bindService runs, so unbindService will try to unbind even when
            // bindService returned false.
            isServiceBound = true;
            // BIND_AUTO_CREATE creates the service if needed; the proxy only exists after
            // onServiceConnected runs later on the main thread.
            return context.bindService(intent, remoterServiceConnection, Context.BIND_AUTO_CREATE);
        }else{

            Log.d(TAG, "muxiPAY services isn't installed");

            // The store address comes from a resource; FLAG_ACTIVITY_NEW_TASK is needed because
            // the context may not be an Activity.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_playstore)));

            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);

        }

        return false;
    }

    @Override
    public void unbindService(final Context applicationContext)
    {
        // Guarded because unbinding a connection that is not registered throws
        // IllegalArgumentException.
        if (isServiceBound) {
            applicationContext.unbindService(remoterServiceConnection);
            isServiceBound = false;
            // Android does not call onServiceDisconnected after a deliberate unbind, so the state
            // is cleared and the callback told here; the flag check stops a second report when the
            // connection was already lost.
            if (isServiceAlived) {
                setServiceDisconnected();
            }
        }
    }

    @Override
    public void genericCommand(final String cmd, final List<String> values)
    {
        MPSResult mpsResult;
        try {
            // Any exception from the state check or the remote call becomes an ERROR result and
            // goes to the same callback method a success would, when a callback is set.
            checkMPSManagerStatus();
            mpsResult = remoterService.genericCommand(cmd, values);
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onGenericCommand(mpsResult);
        }
    }

    @Override
    public void genericCommand(final String cmd, final String value)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.genericCommand(cmd, value);
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onGenericCommand(mpsResult);
        }
    }

    @Override
    public void reprintLastTransaction(ReceiptType receiptType)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.reprintLastTransaction(receiptType);
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onPrintAnswer(mpsResult);
        }
    }

    @Override
    public void printCustomerReceipt()
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.printCustomerReceipt();
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onPrintAnswer(mpsResult);
        }
    }

    @Override
    public void setMpsManagerCallback(MPSManagerCallback mpsManagerCallback)
    {
        // Can be set before or after binding; while it is null, every operation fails its status
        // check with code 1002 and nothing is delivered.
        this.mpsManagerCallback = mpsManagerCallback;
    }

    @Override
    public void initialize(final boolean showMessage, final String merchantId, final String token)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.initialize(showMessage, merchantId, token);
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onInitAnswer(mpsResult);
        }
    }

    @Override
    public void deconfigure(final boolean isToIgnorePendingTransaction)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.deconfigure(isToIgnorePendingTransaction);
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onDeconfigureAnswer(mpsResult);
        }
    }

    @Override
    public void transaction(final MPSTransaction mpsTransaction)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            // Sends 0 for PAYMENT, and cancelTransaction sends 1, matching
            // TransactionType.fromInteger.
            mpsResult = remoterService.makeTransaction(mpsTransaction, TransactionType.PAYMENT.ordinal());
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onTransactionAnswer(mpsResult);
        }
        // Runs after the answer, whether the payment succeeded or failed, and only when a proxy
        // exists; it sits outside the try, so an exception from it reaches the caller.
        if (remoterService != null) {
            remoterService.checkForUpdates();
        }
    }

    @Override
    public void cancelTransaction(final MPSTransaction mpsTransaction)
    {
        MPSResult mpsResult;
        try {
            checkMPSManagerStatus();
            mpsResult = remoterService.makeTransaction(mpsTransaction, TransactionType.CANCEL.ordinal());
        } catch (Exception ex) {
            mpsResult = handleResultError(ex);
        }
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onCancelAnswer(mpsResult);
        }
    }

    private final ServiceConnection remoterServiceConnection =
            new ServiceConnection() {
                // The flag and proxy are set before the callback hears of the connection, so the
                // callback may issue operations at once.
                public void onServiceConnected(final ComponentName componentName, final IBinder service) {
                    Log.d(TAG, "onServiceConnected SDK ");
                    isServiceAlived = true;
                    remoterService = new IRemoterService_Proxy(service);
                    remoterService.setCurrentVersion(2);
                    if (mpsManagerCallback != null) {
                        mpsManagerCallback.onServiceConnected();
                    }
                }

                // Fires only when the connection to a running service is lost, not after
                // unbindService; the binding stays registered and Android can call
                // onServiceConnected again.
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected SDK");
                    setServiceDisconnected();
                }
            };


    private boolean isServiceOk() {
        if (!this.isServiceAlived) {
            Log.d(TAG, "Service is not alived. Calling initialize");
            return false;
        }

        if (this.remoterService == null) {
            Log.d(TAG, "remoterService == null");
            return false;
        }

        return true;
    }

    private boolean isAppInstalled(Context context){
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and this
            // check relies on that alone.
            pm.getPackageInfo(Constants.SERVICE_PACKAGE, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            Log.e(TAG, "Seems that muxiPAY services is not installed on your device. Get it from  "+Constants.SERVICE_PACKAGE);
        }
        return app_installed;
    }

    private void setupMessages(Context context) {
        SERVICE_NOT_STARTED_DESCRIPTION = context.getString(R.string.service_not_started_description);
        MISSING_PERMISSIONS_DESCRIPTION = context.getString(R.string.missing_permissions_description);
        MISSING_CALLBACK_DESCRIPTION = context.getString(R.string.missing_callback_description);
    }

    private MPSResult handleResultError(Exception ex)
    {
        // Example: a ServiceNotOkException gives code "1001" with the service-not-started text,
        // while a NullPointerException gives "1004" with its own message, which may be null.
        MPSResult mpsResult = new MPSResult();
        mpsResult.setStatus(MPSResult.Status.ERROR);
        mpsResult.setDescriptionError(ex.getMessage());

        String cod = Constants.EXCEPTION_COD;

        if(ex instanceof MPSException) {
            cod = ((MPSException) ex).errorCod;
        }

        mpsResult.setCode(cod);

        return mpsResult;
    }

    /**
     * Inner and non-static so that its subclasses can read the outer instance's message fields
     * when they are built.
     */
    private class MPSException extends Exception {
        String errorCod;

        MPSException(final String message, final String errorCod) {
            super(message);
            this.errorCod = errorCod;
        }

    }

    private class ManagerCallbackException extends MPSException {
        ManagerCallbackException() {
            super(MISSING_CALLBACK_DESCRIPTION, Constants.MISSING_CALLBACK_COD);
        }
    }

    private class ServiceNotOkException extends MPSException {
        ServiceNotOkException() {
            super(SERVICE_NOT_STARTED_DESCRIPTION, Constants.SERVICE_NOT_STARTED_COD);
        }
    }

    private class PermissionException extends MPSException {
        PermissionException() {
            super(MISSING_PERMISSIONS_DESCRIPTION, Constants.MISSING_PERMISSIONS_COD);
        }
    }

    /**
     * Order matters: the callback check comes first, then isServiceOk, and only then
     * hasPermissions, a remote call that needs the non-null proxy that isServiceOk guarantees.
     */
    private void checkMPSManagerStatus() throws MPSException {
        if(mpsManagerCallback == null) {
            Log.e(TAG, "Initialization Listener is null. Please create this callback instance.");

            throw new ManagerCallbackException();
        }
        if(!isServiceOk()) {
            throw new ServiceNotOkException();
        }
        if (!remoterService.hasPermissions()) {
            throw new PermissionException();
        }
    }

    /**
     * Shared by onServiceDisconnected and unbindService so both clear the same state and notify
     * the callback.
     */
    private void setServiceDisconnected()
    {
        this.remoterService = null;
        this.isServiceAlived = false;
        if (mpsManagerCallback != null) {
            mpsManagerCallback.onServiceDisconnected();
        }
    }

}
