/*
 * Checks that LBAppForegroundEventListener reports each process start as true and each stop as
 * false, and reports nothing after its job is cancelled. The test moves the process lifecycle
 * registry by hand and idles the main looper after each event, so delivery finishes before the
 * next step.
 */
package studio.solsanor.synchronization

import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LBAppForegroundEventListenerTest {
    @Test
    fun deliversForegroundChangesUntilCancelled() {
        val received = mutableListOf<Boolean>()
        val job = LBAppForegroundEventListener.register { received += it.isForeground }
        // The host's part: on a device, Android moves the process lifecycle.
        val move = { event: Event ->
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
            ShadowLooper.idleMainLooper()
        }
        listOf(Event.ON_CREATE, Event.ON_START, Event.ON_STOP, Event.ON_START).forEach(move)
        job.cancel()
        move(Event.ON_STOP)
        // ON_CREATE adds nothing; the two starts and one stop give three values, and the stop
        // after cancelling gives none.
        assertEquals(listOf(true, false, true), received)
    }
}
