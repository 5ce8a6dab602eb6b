/*
 * Room access to the rondas table, with Flow queries that push list and active-ronda changes to
 * observers and suspend calls for one-shot reads and writes. A ronda is open while endTimestamp is
 * 0, and closed unsynced rows wait for upload until markAsSynced flags them.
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
interface RondaDao {
    @Query("SELECT * FROM rondas ORDER BY startTimestamp DESC")
    fun getAllRondas(): Flow<List<RondaEntity>>

    /**
     * If several rows have endTimestamp 0, only the newest by startTimestamp is emitted.
     */
    @Query("SELECT * FROM rondas WHERE endTimestamp = 0 ORDER BY startTimestamp DESC LIMIT 1")
    fun getActiveRondaFlow(): Flow<RondaEntity?>
    
    @Query("SELECT * FROM rondas WHERE endTimestamp = 0 ORDER BY startTimestamp DESC LIMIT 1")
    suspend fun getActiveRonda(): RondaEntity?

    @Query("SELECT * FROM rondas WHERE id = :id LIMIT 1")
    suspend fun getRondaById(id: Long): RondaEntity?

    @Query("SELECT * FROM rondas WHERE isSynced = 0 AND endTimestamp != 0")
    suspend fun getPendingSyncRondas(): List<RondaEntity>

    /**
     * REPLACE makes an insert with an existing id overwrite that row, and the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRonda(ronda: RondaEntity): Long

    @Update
    suspend fun updateRonda(ronda: RondaEntity)

    @Delete
    suspend fun deleteRonda(ronda: RondaEntity)

    /**
     * Only the sync columns change, and an unknown id updates nothing.
     */
    @Query("UPDATE rondas SET isSynced = 1, syncTimestamp = :timestamp WHERE id = :id")
    suspend fun markAsSynced(id: Long, timestamp: Long)
}
