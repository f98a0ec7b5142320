/*
 * Acts as the client side of a binder link to the payment service. Each interface method rejects
 * use after destruction, obtains a request and a reply Parcel, writes the interface token and then
 * the arguments, and calls transact with a fixed code. It then reads a status header through
 * checkException and decodes the result, and recycles both Parcels in finally. A RemoteException
 * is rethrown wrapped in a RuntimeException. The constructor makes one extra transaction to learn
 * the stub ID, which hashCode and equals use, and destroyProxy nulls the binder so that every
 * later call fails.
 */
package muxi.payservices.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import muxi.payservices.sdk.data.MPSResult;
import muxi.payservices.sdk.data.MPSTransaction;
import muxi.payservices.sdk.data.ReceiptType;

import org.parceler.Parcels;

import remoter.RemoterProxy;
import remoter.RemoterProxyListener;
import remoter.RemoterStub;

@SuppressWarnings({"unchecked","unused"})
public class IRemoterService_Proxy implements RemoterProxy,muxi.payservices.sdk.IRemoterService {
    // A reply status equal to this value means a serialized Throwable follows the message string;
    // any other nonzero status is turned into a plain RuntimeException carrying that message.
    private static final int REMOTER_EXCEPTION_CODE = -99999;
    // Written first in every request, including the stub-ID query, so the receiving end can check
    // which interface the call targets.
    private static final String DESCRIPTOR = "muxi.payservices.sdk.IRemoterService";
    // Set to null by destroyProxy, after which __checkProxy makes every interface method throw.
    private IBinder mRemote;
    // Holds the single current death registration, or null; registerProxyListener replaces it
    // rather than adding a second one.
    private DeathRecipient proxyListener;
    // Fetched once from the remote in the constructor and never changed, so hashCode stays stable
    // for the proxy's lifetime.
    private final int _binderID;

    public boolean isInitialized()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        boolean _result = false;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_isInitialized_0, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            // Booleans travel as ints, and only the value 1 counts as true, so 2 would read as
            // false.
            _result = (reply.readInt() == 1);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult initialize(boolean showMessage, String merchantId, String token)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Encoded as 1 or 0 to match the int-based boolean reading on the other side.
            data.writeInt((showMessage)?(1):(0));
            data.writeString(merchantId);
            data.writeString(token);
            mRemote.transact(TRANSACTION_initialize_1, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            // The int before the result is a null marker: 0 means the service returned null and no
            // MPSResult bytes follow, otherwise the object is read with its CREATOR.
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult makeTransaction(MPSTransaction mpsTransaction, int transactionType)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The same null-marker scheme is used in the request: 1 followed by the object's
            // fields, or a lone 0 for null.
            if (mpsTransaction!=null) {
                data.writeInt(1);
                mpsTransaction.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            // Written after the transaction object, so the stub must read the object first and
            // then this int; swapping the order would misread both.
            data.writeInt(transactionType);
            mRemote.transact(TRANSACTION_makeTransaction_2, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult deconfigure(Boolean ignore)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Tag 1 means a class name followed by Parceler-wrapped bytes, and tag 2 means a
            // Parcel.writeValue encoding. A null argument gets no class and so always takes tag 2.
            Class pClass = getParcelerClass(ignore);
            Parcelable pWrapper;
            if (pClass != null) {
                data.writeInt(1);
                data.writeString(pClass.getName());
                // Wrapping with the class found by getParcelerClass, not the runtime class, lets a
                // subclass be sent through an ancestor's generated wrapper.
                pWrapper = Parcels.wrap(pClass, ignore);
                pWrapper.writeToParcel(data, 0);
            } else {
                data.writeInt(2);
                data.writeValue(ignore);
            }
            mRemote.transact(TRANSACTION_deconfigure_3, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public void setBluetoothDevice(String currentBluetoothDevice)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // writeString accepts null, so a null device ID reaches the service as null.
            data.writeString(currentBluetoothDevice);
            mRemote.transact(TRANSACTION_setBluetoothDevice_4, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean hasPermissions()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        boolean _result = false;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_hasPermissions_5, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            _result = (reply.readInt() == 1);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public String getCurrentBluetoothDevice()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        String _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getCurrentBluetoothDevice_6, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            // The string is read straight after the status header and may be null if the service
            // returned null.
            _result = reply.readString();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public void setCurrentVersion(int versionCode)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(versionCode);
            mRemote.transact(TRANSACTION_setCurrentVersion_7, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public MPSResult genericCommand(String command, List<String> params)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(command);
            // writeStringList writes a count and then each element, and a null list is written as
            // count -1.
            data.writeStringList(params);
            mRemote.transact(TRANSACTION_genericCommand_8, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult genericCommand(String command, String params)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(command);
            data.writeString(params);
            // Uses code 10 rather than 9, which keeps this String overload apart from the List
            // overload on the receiving side.
            mRemote.transact(TRANSACTION_genericCommand_9, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult reprintLastTransaction(ReceiptType receiptType)  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Uses the same tag 1 or tag 2 encoding as deconfigure: the Parceler wrapper when one
            // exists in the argument's class chain, otherwise writeValue.
            Class pClass = getParcelerClass(receiptType);
            Parcelable pWrapper;
            if (pClass != null) {
                data.writeInt(1);
                data.writeString(pClass.getName());
                pWrapper = Parcels.wrap(pClass, receiptType);
                pWrapper.writeToParcel(data, 0);
            } else {
                data.writeInt(2);
                data.writeValue(receiptType);
            }
            mRemote.transact(TRANSACTION_reprintLastTransaction_10, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public MPSResult printCustomerReceipt()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        MPSResult _result = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_printCustomerReceipt_11, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
            if (reply.readInt() != 0) _result = MPSResult.CREATOR.createFromParcel(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    public void checkForUpdates()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // There is no payload, but the status header is still read so that a failure reported
            // by the service surfaces as an exception.
            mRemote.transact(TRANSACTION_checkForUpdates_12, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void stopService()  {
        __checkProxy();
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Only asks the service to stop; this proxy keeps its binder and stays usable until
            // destroyProxy is called.
            mRemote.transact(TRANSACTION_stopService_13, data, reply, 0);
            Throwable e;
            if ( (e = checkException(reply)) != null) throw (RuntimeException) e;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Wraps the listener so it can be detached by nulling the field, because a recipient already
    // linked to the binder may still fire later.
    private static class DeathRecipient implements IBinder.DeathRecipient {
        private RemoterProxyListener proxyListener;

        DeathRecipient(RemoterProxyListener proxyListener) {
            this.proxyListener = proxyListener;
        }

        public void binderDied() {
            // The null check means a recipient detached by unRegisterProxyListener silently
            // ignores a late death callback.
            if (proxyListener != null) {
                proxyListener.onProxyDead();
            }
        }
    }

    // Codes 1 to 14 follow the interface's declaration order and must match the stub's numbering
    // exactly; 15 is reserved for the stub-ID query.
    private static final int TRANSACTION_isInitialized_0 = 1;
    private static final int TRANSACTION_initialize_1= 2;
    private static final int TRANSACTION_makeTransaction_2 = 3;
    private static final int TRANSACTION_deconfigure_3= 4;
    private static final int TRANSACTION_setBluetoothDevice_4 = 5;
    private static final int TRANSACTION_hasPermissions_5 = 6;
    private static final int TRANSACTION_getCurrentBluetoothDevice_6 = 7;
    private static final int TRANSACTION_setCurrentVersion_7 = 8;
    private static final int TRANSACTION_genericCommand_8 = 9;
    private static final int TRANSACTION_genericCommand_9= 10;
    private static final int TRANSACTION_reprintLastTransaction_10 = 11;
    private static final int TRANSACTION_printCustomerReceipt_11 = 12;
    private static final int TRANSACTION_checkForUpdates_12 = 13;
    private static final int TRANSACTION_stopService_13 = 14;

    private static final int TRANSACTION__getStubID = 15;
    // Weak keys let an entry disappear once its key object is garbage-collected; destroyStub and
    // destroyProxy access the map only while holding its lock.
    private Map<Object, IBinder> stubMap = new WeakHashMap<Object, IBinder>();

    // The constructor performs a blocking transaction, so a failed or dead binder makes
    // construction throw a RuntimeException.
    public IRemoterService_Proxy(IBinder remote) {
        mRemote = remote;
        _binderID = __getStubID();
    }

    public void registerProxyListener(RemoterProxyListener listener) {
        // Clearing first guarantees that at most one DeathRecipient is linked to the binder at a
        // time.
        unRegisterProxyListener(null);
        proxyListener = new DeathRecipient(listener);
        linkToDeath(proxyListener);
    }

    // The argument is not consulted: whatever recipient is current gets unlinked and its listener
    // cleared.
    public void unRegisterProxyListener(RemoterProxyListener listener) {
        if (proxyListener != null) {
            unlinkToDeath(proxyListener);
            proxyListener.proxyListener = null;
        }
        proxyListener = null;
    }
    public void linkToDeath(IBinder.DeathRecipient deathRecipient) {
        try {
            // Exceptions are swallowed here, so linking to a binder that is already dead leaves no
            // registration in place and no notification will follow.
            mRemote.linkToDeath(deathRecipient, 0);
        } catch (Exception ignored) {}
    }
    public void unlinkToDeath(IBinder.DeathRecipient deathRecipient) {
        try {
            mRemote.unlinkToDeath(deathRecipient, 0);
        } catch (Exception ignored) {}
    }
    public boolean isRemoteAlive() {
        boolean alive = false;
        try {
            // Any exception, including a NullPointerException after destroyProxy has nulled
            // mRemote, is reported as not alive.
            alive = mRemote.isBinderAlive();
        } catch (Exception ignored) {}
        return alive;
    }

    // Reads the status int that starts every reply. Status 0 returns null and leaves the reply
    // positioned at the payload. For example, status 5 with message "boom" yields a
    // RuntimeException("boom"), while -99999 also reads the serialized Throwable after the
    // message.
    private Throwable checkException(Parcel reply) {
        int code = reply.readInt();
        Throwable exception = null;
        if (code != 0) {
            String msg = reply.readString();
            if (code == REMOTER_EXCEPTION_CODE) {
                exception = (Throwable) reply.readSerializable();
            } else {
                exception = new RuntimeException(msg);
            }
        }
        return exception;
    }

    // Skips __checkProxy, since it runs from the constructor before the proxy can have been
    // destroyed.
    private int __getStubID() {
        android.os.Parcel data = Parcel.obtain();
        android.os.Parcel reply = Parcel.obtain();
        int _result = -1;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION__getStubID, data, reply, 0);
            Throwable e;
            if ((e = checkException(reply)) != null) throw (RuntimeException) e;
            _result = reply.readInt();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    // Proxies whose services reported the same stub ID share a hash code.
    public int hashCode() {
        return _binderID;
    }

    public boolean equals(Object obj) {
        // Equality depends only on the remote-supplied stub ID, so two separate proxy objects to
        // the same stub compare equal.
        return (obj instanceof IRemoterService_Proxy && obj.hashCode() == this.hashCode());
    }
    public void destroyStub( Object object) {
        // A null object, or one with no entry in stubMap, is ignored.
        if (object != null) {
            synchronized (stubMap) {
                IBinder binder = stubMap.get(object);
                if (binder != null) {
                    ((RemoterStub) binder).destroyStub();
                    stubMap.remove(object);
                }
            }

        }
    }

    private void __checkProxy() {
        if (mRemote == null)
            throw new RuntimeException("Trying to use a destroyed Proxy");
    }

    public void destroyProxy() {
        // Nulling the binder first blocks new calls. Because mRemote is then null, the unlink
        // inside unRegisterProxyListener throws and is swallowed, so clearing the recipient's
        // listener is what stops later death notifications.
        mRemote = null;
        unRegisterProxyListener(null);
        synchronized (stubMap) {
            for (IBinder binder : stubMap.values()) {
                ((RemoterStub) binder).destroyStub();
            }
            stubMap.clear();
        }
    }

    // Walks up the class hierarchy to the first class that has a generated Parceler wrapper
    private Class getParcelerClass(Object object) {
        // Null input returns null, which sends the caller down the writeValue path.
        if (object != null) {
            Class objClass = object.getClass();
            boolean found = false;
            // For example, if B extends A and only A$$Parcelable exists, the B lookup fails, the
            // loop moves to A, finds it, and returns A.
            while (!found && objClass != null) {
                try {
                    Class.forName(objClass.getName() + "$$Parcelable");
                    found = true;
                } catch (ClassNotFoundException e) {
                    objClass = objClass.getSuperclass();
                }
            }
            // When no class in the chain has a wrapper, the walk passes Object and ends with null.
            return objClass;
        }
        return null;
    }

    // Reverses the wrapping: it loads the generated class's CREATOR reflectively, rebuilds the
    // wrapper from the Parcel, and unwraps it with getParcel. Any reflective or parsing failure
    // yields null instead of an exception.
    private Object getParcelerObject(String pClassName, Parcel data) {
        try {
            Parcelable.Creator creator = (Parcelable.Creator) Class.forName(pClassName + "$$Parcelable").getField("CREATOR").get(null);
            Object pWrapper = creator.createFromParcel(data);
            Method getParcel = pWrapper.getClass().getMethod("getParcel",(Class[]) null);
            return getParcel.invoke(pWrapper);
        } catch (Exception e) {
            return null;
        }
    }

}
