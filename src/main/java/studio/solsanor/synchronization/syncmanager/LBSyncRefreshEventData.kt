package studio.solsanor.synchronization.syncmanager

/**
 * Events after which the app may refresh its synchronized data.
 */
public sealed interface LBSyncRefreshEventData {
    public data class AppForeground(val isForeground: Boolean) : LBSyncRefreshEventData

    public data object InternetIsBack : LBSyncRefreshEventData
}
