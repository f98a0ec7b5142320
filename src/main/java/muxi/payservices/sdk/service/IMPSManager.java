/*
 * Contract that MPSManager implements: binding to the remote service, registering a callback, and
 * issuing operations. The operation methods return nothing, and each outcome arrives through the
 * registered MPSManagerCallback. For that reason setMpsManagerCallback and bindService have to
 * come before them.
 */
package muxi.payservices.sdk.service;

import android.content.Context;

import java.util.List;

import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;

public interface IMPSManager {

    public void stopService(Context context);

    /**
     * Returns whether the bind was requested; the connection itself is reported later through
     * onServiceConnected.
     */
    public boolean bindService(Context context);

    public void setMpsManagerCallback(MPSManagerCallback mpsManagerCallback);

    public String getCurrentBluetoothDevice();

    public void setCurrentBluetoothDevice(String currentBluetoothDevice);

    public void initialize(final boolean showMessage, final String merchantId, final String token);

    public boolean isInitialized();

    public void deconfigure(final boolean isToIgnorePendingTransaction);

    public void transaction(final MPSTransaction mpsTransaction);

    public void cancelTransaction(final MPSTransaction mpsTransaction);

    public void unbindService(final Context context);

    public void genericCommand(final String cmd, final List<String> arguments);

    public void genericCommand(final String cmd, final String arguments);

    public void reprintLastTransaction(final ReceiptType receiptType);

    public void printCustomerReceipt();


}
