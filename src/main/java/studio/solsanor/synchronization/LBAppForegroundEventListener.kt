/*
 * Turns process-wide lifecycle start and stop into a stream of foreground flags and passes each
 * change to a callback. register launches a coroutine on a lazily created main-thread scope that
 * collects this stream. The stream adds a lifecycle observer when collection starts and removes it
 * when the returned Job is cancelled.
 */
package studio.solsanor.synchronization

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import studio.solsanor.synchronization.syncmanager.LBSyncRefreshEventData.AppForeground

/**
 * Event listener to use on android side. Don't forget to unregister the listener to avoid memory
 * leaks.
 */
public object LBAppForegroundEventListener : LBSyncEventListener<AppForeground> {
    override fun register(
        onEvent: suspend (
            AppForeground,
        ) -> Unit,
    ): Job =
        mainScope.launch {
            // Repeated values are dropped, so onEvent runs only on a real change: true, true,
            // false gives two calls.
            appForegroundFlow()
                .distinctUntilChanged()
                .collect {
                    onEvent(AppForeground(it))
                }
        }

    private fun appForegroundFlow(): Flow<Boolean> =
        callbackFlow {
            // An observer added while the process is already started gets onStart at once, so the
            // first value is the current state.
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            val observer =
                object : DefaultLifecycleObserver {
                    override fun onStart(owner: LifecycleOwner) {
                        trySend(true)
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        trySend(false)
                    }
                }
            lifecycle.addObserver(observer)
            // Keeps the producer alive until the collector is cancelled, then detaches the
            // observer.
            awaitClose {
                lifecycle.removeObserver(observer)
            }
        }

    /**
     * SupervisorJob keeps one failing registration from cancelling the others, and Main.immediate
     * runs the lifecycle calls on the main thread.
     */
    private val mainScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }
}
