/*
 * Room database holding the single sync_timestamp table, reached through SyncTimestampDao;
 * InstantConverter stores the entity's Instant columns as text.
 */
package studio.solsanor.synchronization.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import kotlin.time.Instant
import studio.solsanor.synchronization.room.dao.SyncTimestampDao
import studio.solsanor.synchronization.room.entity.SyncTimestampEntity

@Database(entities = [SyncTimestampEntity::class], version = 1, exportSchema = false)
@TypeConverters(InstantConverter::class)
abstract class SyncTimestampDatabase : RoomDatabase() {
    abstract fun syncTimestampDao(): SyncTimestampDao
}

// ISO-8601 text reads back equal to the nanosecond.
class InstantConverter {
    @TypeConverter
    fun fromInstant(instant: Instant?): String? = instant?.toString()

    @TypeConverter
    fun toInstant(text: String?): Instant? = text?.let(Instant::parse)
}
