/*
 * Room DAO for guard shift records in `guardias_turno`. A shift counts as open while `horaSalida`
 * is the empty string, and `clockOutGuardia` closes it by writing an exit time. The Flow queries
 * re-emit whenever the table changes, while the suspend queries return a one-time snapshot.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GuardiaTurnoDao {
    /**
     * A guard is active while horaSalida is empty (''). The newest entry comes first.
     */
    @Query("SELECT * FROM guardias_turno WHERE horaSalida = '' ORDER BY horaEntrada DESC")
    fun getActiveGuardias(): Flow<List<GuardiaTurnoEntity>>

    /**
     * Same open-shift filter as above, but with no ordering and read once.
     */
    @Query("SELECT * FROM guardias_turno WHERE horaSalida = ''")
    suspend fun getActiveGuardiasList(): List<GuardiaTurnoEntity>

    @Query("SELECT * FROM guardias_turno ORDER BY horaEntrada DESC")
    fun getAllGuardiasTurno(): Flow<List<GuardiaTurnoEntity>>

    @Insert
    suspend fun insert(guardia: GuardiaTurnoEntity): Long

    @Update
    suspend fun update(guardia: GuardiaTurnoEntity)

    @Delete
    suspend fun delete(guardia: GuardiaTurnoEntity)

    /**
     * Closes one shift by id. An unknown id changes no rows and raises no error.
     */
    @Query("UPDATE guardias_turno SET horaSalida = :horaSalida WHERE id = :id")
    suspend fun clockOutGuardia(id: Long, horaSalida: String)

    /**
     * Matching ignores case and surrounding spaces, so " Juan " matches "juan", and only shifts on
     * the given `fecha` are considered. If several match, `LIMIT 1` returns one of them.
     */
    @Query("SELECT * FROM guardias_turno WHERE horaSalida = '' AND fecha = :fecha AND lower(trim(nombre)) = lower(trim(:nombre)) LIMIT 1")
    suspend fun findActiveGuardiaByName(fecha: String, nombre: String): GuardiaTurnoEntity?
}
