/*
 * Reports the return of connectivity after a period offline. register takes a snapshot of the
 * current network state, then collects state updates on an IO scope. It calls onEvent only when a
 * connected state follows a disconnected one. Each register call keeps its own last-known state,
 * and cancelling the returned Job stops the observation.
 */
package studio.solsanor.synchronization

import android.content.Context
import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import studio.solsanor.logger.LBLogger
import studio.solsanor.synchronization.connectivity.LBConnectivityManager
import studio.solsanor.synchronization.connectivity.NetworkState
import studio.solsanor.synchronization.syncmanager.LBSyncRefreshEventData.InternetIsBack

public class LBNetworkEventListener(private val context: Context) : LBSyncEventListener<InternetIsBack> {
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun register(
        onEvent: suspend (
            InternetIsBack,
        ) -> Unit,
    ): Job {
        // Application context, so the long-running collector holds no shorter-lived context.
        val safeContext = context.applicationContext
        // The snapshot is taken before launch. If the device starts offline, the first connected
        // update fires the event; if it starts online, that update does not.
        var lastNetworkState: NetworkState = LBConnectivityManager.getNetworkState(safeContext)
        return scope.launch {
            LBConnectivityManager.observeNetworkStates(safeContext).collect { networkState ->
                when (networkState.isConnected) {
                    true -> {
                        networkLogger.v("Internet is available with transport ${networkState.connectionType}")

                        // check if previously was offline
                        if (!lastNetworkState.isConnected) {
                            onEvent(InternetIsBack)
                        }
                    }
                    false -> {
                        networkLogger.v("Internet is disabled")
                    }
                }
                // This is updated after every update, disconnected ones included. Starting online,
                // the sequence offline then online fires exactly once.
                lastNetworkState = networkState
            }
        }
    }
}

internal val networkLogger: Logger = LBLogger.get("LBSM Network")
