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

    private fun awaitCallbacks(count: Int): Set<ConnectivityManager.NetworkCallback> {
        val callbacks = shadowOf(manager).networkCallbacks
        repeat(500) { if (callbacks.size != count) Thread.sleep(10) }
        assertEquals(count, callbacks.size)
        return callbacks
    }

    @Test
    fun firesOnlyWhenOfflineTurnsOnline() {
        val network = manager.activeNetwork!!
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(network, online)
        val received = LinkedBlockingQueue<InternetIsBack>()
        // Registered twice on one listener: each registration keeps its own last state.
        val listener = LBNetworkEventListener(context)
        val jobs = List(2) { listener.register { received += it } }
        val callbacks = awaitCallbacks(2)
        // Each step reaches both registrations, one after the other.
        fun each(step: (ConnectivityManager.NetworkCallback) -> Unit) = callbacks.forEach { step(it); Thread.sleep(100) }

        each { it.onCapabilitiesChanged(network, online) } // online at start: nothing
        each { it.onLost(network) }
        each { it.onCapabilitiesChanged(network, online) } // fires
        each { it.onLost(network) } // online to offline: nothing
        each { it.onCapabilitiesChanged(network, online) } // fires

        val events = List(5) { received.poll(if (it < 4) 5000L else 300L, MILLISECONDS) }
        assertEquals(List(4) { InternetIsBack } + null, events)
        jobs.forEach { it.cancel() }
        awaitCallbacks(0)
    }
}
