/*
 * Exercises SyncTimestampDao against an in-memory SyncTimestampDatabase, built fresh for each test
 * instance. One test expects saveSyncDates to write server and local dates separately, with a null
 * argument leaving the stored date unchanged. The other expects delete to remove only one key and
 * clearAll to remove every row.
 */
package studio.solsanor.synchronization.room.dao

import androidx.room.Room
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import studio.solsanor.synchronization.room.SyncTimestampDatabase

@RunWith(RobolectricTestRunner::class)
class SyncTimestampDaoTest {
    private val dao =
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SyncTimestampDatabase::class.java)
            .build()
            .syncTimestampDao()
    /**
     * The nanosecond fraction checks that the text converter keeps full precision.
     */
    private val first = Instant.parse("2026-12-16T10:15:30.123456789Z")
    private val second = Instant.parse("2026-12-17T08:00:00Z")

    @Test
    fun savesEachDateIndependently() =
        runBlocking {
            dao.saveSyncDates("a", first, null)
            assertEquals(listOf(first, null), listOf(dao.getServerDate("a"), dao.getLocalDate("a")))
            dao.saveSyncDates("a", null, second)
            assertEquals(listOf(first, second), listOf(dao.getServerDate("a"), dao.getLocalDate("a")))
            // An unknown key reads as null rather than failing.
            assertNull(dao.getServerDate("unknown"))
        }

    @Test
    fun deleteForgetsOneKeyAndClearAllEvery() =
        runBlocking {
            listOf("a", "b", "c").forEach { dao.saveSyncDates(it, first, second) }
            dao.delete("a")
            assertEquals(listOf(null, first), listOf(dao.getServerDate("a"), dao.getServerDate("b")))
            dao.clearAll()
            assertEquals(listOf(null, null), listOf(dao.getServerDate("b"), dao.getLocalDate("c")))
        }
}
