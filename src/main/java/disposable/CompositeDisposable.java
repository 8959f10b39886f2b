package disposable;

import java.util.ArrayList;
import java.util.List;

import z9.g_2;
import z9.j_2;

/**
 * Holds disposables until disposed; after that every newly offered one is disposed at once instead
 * of being stored.
 */
public final class CompositeDisposable implements Disposable, m9.a_2 {

    j_2<Disposable> resources;

    /**
     * Volatile so the unlocked fast-path checks see a dispose from another thread; it is written
     * only under the lock.
     */
    volatile boolean disposed;

    @Override
    public boolean a(Disposable disposable) {
        n9.b_2.d(disposable, "d is null");
        // Checked again inside the lock because another thread may dispose between the two reads.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    j_2<Disposable> q = resources;
                    if (q == null) {
                        q = new j_2<Disposable>();
                        resources = q;
                    }
                    q.a(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed, so the caller's disposable is released rather than
        // dropped.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean b(Disposable d) {
        // Disposes d only when c accepted it, so an item never added is left alone.
        if (c(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean c(Disposable d) {
        n9.b_2.d(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            j_2<Disposable> set = resources;
            if (set != null && set.e(d)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disposes every element even if some throw; one failure is rethrown through g_2.d, several
     * are bundled into j9.a_2.
     */
    void disposeAll(j_2<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.b()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    j9.b_2.b(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw g_2.d(errors.get(0));
            }
            throw new j9.a_2(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        j_2<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Flag set and set detached under the lock, so disposeAll runs outside it and only
            // once.
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
