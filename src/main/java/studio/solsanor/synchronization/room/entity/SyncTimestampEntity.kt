/*
 * One row per syncKey in sync_timestamp, holding three optional Instant dates, any of which may be
 * null.
 */
package studio.solsanor.synchronization.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Instant

@Entity(tableName = "sync_timestamp")
data class SyncTimestampEntity(
    @PrimaryKey val syncKey: String,
    val serverDate: Instant?,
    val localDate: Instant?,
    val staleDate: Instant?,
)
