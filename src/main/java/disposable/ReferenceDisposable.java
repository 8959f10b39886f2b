/*
 * Disposable that holds one non-null value and passes it to onDispose. dispose swaps the value for
 * null atomically, so concurrent calls run onDispose at most once, and isDisposed reports that
 * null state.
 */
package disposable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {
    ReferenceDisposable(T value) {
        super(value);
        ObjectHelper.requireNonNull(value, "value is null");
    }
    protected abstract void onDispose(T value);

    @Override
    public final void dispose() {
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                onDispose(value);
            }

        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
