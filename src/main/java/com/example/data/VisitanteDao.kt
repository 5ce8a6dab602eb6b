/*
 * Room access to the visitantes table, with observable and one-shot reads sorted newest first. A
 * visit counts as open while horaSalida is null, and clockOutVisitante closes it by setting only
 * that column.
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
interface VisitanteDao {
    /**
     * Sorts by date, then by entry time, both descending; the Flow emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM visitantes ORDER BY fecha DESC, horaEntrada DESC")
    fun getAllVisitantes(): Flow<List<VisitanteEntity>>

    @Query("SELECT * FROM visitantes ORDER BY fecha DESC, horaEntrada DESC")
    suspend fun getAllVisitantesList(): List<VisitanteEntity>

    /**
     * Setting horaSalida through clockOutVisitante removes a visitor from this list and from the
     * count below.
     */
    @Query("SELECT * FROM visitantes WHERE horaSalida IS NULL ORDER BY fecha DESC, horaEntrada DESC")
    fun getActiveVisitantes(): Flow<List<VisitanteEntity>>

    @Query("SELECT COUNT(*) FROM visitantes WHERE horaSalida IS NULL")
    fun countVisitantesEnPlantaFlow(): Flow<Int>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM visitantes WHERE id = :id")
    suspend fun getVisitanteById(id: Long): VisitanteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(visitante: VisitanteEntity): Long

    @Update
    suspend fun update(visitante: VisitanteEntity)

    @Delete
    suspend fun delete(visitante: VisitanteEntity)

    /**
     * Changes only horaSalida, leaving other columns as they are; an unknown id updates no rows.
     */
    @Query("UPDATE visitantes SET horaSalida = :horaSalida WHERE id = :id")
    suspend fun clockOutVisitante(id: Long, horaSalida: String)
}
