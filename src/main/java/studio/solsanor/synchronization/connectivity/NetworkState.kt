package studio.solsanor.synchronization.connectivity

import android.net.NetworkCapabilities

// connectionType is null with no network, or a transport not listed.
public data class NetworkState(
    val isConnected: Boolean,
    val connectionType: ConnectionType?,
)

public enum class ConnectionType(internal val transport: Int) {
    WIFI(NetworkCapabilities.TRANSPORT_WIFI),
    CELLULAR(NetworkCapabilities.TRANSPORT_CELLULAR),
    ETHERNET(NetworkCapabilities.TRANSPORT_ETHERNET),
}
