/*
 * Room access for control points: a live sorted list, insert-or-replace, delete and a count.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PuntoControlDao {
    /**
     * Priority points come first, then by name; the Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM puntos_control ORDER BY esPrioritario DESC, nombre ASC")
    fun getAllPuntos(): Flow<List<PuntoControlEntity>>

    /**
     * REPLACE overwrites any row with the same id and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPunto(punto: PuntoControlEntity): Long

    @Delete
    suspend fun deletePunto(punto: PuntoControlEntity)

    /**
     * One-shot suspending count, unlike the observed list.
     */
    @Query("SELECT COUNT(*) FROM puntos_control")
    suspend fun countPuntos(): Int
}
