/*
 * Room access for remitos, pairing observed Flow queries with one-shot suspending versions. The
 * sync cycle reads unsynced rows oldest first, then marks each row as synced or records its error,
 * and finally purges the synced rows.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface RemitoDao {
    @Query("SELECT * FROM remitos ORDER BY createdAt DESC")
    fun getAllRemitos(): Flow<List<RemitoEntity>>

    /**
     * Unordered snapshot, unlike getAllRemitos.
     */
    @Query("SELECT * FROM remitos")
    suspend fun getAllRemitosDirect(): List<RemitoEntity>

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM remitos WHERE id = :id LIMIT 1")
    fun getRemitoById(id: Long): Flow<RemitoEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRemito(remito: RemitoEntity): Long

    @Update
    suspend fun updateRemito(remito: RemitoEntity)

    @Delete
    suspend fun deleteRemito(remito: RemitoEntity)

    @Query("SELECT COUNT(*) FROM remitos WHERE isSynced = 0")
    fun getPendingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM remitos WHERE isSynced = 0")
    suspend fun getPendingCountDirect(): Int

    @Query("SELECT COUNT(*) FROM remitos")
    fun getTotalCount(): Flow<Int>

    /**
     * Returned in creation order, oldest first.
     */
    @Query("SELECT * FROM remitos WHERE isSynced = 0 ORDER BY createdAt ASC")
    suspend fun getPendingSyncRemitos(): List<RemitoEntity>

    /**
     * Sets the flag and time but leaves syncError as it was.
     */
    @Query("UPDATE remitos SET isSynced = 1, syncTimestamp = :syncTime WHERE id = :id")
    suspend fun markAsSynced(id: Long, syncTime: Long)

    /**
     * Records the error without touching isSynced, so the row stays pending.
     */
    @Query("UPDATE remitos SET syncError = :error WHERE id = :id")
    suspend fun markSyncError(id: Long, error: String)

    @Query("DELETE FROM remitos WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Returns the number of rows deleted; unsynced rows are kept.
     */
    @Query("DELETE FROM remitos WHERE isSynced = 1")
    suspend fun purgeSyncedRemitos(): Int
}
