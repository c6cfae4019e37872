/*
 * Checks that LBNetworkEventListener emits InternetIsBack only when the state goes from offline to
 * online, and that cancelling its job removes its connectivity callback. The test takes the
 * registered callback from the Robolectric shadow and calls it directly with online capabilities
 * or a loss. It reads events from a blocking queue, since delivery may happen on another thread.
 */
package studio.solsanor.synchronization

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import studio.solsanor.synchronization.syncmanager.LBSyncRefreshEventData.InternetIsBack

@RunWith(RobolectricTestRunner::class)
class LBNetworkEventListenerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), for the callback count to reach
     * count, because register and cancel may not add or remove the callback at once; the assert
     * fails if it never does.
     */
    private fun awaitCallbacks(count: Int): Set<ConnectivityManager.NetworkCallback> {
        val callbacks = shadowOf(manager).networkCallbacks
        repeat(500) { if (callbacks.size != count) Thread.sleep(10) }
        assertEquals(count, callbacks.size)
        return callbacks
    }

    @Test
    fun firesOnlyWhenOfflineTurnsOnline() {
        val network = manager.activeNetwork!!
        // Capabilities with the internet capability, set on the active network so that the
        // listener sees the device online from the start.
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(network, online)
        val received = LinkedBlockingQueue<InternetIsBack>()
        val job = LBNetworkEventListener(context).register { received += it }
        val callback = awaitCallbacks(1).single()

        callback.onCapabilitiesChanged(network, online) // online at start: nothing
        callback.onLost(network)
        callback.onCapabilitiesChanged(network, online) // fires
        callback.onLost(network) // online to offline: nothing
        callback.onCapabilitiesChanged(network, online) // fires

        // In order: a wrong event would take a right one's place.
        val events = List(3) { received.poll(if (it < 2) 5000L else 300L, MILLISECONDS) }
        // The first two polls wait up to 5 s each for the expected events; the third waits 300 ms
        // and must time out with null, showing that no extra event came.
        assertEquals(listOf(InternetIsBack, InternetIsBack, null), events)
        job.cancel()
        // After cancelling, zero callbacks must remain registered.
        awaitCallbacks(0)
    }
}
