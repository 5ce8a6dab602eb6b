/*
 * Gives Room access to roster_turnos: an observed list of all rows, suspend writes and a lookup of
 * one shift.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface RosterTurnoDao {
    /**
     * Room re-emits the list on every table change; fecha sorts descending as text.
     */
    @Query("SELECT * FROM roster_turnos ORDER BY fecha DESC")
    fun getAll(): Flow<List<RosterTurnoEntity>>

    /**
     * REPLACE swaps out a row with a clashing key; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(roster: RosterTurnoEntity): Long

    @Update
    suspend fun update(roster: RosterTurnoEntity)

    @Query("DELETE FROM roster_turnos WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * The shift of that day, sector and turno; with duplicates any one, none returns null.
     */
    @Query("SELECT * FROM roster_turnos WHERE fecha = :fecha AND sector = :sector AND turno = :turno LIMIT 1")
    suspend fun findAsignacion(fecha: String, sector: String, turno: String): RosterTurnoEntity?
}
