package studio.solsanor.synchronization.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlin.time.Instant
import studio.solsanor.synchronization.room.entity.SyncTimestampEntity

/**
 * The getters return null both when no row exists and when the column is null.
 */
@Dao
interface SyncTimestampDao {
    /**
     * Returns the stored server date for the given [syncKey].
     */
    @Query("SELECT serverDate FROM sync_timestamp WHERE syncKey = :syncKey")
    suspend fun getServerDate(syncKey: String): Instant?

    /**
     * Returns the stored local date for the given [syncKey].
     */
    @Query("SELECT localDate FROM sync_timestamp WHERE syncKey = :syncKey")
    suspend fun getLocalDate(syncKey: String): Instant?

    /**
     * Inserts [entity] only if no row with the same [SyncTimestampEntity.syncKey] already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfAbsent(entity: SyncTimestampEntity)

    /**
     * Updates each of [serverDate] and [localDate] independently, leaving the existing value
     * untouched when the provided argument is null.
     * Affects no rows if [syncKey] has no row yet.
     */
    @Query(
        "UPDATE sync_timestamp " +
            "SET serverDate = COALESCE(:serverDate, serverDate), " +
            "localDate = COALESCE(:localDate, localDate) " +
            "WHERE syncKey = :syncKey",
    )
    suspend fun mergeDates(
        syncKey: String,
        serverDate: Instant?,
        localDate: Instant?,
    )

    /**
     * Persists [serverDate] and/or [localDate] for [syncKey].
     *
     * Each timestamp is applied independently: pass `null` to leave an existing value untouched.
     *
     * @param syncKey key identifying the row.
     * @param serverDate server date to store, or null to leave unchanged.
     * @param localDate local date to store, or null to leave unchanged.
     */
    @Transaction
    suspend fun saveSyncDates(
        syncKey: String,
        serverDate: Instant?,
        localDate: Instant?,
    ) {
        // A blank row is inserted first so the UPDATE below always has a row to hit. When the key
        // already exists, IGNORE keeps its stored dates, staleDate included.
        insertIfAbsent(SyncTimestampEntity(syncKey = syncKey, serverDate = null, localDate = null, staleDate = null))
        // Runs in the same transaction as the insert, so no delete can come in between. A null
        // argument on a fresh row leaves that column null.
        mergeDates(syncKey = syncKey, serverDate = serverDate, localDate = localDate)
    }

    /**
     * Deletes the row for [syncKey].
     */
    @Query("DELETE FROM sync_timestamp WHERE syncKey = :syncKey")
    suspend fun delete(syncKey: String)

    /**
     * Deletes all rows from the table.
     */
    @Query("DELETE FROM sync_timestamp")
    suspend fun clearAll()
}
