/*
 * Gives Java code static access to continuation interception and to Kotlin's COROUTINE_SUSPENDED
 * marker, both delegated up the class hierarchy.
 */
package coroutines;

import kotlin.coroutines.Continuation;

public final class CoroutineIntrinsicsKt extends CoroutineSuspendedHolder {
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return CoroutineIntrinsicsBase.intercepted(continuation);
    }

    public static Object getSuspended() {
        return CoroutineSuspendedHolder.getSuspended();
    }
}
