package studio.solsanor.synchronization

import kotlinx.coroutines.Job
import studio.solsanor.synchronization.syncmanager.LBSyncRefreshEventData

/**
 * Cancel the returned [Job] to stop listening.
 */
public interface LBSyncEventListener<T : LBSyncRefreshEventData> {
    public fun register(onEvent: suspend (T) -> Unit): Job
}
