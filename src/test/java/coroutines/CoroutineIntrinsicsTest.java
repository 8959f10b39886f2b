/*
 * Checks that the helpers in CoroutineIntrinsicsKt hand back Kotlin's own objects. The suspended
 * marker is the very instance of Kotlin's COROUTINE_SUSPENDED, and intercepted() gives whatever
 * the coroutine's context interceptor returns. Completion acts as the completion continuation and,
 * being its own context, as the interceptor too, so the test can tell by identity alone that the
 * interceptor was asked.
 */
package coroutines;

import static org.junit.Assert.assertSame;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoroutineIntrinsicsTest {

    /** A coroutine's completion, whose context intercepts continuations by giving back this. */
    private static final class Completion extends AbstractCoroutineContextElement
            implements ContinuationInterceptor, Continuation<Unit> {
        Completion() {
            // Registering under ContinuationInterceptor.Key lets a lookup of the interceptor in
            // this context find this element.
            super(ContinuationInterceptor.Key);
        }

        @Override
        public CoroutineContext getContext() {
            return this;
        }

        @Override
        public void resumeWith(Object result) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            // Returning the completion itself, not a wrapper, is what makes the assertSame below
            // meaningful.
            return (Continuation<T>) this;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }

    @Test
    public void suspendedMarkerAndInterceptionAreKotlins() {
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), CoroutineIntrinsicsKt.getSuspended());
        final Completion completion = new Completion();
        // The coroutine is created unintercepted, so its interceptor is reached only through the
        // intercepted() call under test.
        final Continuation<Unit> coroutine = IntrinsicsKt.createCoroutineUnintercepted(
                (Continuation<? super Unit> continuation) -> Unit.INSTANCE, completion);
        // the coroutine's own interceptor takes it
        assertSame(completion, CoroutineIntrinsicsKt.intercepted(coroutine));
    }
}
