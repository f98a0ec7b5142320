/*
 * Declares the operations a client can call on the payment service across an Android binder, and
 * the Remoter annotation marks it for proxy and stub generation. IRemoterService_Proxy implements
 * each method by marshalling its arguments into a Parcel.
 */
package muxi.payservices.sdk;

import java.util.List;

import muxi.payservices.sdk.data.MPSResult;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;

import remoter.annotations.ParamIn;
import remoter.annotations.Remoter;

@Remoter
public interface IRemoterService {
    boolean isInitialized();

    MPSResult initialize(boolean showMessage, String merchantId, String token);

    MPSResult makeTransaction(@ParamIn MPSTransaction transaction, int transactionType);

    MPSResult deconfigure(@ParamIn Boolean isToIgnorePendingTransaction);

    void setBluetoothDevice(@ParamIn String deviceID);

    boolean hasPermissions();

    String getCurrentBluetoothDevice();
    void setCurrentVersion( int versionCode);


    /**
     * The two genericCommand overloads differ only in the parameter type, so the proxy sends them
     * under separate transaction codes.
     */
    MPSResult genericCommand(String cmdCode, @ParamIn List<String> cmdParams);

    MPSResult genericCommand(String cmdCode, String cmdParam);

    MPSResult reprintLastTransaction(@ParamIn ReceiptType receiptType);

    MPSResult printCustomerReceipt();

    void checkForUpdates();

    void stopService();
}
