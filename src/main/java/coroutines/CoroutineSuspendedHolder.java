/*
 * Returns Kotlin's COROUTINE_SUSPENDED singleton, which a suspending call returns to signal that
 * it has suspended.
 */
package coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

class CoroutineSuspendedHolder extends CoroutineIntrinsicsBase{
    public static Object getSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
