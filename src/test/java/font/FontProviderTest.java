/*
 * Drives FontProvider.fetchFont against a stub font content provider registered under the
 * stubs.fonts authority. It checks what reaches the callback on a dedicated HandlerThread and what
 * FontLoader keeps in typefaceCache and pendingRequests. Successful loads are cached per font and
 * style. An asynchronous request for a key that is already loading queues behind the pending load.
 * Failures report an error code and leave the cache untouched.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.fonts.FontContentProvider;

@RunWith(RobolectricTestRunner.class)
public class FontProviderTest {

    private static final String AUTHORITY = "stubs.fonts";
    /**
     * Authority and package are both stubs.fonts, the values setUp gives the registered provider,
     * so this request matches it.
     */
    private static final FontRequest SANS = new FontRequest(AUTHORITY, AUTHORITY, "DejaVu Sans");

    private final Context context = RuntimeEnvironment.getApplication();
    private final HandlerThread thread = new HandlerThread("font-callbacks");

    /** Keeps what reached it; it must come on the handler's thread. */
    private final class Callback extends FontProvider.ResultCallback {
        private volatile Object result;
        private volatile Looper looper;

        @Override
        public void onSuccess(Typeface typeface) {
            looper = Looper.myLooper();
            result = typeface;
        }

        @Override
        public void onError(int error) {
            looper = Looper.myLooper();
            result = error;
        }

        /**
         * Polls up to 100 times, 50 ms apart (about five seconds), and idles the main looper
         * between polls so that anything posted there runs. It then asserts that the callback ran
         * on the handler thread's looper.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 100 && result == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertSame(thread.getLooper(), looper);
            return result;
        }
    }

    @Before
    public void setUp() {
        // The cache is static, so an entry left by an earlier test would answer a fetch without
        // reaching the provider.
        FontLoader.typefaceCache.evictAll();
        final ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = AUTHORITY;
        info.name = FontContentProvider.class.getName();
        Robolectric.buildContentProvider(FontContentProvider.class).create(info);
        // Creating the provider is not enough to make it findable. Adding it to the package
        // manager lets a lookup by authority resolve it.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        thread.start();
    }

    @After
    public void tearDown() {
        thread.quitSafely();
    }

    /** Fetches; a typeface reaching the callback is also returned, a failure gives null. */
    private Object fetch(FontRequest request, int style, boolean blocking, int timeout) throws InterruptedException {
        final Callback callback = new Callback();
        final Typeface returned = FontProvider.fetchFont(context, request, style, blocking, timeout,
                new Handler(thread.getLooper()), callback);
        final Object result = callback.await();
        // This only fits fetches that answer at once, either blocking or cached. A first
        // asynchronous fetch returns null even though its callback gets a typeface, as the italic
        // case below shows.
        assertSame(result instanceof Typeface ? result : null, returned);
        return result;
    }

    @Test
    public void fetchesLoadFromTheProviderOnceAndFillTheCache() throws Exception {
        final Object bold = fetch(SANS, Typeface.BOLD, true, -1);
        final Object regular = fetch(SANS, Typeface.NORMAL, true, 5000);
        assertTrue(bold instanceof Typeface && regular instanceof Typeface && bold != regular);
        // This fetch is not blocking, yet the cached bold typeface comes back at once as the same
        // instance.
        assertSame(bold, fetch(SANS, Typeface.BOLD, false, -1));
        // asynchronous fetches of one font join the pending load
        final Callback first = new Callback();
        final Callback second = new Callback();
        final Handler handler = new Handler(thread.getLooper());
        assertNull(FontProvider.fetchFont(context, SANS, Typeface.ITALIC, false, -1, handler, first));
        assertNull(FontProvider.fetchFont(context, SANS, Typeface.ITALIC, false, -1, handler, second));
        // Pending loads and cached typefaces share a key made of the request id, a dash and the
        // style number.
        final String key = SANS.getId() + "-" + Typeface.ITALIC;
        assertEquals(2, FontLoader.pendingRequests.get(key).size());
        final Object italic = first.await();
        assertTrue(italic instanceof Typeface && italic != regular && italic == second.await());
        assertSame(italic, FontLoader.typefaceCache.get(key));
        // When the load ends, its waiting callbacks are served and the key is dropped from the
        // pending map.
        assertTrue(FontLoader.pendingRequests.isEmpty());
    }

    @Test
    public void failuresReachTheCallbackAndAreNotCached() throws Exception {
        // no provider with that authority, or one of another package
        assertEquals(-1, fetch(new FontRequest("missing.fonts", AUTHORITY, "DejaVu Sans"), 0, true, -1));
        assertEquals(-1, fetch(new FontRequest(AUTHORITY, "other.package", "DejaVu Sans"), 0, false, -1));
        // the provider answers that it has no such font
        assertEquals(1, fetch(new FontRequest(AUTHORITY, AUTHORITY, "No Such Font"), 0, true, 5000));
        // Neither failure left an entry, so a later fetch asks the provider again.
        assertEquals(0, FontLoader.typefaceCache.size());
    }
}
