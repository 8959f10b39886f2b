/*
 * Container that tracks disposables and releases them together. add, delete and dispose share the
 * resources set and the volatile disposed flag. Each checks the flag once without locking and
 * again inside the lock, so after dispose has run, add refuses the newcomer and disposes it.
 * dispose detaches the set under the lock and disposes its members afterwards.
 */
package disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first successful add and set to null on disposal, so null means empty
     * or disposed.
     */
    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed. The item is disposed so it isn't
        // leaked, and false tells the caller that it was not kept.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        // Disposes d only when delete accepted it, so an item never added is left alone.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    /**
     * Removes d without disposing it, and returns false when the container is disposed or d is not
     * present.
     */
    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(d)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disposes every element even if some throw; one failure is rethrown through
     * ExceptionHelper.wrapOrThrow, several are bundled into CompositeException.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        // The instanceof test also passes over null entries in the key array.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown at once, leaving the later elements undisposed.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }

        // Runs outside the lock so dispose callbacks don't hold this monitor against other
        // threads. Repeated calls return early at the flag check.
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
