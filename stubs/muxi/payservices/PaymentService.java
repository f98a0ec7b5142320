/*
 * Stand-in for the payment service app (package muxi.payservices), another program that drives a
 * card device and is not rebuilt here. Its binder serves IRemoterService_Proxy's transaction codes:
 * it reads each call's arguments in the order the proxy writes them and answers from that input,
 * with no card device behind it.
 */
package muxi.payservices;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import muxi.payservices.sdk.SharedConstants;
import muxi.payservices.sdk.data.MPSResult;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;
import muxi.payservices.sdk.data.TransactionType;

public class PaymentService extends Service {
    public static final String APPLICATION_VERSION = "stand-in 1.0";
    public static final String POSWEB_VERSION = "stand-in posweb 1.0";

    private static final String DESCRIPTOR = "muxi.payservices.sdk.IRemoterService";
    private static final int REMOTER_EXCEPTION_CODE = -99999;
    private static final int TRANSACTION_GET_STUB_ID = 15;

    private boolean initialized;
    private String bluetoothDevice = "";
    private int clientVersion;
    private String lastClientReceipt;
    private String lastEstablishmentReceipt;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > TRANSACTION_GET_STUB_ID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            try {
                Object answer = answer(code, data);
                reply.writeInt(0);
                if (answer instanceof MPSResult) {
                    reply.writeInt(1);
                    ((MPSResult) answer).writeToParcel(reply, 0);
                } else if (answer instanceof Boolean) {
                    reply.writeInt((Boolean) answer ? 1 : 0);
                } else if (answer instanceof Integer) {
                    reply.writeInt((Integer) answer);
                } else if (answer instanceof String) {
                    reply.writeString((String) answer);
                }
            } catch (RuntimeException e) {
                reply.setDataSize(0);
                reply.writeInt(REMOTER_EXCEPTION_CODE);
                reply.writeString(e.getMessage());
                reply.writeSerializable(e);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Reads the arguments of one call and returns what goes back, or null for a void call. */
    private Object answer(int code, Parcel data) {
        switch (code) {
            case 1:
                return initialized;
            case 2:
                data.readInt();
                String merchantId = data.readString();
                data.readString();
                initialized = true;
                return result(MPSResult.Status.SUCCESS, "initialized for merchant " + merchantId);
            case 3:
                MPSTransaction transaction = data.readInt() != 0 ? MPSTransaction.CREATOR.createFromParcel(data) : null;
                return makeTransaction(transaction, TransactionType.fromInteger(data.readInt()));
            case 4:
                Boolean ignorePending = (Boolean) readValue(data);
                initialized = false;
                return result(MPSResult.Status.SUCCESS, "deconfigured, pending transactions ignored: " + ignorePending);
            case 5:
                bluetoothDevice = data.readString();
                return null;
            case 6:
                return checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            case 7:
                return bluetoothDevice;
            case 8:
                clientVersion = data.readInt();
                return null;
            case 9:
                String command = data.readString();
                List<String> params = data.createStringArrayList();
                return genericCommand(command, String.valueOf(params));
            case 10:
                return genericCommand(data.readString(), data.readString());
            case 11:
                return print((ReceiptType) readValue(data));
            case 12:
                return print(ReceiptType.CUSTOMER);
            case 13:
                return null;
            case 14:
                stopSelf();
                return null;
            default:
                return System.identityHashCode(this);
        }
    }

    /** The proxy sends a marker, then the value: 2 with writeValue is the only form it uses for these types. */
    private Object readValue(Parcel data) {
        data.readInt();
        return data.readValue(getClass().getClassLoader());
    }

    private MPSResult makeTransaction(MPSTransaction transaction, TransactionType type) {
        if (transaction == null || type == null) {
            throw new IllegalArgumentException("No transaction to process");
        }
        if (!initialized) {
            return result(MPSResult.Status.ERROR, "Not initialized");
        }
        String body = type + "\nMerchant: " + transaction.getMerchantId()
                + "\nAmount: " + transaction.getAmount()
                + "\nMode: " + transaction.getTransactionMode()
                + "\nInstallments: " + transaction.getInstallments();
        if (type == TransactionType.CANCEL) {
            body += "\nCV: " + transaction.getCv() + "\nAuth: " + transaction.getAuth();
        }
        lastClientReceipt = "CUSTOMER COPY\n" + body;
        lastEstablishmentReceipt = "ESTABLISHMENT COPY\n" + body;
        MPSResult result = result(MPSResult.Status.SUCCESS, type + " approved");
        result.setClientReceipt(lastClientReceipt);
        result.setEstablishmentReceipt(lastEstablishmentReceipt);
        return result;
    }

    private MPSResult genericCommand(String command, String params) {
        if (!SharedConstants.GENERIC_CMD_GET_VERSIONS.equals(command)) {
            return result(MPSResult.Status.ERROR, "Unknown command " + command + " " + params);
        }
        MPSResult result = result(MPSResult.Status.SUCCESS, "client version " + clientVersion);
        result.setApplicationVersion(APPLICATION_VERSION);
        result.setPoswebVersion(POSWEB_VERSION);
        return result;
    }

    private MPSResult print(ReceiptType type) {
        boolean establishment = type == ReceiptType.ESTABLISHMENT;
        String receipt = establishment ? lastEstablishmentReceipt : lastClientReceipt;
        if (receipt == null) {
            return result(MPSResult.Status.ERROR, "No receipt to print");
        }
        MPSResult result = result(MPSResult.Status.SUCCESS, establishment ? "establishment copy" : "customer copy");
        if (establishment) {
            result.setEstablishmentReceipt(receipt);
        } else {
            result.setClientReceipt(receipt);
        }
        return result;
    }

    /** An ERROR carries the message as its description, a SUCCESS as its generic message. */
    private static MPSResult result(MPSResult.Status status, String message) {
        MPSResult result = new MPSResult();
        result.setStatus(status);
        if (status == MPSResult.Status.ERROR) {
            result.setDescriptionError(message);
        } else {
            result.setGenericMessage(message);
        }
        return result;
    }
}
