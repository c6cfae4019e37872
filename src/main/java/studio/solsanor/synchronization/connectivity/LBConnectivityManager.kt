/*
 * Reads the default network as a NetworkState, either once on demand or as a callback-driven flow.
 * Both paths go through networkState, which turns capabilities into an internet flag and the first
 * matching transport in ConnectionType order. The flow registers its callback when collection
 * starts and unregisters it when collection ends.
 */
package studio.solsanor.synchronization.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

public object LBConnectivityManager {
    public fun getNetworkState(context: Context): NetworkState {
        val manager = context.connectivityManager()
        return networkState(manager.getNetworkCapabilities(manager.activeNetwork))
    }

    // Emits the state each time the default network changes, until the collection stops.
    public fun observeNetworkStates(context: Context): Flow<NetworkState> =
        callbackFlow {
            val manager = context.connectivityManager()
            val callback =
                object : ConnectivityManager.NetworkCallback() {
                    override fun onCapabilitiesChanged(
                        network: Network,
                        networkCapabilities: NetworkCapabilities,
                    ) {
                        // trySend never blocks the system callback; it drops the state if the
                        // channel buffer is full or the flow is closed.
                        trySend(networkState(networkCapabilities))
                    }

                    override fun onLost(network: Network) {
                        // Losing the default network reports not connected with a null type.
                        trySend(networkState(null))
                    }
                }
            manager.registerDefaultNetworkCallback(callback)
            awaitClose {
                manager.unregisterNetworkCallback(callback)
            }
        }

    private fun Context.connectivityManager() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Null capabilities give isConnected false and a null connectionType; a network with both
     * Wi-Fi and cellular transports reports WIFI, since WIFI is listed first.
     */
    private fun networkState(capabilities: NetworkCapabilities?): NetworkState =
        NetworkState(
            isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            connectionType = ConnectionType.entries.firstOrNull { capabilities?.hasTransport(it.transport) == true },
        )
}
