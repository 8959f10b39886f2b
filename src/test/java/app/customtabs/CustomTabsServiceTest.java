/*
 * Tests the ICustomTabsService binder proxy against BrowserBinder, a fake browser-side Binder that
 * records each transaction and answers with a fixed int. The first test checks which object
 * asInterface returns for a remote binder, a local binder and null. It also checks that each call
 * writes its code and arguments in the order the fake reads them. The second test makes the fake
 * refuse every transaction, so the proxy turns to the default implementation held in Stub.Proxy's
 * static "instance" field. That field is set by reflection and cleared in a finally block.
 */
package app.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.support.customtabs.ICustomTabsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsServiceTest {

    /**
     * Interface token the proxy must write first; onTransact checks it with enforceInterface, so a
     * call carrying another token fails there instead of being recorded.
     */
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** The browser's service: checks the token, keeps code and arguments, answers (null: unhandled). */
    private static final class BrowserBinder extends Binder {
        /**
         * Flat log of transactions: the code, then its first argument, then for code 10 with
         * extras the Bundle's "k" value.
         */
        final List<Object> received = new ArrayList<>();
        /**
         * Written back as the result; 1 reads as true in the proxy. Null makes onTransact return
         * false, which marks the call as unhandled.
         */
        Integer answer = 1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (answer == null) {
                return false;
            }
            data.enforceInterface(DESCRIPTOR);
            received.add(code);
            // Code 2 (warmup) carries a long; the other codes carry a callback binder, which is
            // recorded as null when no callback was passed.
            received.add(code == 2 ? (Object) data.readLong() : data.readStrongBinder());
            // For code 10 an int flag precedes the optional Bundle: 1 means a Bundle follows, so
            // null extras add no third entry.
            if (code == 10 && data.readInt() == 1) {
                received.add(Bundle.CREATOR.createFromParcel(data).getString("k"));
            }
            // The proxy reads the exception header before the result, so it is written first.
            reply.writeNoException();
            reply.writeInt(answer);
            return true;
        }
    }

    @Test
    public void proxyWritesTokenAndArgumentsAndReadsTheReply() throws Exception {
        final BrowserBinder browser = new BrowserBinder();
        // A plain Binder with no attached interface has nothing local to return, so asInterface
        // wraps it in a proxy whose asBinder is the original binder.
        final ICustomTabsService service = ICustomTabsService.Stub.asInterface(browser);
        assertSame(browser, service.asBinder());
        final Binder local = new Binder();
        // Attaching the interface under DESCRIPTOR lets queryLocalInterface find it, so
        // asInterface hands back the same object without wrapping.
        local.attachInterface(service, DESCRIPTOR);
        assertSame(service, ICustomTabsService.Stub.asInterface(local));
        assertNull(ICustomTabsService.Stub.asInterface(null));

        final Binder callbackBinder = new Binder();
        final ICustomTabsCallback callback = ICustomTabsCallback.Stub.asInterface(callbackBinder);
        final Bundle extras = new Bundle();
        extras.putString("k", "v");
        assertTrue(service.warmup(7L) && service.newSession(callback) && service.newSession(null));
        assertTrue(service.newSessionWithExtras(callback, extras) && service.newSessionWithExtras(null, null));
        // Traced: warmup(7) gives 2, 7L; each newSession gives 3 and the callback binder or null;
        // newSessionWithExtras(callback, extras) gives 10, callbackBinder, "v"; with nulls it
        // gives 10, null.
        assertEquals(Arrays.asList(2, 7L, 3, callbackBinder, 3, null, 10, callbackBinder, "v", 10, null), browser.received);
    }

    @Test
    public void unhandledTransactionsGoToTheDefaultImplementation() throws Exception {
        final BrowserBinder browser = new BrowserBinder();
        browser.answer = null;
        final ICustomTabsService unhandled = ICustomTabsService.Stub.asInterface(browser);
        // with no default implementation the empty reply reads as false
        assertFalse(unhandled.warmup(1) || unhandled.newSessionWithExtras(null, null));
        final BrowserBinder fallback = new BrowserBinder();
        // Stub.Proxy is a nested class, loaded by its binary name to reach its private static
        // field.
        final Class<?> proxyClass = Class.forName("app.customtabs.ICustomTabsService$Stub$Proxy");
        ReflectionHelpers.setStaticField(proxyClass, "instance", ICustomTabsService.Stub.asInterface(fallback));
        try {
            // The browser still refuses every call, so each result comes from the fallback proxy,
            // which answers 1.
            assertTrue(unhandled.warmup(5) && unhandled.newSession(null) && unhandled.newSessionWithExtras(null, null));
            assertEquals(Arrays.asList(2, 5L, 3, null, 10, null), fallback.received);
        } finally {
            // The field is static, so leaving it set would send every later refused call in this
            // JVM to the fallback.
            ReflectionHelpers.setStaticField(proxyClass, "instance", null);
        }
    }
}
