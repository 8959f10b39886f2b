package coroutines;

/**
 * Public entry point that forwards to the package-private base classes.
 */
public final class CoroutineIntrinsicsKt extends CoroutineSuspendedHolder {
    public static <T> ha.a_2<T> intercepted(ha.a_2<? super T> continuation) {
        return CoroutineIntrinsicsBase.intercepted(continuation);
    }

    /**
     * Returns the COROUTINE_SUSPENDED marker from CoroutineSingletons.
     */
    public static Object getSuspended() {
        return CoroutineSuspendedHolder.getSuspended();
    }
}
