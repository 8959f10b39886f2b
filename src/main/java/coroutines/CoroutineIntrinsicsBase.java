package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Package-private base that hands continuations to Kotlin's own intrinsics.
 */
class CoroutineIntrinsicsBase {
    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
