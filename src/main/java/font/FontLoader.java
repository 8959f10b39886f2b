/*
 * Turns a FontRequest plus a style into a Typeface by fetching from a font provider. A shared LRU
 * cache, keyed by request id and style, is checked first on every path. The asynchronous path
 * merges concurrent requests for one key: the first caller registers a waiter list under lock and
 * starts one fetch, later callers only append to that list, and the completion handler detaches
 * the list and notifies every waiter. The blocking path either fetches on the caller's thread or
 * waits on the shared executor up to a timeout. All paths funnel into fetchTypeface, which maps
 * provider and per-font status codes into a LoadResult.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Consumer;

import graphics.TypefaceBuilder;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Loads fonts, either blocking or asynchronously, and caches the resulting typefaces. Use
 * {@link FontProvider#fetchFont} to create a request.
 */
class FontLoader {
    /**
     * Default executor for asynchronous loads when the caller passes none, and the only executor
     * used by timed blocking loads.
     */
    private static final ExecutorService fetchExecutor = ExecutorHelper.createExecutor("fonts-androidx", 10, 
        10000);
    /**
     * Holds at most 16 typefaces, because LruCache counts each entry as size 1 unless sizeOf is
     * overridden; least recently used entries are evicted first. Only fetchTypeface writes to it,
     * and only on success.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    /**
     * Guards pendingRequests so that checking for, creating and removing a key's waiter list
     * happen as one step.
     */
    static final Object lock = new Object();
    // Accessed only while holding lock.
    static final SimpleArrayMap<String, ArrayList<Consumer<LoadResult>>>
        pendingRequests = new SimpleArrayMap<>();
    /**
     * Combines request id and style, e.g. id "abc" with style 2 gives "abc-2", so one request in
     * two styles is cached and merged separately.
     */
    private static String createCacheKey(FontRequest request, int style) {
        StringBuilder contentBuilder = new StringBuilder(request.getId());
        contentBuilder.append("-");
        contentBuilder.append(style);
        return contentBuilder.toString();
    }

    /**
     * Reduces a family result to one code, where 0 means usable. Family status 1 becomes -2 and
     * any other nonzero status becomes -3. With status 0, a null or empty font list gives 1;
     * otherwise the first font with a nonzero code decides: negative becomes -3 and positive
     * passes through, e.g. codes {0, 2, -1} give 2.
     */
    private static int resolveStatusCode(FontProvider.FontFamilyResult result) {
        if (result.getStatusCode() != 0) {
            return ((result.getStatusCode() != 1)
                ? -3
                : -2);
        }

        // The overall status is OK, so look at the result code of each font.
        final FontProvider.FontInfo[] fonts = result.getFontInfos();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }
        for (FontProvider.FontInfo font : fonts) {
            final int resultCode = font.getResultCode();
            if (resultCode != 0) {
                return (resultCode < 0
                    ? -3
                    : resultCode);
            }
        }
        // Every font reported 0.
        return 0;
    }

    /**
     * Outcome of one load: a typeface with status 0, or a nonzero status with a null typeface; the
     * two constructors enforce this pairing.
     */
    static final class LoadResult {
        final int statusCode;
        final Typeface typeface;

        LoadResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        LoadResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        boolean isSuccess() {
            return statusCode == 0;
        }
    }

    /**
     * Checks the cache again because it also runs on executor threads after callers made their own
     * check, and another load may have filled the key meanwhile. A missing provider package yields
     * -1. A nonzero resolved code, or a typeface build that returns null (-3), exits without
     * caching, so only successes are cached and a failed key is fetched again next time.
     */
    static LoadResult fetchTypeface(final String key, Context context, final FontRequest request,
                                    int style) {
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            return new LoadResult(typeface);
        }

        final FontProvider.FontFamilyResult result;
        try {
            result = FontFetcher.fetchFonts(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new LoadResult(-1);
        }

        int resultCode = resolveStatusCode(result);
        if (resultCode != 0) {
            return new LoadResult(resultCode);
        }

        final Typeface fontTypeface = TypefaceBuilder.createFromFonts(context, null, result.getFontInfos(), style);
        if (fontTypeface == null) {
            return new LoadResult(-3);
        }
        typefaceCache.put(key, fontTypeface);
        return new LoadResult(fontTypeface);
    }

    /**
     * On a cache hit, calls the listener synchronously on the calling thread and returns the
     * typeface. Otherwise it always returns null, and the listener is called later from the
     * executor's completion path. A null executor selects fetchExecutor.
     */
    static Typeface loadTypefaceAsync(final Context context,
                                      final FontRequest request, final int style,
                                      final Executor executor,
                                      final ResultListener listener) {
        final String key = createCacheKey(request, style);

        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            listener.onResult(new LoadResult(typeface));
            return typeface;
        }

        Consumer<LoadResult> finishCallback = new Consumer<LoadResult>() {
            @Override
            public void accept(LoadResult result) {
                listener.onResult(result);
            }
        };
        synchronized (lock) {
            // If the work is already pending, skip without calling callback.
            ArrayList<Consumer<LoadResult>> pending
                = pendingRequests.get(key);
            if (pending != null) {
                pending.add(finishCallback);
                return null;
            }
            // First caller for this key: creates the list holding its own callback, then starts
            // the single fetch outside the lock.
            ArrayList<Consumer<LoadResult>> newPendingRequests = new ArrayList<>();
            newPendingRequests.add(finishCallback);
            pendingRequests.put(key, newPendingRequests);
        }

        final Callable<LoadResult> fetcher = new Callable<LoadResult>() {
            @Override
            public LoadResult call() {
                return fetchTypeface(key, context, request, style);
            }
        };
        final Executor finalExecutor = executor == null ? fetchExecutor : executor;
        ExecutorHelper.executeAsync(finalExecutor, fetcher, new Consumer<LoadResult>() {
            @Override
            public void accept(final LoadResult result) {
                final ArrayList<Consumer<LoadResult>> pendingReplies;
                // Detaches the whole waiter list under lock, so a request arriving after this
                // point starts a new fetch instead of joining a list that is already being
                // drained.
                synchronized (lock) {
                    pendingReplies = pendingRequests.get(key);
                    if (pendingReplies == null) {
                        return;
                    }
                    pendingRequests.remove(key);
                }
                // Waiters are notified outside the lock, in arrival order, and each receives the
                // same LoadResult instance.
                for (int i = 0; i < pendingReplies.size(); ++i) {
                    pendingReplies.get(i).accept(result);
                }
            }
        });
        return null;
    }

    /**
     * Blocks the caller until a result exists. On a cache hit, the listener is called and the
     * typeface returned at once.
     */
    static Typeface loadTypefaceSync(final Context context,
                                     final FontRequest request,
                                     final ResultListener listener,
                                     final int style, final int timeoutInMillis) {
        final String key = createCacheKey(request, style);

        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            listener.onResult(new LoadResult(typeface));
            return typeface;
        }

        // A timeout of -1 fetches on the calling thread with no time limit.
        if (timeoutInMillis == -1) {
            LoadResult result = fetchTypeface(key, context, request, style);
            listener.onResult(result);
            return result.typeface;
        }

        final Callable<LoadResult> fetcher = new Callable<LoadResult>() {
            @Override
            public LoadResult call() {
                return fetchTypeface(key, context, request, style);
            }
        };
        // Otherwise the fetch runs on fetchExecutor while this thread waits up to timeoutInMillis.
        // An interrupt during the wait reports status -3 to the listener and returns null.
        try {
            LoadResult result = ExecutorHelper.submitAndWait(fetchExecutor,
                fetcher, timeoutInMillis);
            listener.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            listener.onResult(new LoadResult(-3));
            return null;
        }
    }
}
