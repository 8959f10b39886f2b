/*
 * Public entry point for font loading, plus the value types that describe a provider's answer.
 * fetchFont wraps the callback and handler in a ResultListener and hands the request to
 * FontLoader, either blocking or not. FontFamilyResult carries a family-level status and the
 * FontInfo array, whose per-font result codes FontLoader inspects before building a typeface.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import androidx.core.util.Preconditions;

public class FontProvider {
    /**
     * Returns the typeface when it is already cached or when a blocking load succeeds; otherwise
     * returns null, and the outcome reaches the callback through the listener. The timeout applies
     * only when isBlockingFetch is true. The non-blocking path passes a null executor, so
     * FontLoader's shared executor runs the fetch.
     */
    public static Typeface fetchFont(
        Context context,
        FontRequest request, int style, boolean isBlockingFetch,
        int timeout, Handler handler, ResultCallback callback) {
        ResultListener listener = new ResultListener(callback, handler);
        if (isBlockingFetch) {
            return FontLoader.loadTypefaceSync(context, request, listener, style,
                timeout);
        } else {
            return FontLoader.loadTypefaceAsync(context, request, style, null,
                listener);
        }
    }
    public static class ResultCallback {
        /**
         * Called when font fetch operation fails.
         */
        public void onError(int error) {
            throw null;
        }

        /**
         * Called when font fetch operation succeeds.
         *
         * @param typeface Loaded {@link Typeface}
         */
        public void onSuccess(Typeface typeface) {
            throw null;
        }
    }

    /**
     * Immutable description of one font file from a provider. A resultCode of 0 marks it usable;
     * FontLoader turns a negative code into -3 and passes a positive code through as the load
     * status.
     */
    public static class FontInfo {
        private final Uri uri;
        private final int weight;
        private final int ttcIndex;
        private final boolean italic;
        private final int resultCode;

        /**
         * Constructor of FontInfo
         * @param uri               a URI associated with this font file.
         * @param ttcIndex          the index of the font within the file.
         * @param weight            weight of this font file.
         * @param italic            italic (or oblique) of this font file.
         * @param resultCode        an optional result code.
         */
        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight,
                        boolean italic, int resultCode) {
            // Rejects a null uri with a NullPointerException before any field is assigned.
            Preconditions.checkNotNull(uri);
            this.uri = uri;
            this.weight = weight;
            this.ttcIndex = ttcIndex;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        /**
         * Package-level factory that forwards to the constructor; ttcIndex comes before weight in
         * both argument lists, so callers must not swap them.
         */
        static FontInfo create(Uri uri, int ttcIndex,
                               int weight, boolean italic,
                               int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getWeight() {
            return weight;
        }

        public Uri getUri() {
            return uri;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    /**
     * Family-level answer. statusCode 0 means the fonts array should be inspected; FontLoader maps
     * status 1 to -2 and any other nonzero status to -3.
     */
    public static class FontFamilyResult {
        private final FontInfo[] fontInfos;
        private final int statusCode;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            // The array is stored and later returned as given, not copied, so anyone who changes
            // it changes this result.
            this.fontInfos = fonts;
        }

        static FontFamilyResult create(int statusCode,
                                       FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontInfo[] getFontInfos() {
            return fontInfos;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
