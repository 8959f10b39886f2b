package font;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Hands a load result to the callback on the handler's thread: onSuccess with the typeface, or
 * onError with the status code.
 */
class ResultListener {
    private final FontProvider.ResultCallback callback;
    private final Handler handler;

    ResultListener(FontProvider.ResultCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    void onResult(FontLoader.LoadResult result) {
        if (result.isSuccess()) {
            final Typeface typeface = result.typeface;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(typeface);
                }
            });
        } else {
            final int statusCode = result.statusCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(statusCode);
                }
            });
        }
    }
}
