/*
 * Tests CompositeDisposable with ReferenceDisposable items that count their onDispose calls in the
 * disposals field. It covers which of add, delete and remove dispose an item, and that a second
 * dispose adds no further count. It also covers how failures thrown while disposing come out: a
 * single failure is rethrown as itself, and several are gathered into a CompositeException.
 */
package disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.exceptions.CompositeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompositeDisposableTest {

    /**
     * JUnit makes a new test instance per method, so each test starts counting from zero.
     */
    private int disposals;

    /** Counts its disposals; throws the value it holds when that is an exception. */
    private final class Item extends ReferenceDisposable<Object> {
        Item(Object value) {
            super(value);
        }

        @Override
        protected void onDispose(Object value) {
            disposals++;
            if (value instanceof RuntimeException) {
                throw (RuntimeException) value;
            }
        }
    }

    @Test
    public void compositeKeepsRemovesAndDisposesOnce() {
        final CompositeDisposable composite = new CompositeDisposable();
        final Item kept = new Item("kept");
        final Item deleted = new Item("deleted");
        final Item removed = new Item("removed");
        assertTrue(composite.add(kept) && composite.add(deleted) && composite.add(removed));
        // Both delete and remove answer true only for an item that is present. Of the two, only
        // remove disposes what it takes out.
        assertTrue(composite.delete(deleted) && composite.remove(removed) && removed.isDisposed());
        assertFalse(composite.remove(removed) || composite.remove(deleted) || deleted.isDisposed());
        composite.dispose();
        composite.dispose();
        kept.dispose();
        assertTrue(composite.isDisposed() && kept.isDisposed());
        // once disposed, an added item is disposed at once
        final Item late = new Item("late");
        assertFalse(composite.add(late) || composite.delete(late));
        assertTrue(late.isDisposed());
        // The three counted are removed, kept and late. Kept's own extra dispose() adds nothing,
        // and deleted is never disposed.
        assertEquals(3, disposals);
    }

    @Test
    public void failuresAreRethrownAfterEveryItemIsDisposed() {
        final IllegalStateException first = new IllegalStateException("first");
        final CompositeDisposable one = new CompositeDisposable();
        one.add(new Item(first));
        one.add(new Item("plain"));
        try {
            one.dispose();
            fail();
        } catch (IllegalStateException e) {
            assertSame(first, e);
            // The count of 2 shows that the plain item was disposed as well before the failure was
            // rethrown.
            assertEquals(2, disposals);
        }
        final CompositeDisposable two = new CompositeDisposable();
        two.add(new Item(first));
        two.add(new Item(new IllegalArgumentException("second")));
        try {
            two.dispose();
            fail();
        } catch (CompositeException e) {
            assertEquals(2, e.size());
        }
    }
}
