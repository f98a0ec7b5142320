/*
 * Checks IRemoterService_Proxy by itself, wrapped directly around PaymentService binders without
 * MPSManager. Proxy identity rests on the stub ID, which PaymentService answers for code 15 with
 * System.identityHashCode of the service object. So two proxies over one binder compare equal,
 * while a second service gives a different ID. For death notices, a Binder subclass forwards every
 * transaction to a real service binder but captures the DeathRecipient the proxy links. The test
 * can then fire binderDied by hand, since a local binder never dies.
 */
package muxi.payservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import muxi.payservices.PaymentService;

/** The proxy's own life: identity by stub ID, death notices and destruction. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    /**
     * Each call sets up a new PaymentService, so each binder reports its own stub ID.
     */
    private static IBinder serviceBinder() {
        return Robolectric.setupService(PaymentService.class).onBind(null);
    }

    @Test
    public void proxiesAreEqualByStubId() {
        IBinder binder = serviceBinder();
        IRemoterService_Proxy proxy = new IRemoterService_Proxy(binder);
        assertEquals(proxy, new IRemoterService_Proxy(binder));
        assertEquals(proxy.hashCode(), new IRemoterService_Proxy(binder).hashCode());
        assertNotEquals(proxy, new IRemoterService_Proxy(serviceBinder()));
    }

    @Test
    public void listenerHearsOfDeathUntilUnregistered() {
        final IBinder binder = serviceBinder();
        final IBinder.DeathRecipient[] linked = new IBinder.DeathRecipient[1];
        // linkToDeath is overridden so the recipient can be captured. onTransact forwards so the
        // proxy's own calls still reach a real service.
        Binder dying = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }

            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                linked[0] = recipient;
            }
        };
        IRemoterService_Proxy proxy = new IRemoterService_Proxy(dying);
        final int[] deaths = new int[1];
        proxy.registerProxyListener(() -> deaths[0]++);
        // This simulates the remote process dying.
        linked[0].binderDied();
        assertEquals(1, deaths[0]);

        // The test expects unregistering with a null argument to stop further notices. The second
        // death must leave the count at 1.
        proxy.unRegisterProxyListener(null);
        linked[0].binderDied();
        assertEquals(1, deaths[0]);
    }

    @Test
    public void destroyedProxyRefusesCalls() {
        IRemoterService_Proxy proxy = new IRemoterService_Proxy(serviceBinder());
        assertTrue(proxy.isRemoteAlive());
        proxy.destroyProxy();
        assertFalse(proxy.isRemoteAlive());
        try {
            // After destroyProxy any remote call is expected to throw a RuntimeException with
            // exactly this message, not a RemoteException.
            proxy.isInitialized();
            fail("a destroyed proxy answered");
        } catch (RuntimeException expected) {
            assertEquals("Trying to use a destroyed Proxy", expected.getMessage());
        }
    }
}
