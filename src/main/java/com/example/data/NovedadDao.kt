package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * DAO para operaciones sobre la tabla novedades.
 * 
 * Incluye métodos para:
 * - CRUD básico
 * - Filtros por fecha para vistas diarias
 * - Estados de sincronización
 * - Limpieza de registros ya sincronizados
 * 
 * Las funciones con Flow permiten observar cambios en tiempo real.
 */
@Dao
interface NovedadDao {
    
    /**
     * Inserta una nueva novedad.
     * Retorna el ID autogenerado.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNovedad(novedad: NovedadEntity): Long
    
    /**
     * Actualiza una novedad existente.
     */
    @Update
    suspend fun updateNovedad(novedad: NovedadEntity)
    
    /**
     * Elimina una novedad.
     */
    @Delete
    suspend fun deleteNovedad(novedad: NovedadEntity)
    
    /**
     * Elimina por ID directamente.
     */
    @Query("DELETE FROM novedades WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * Obtiene todas las novedades ordenadas por fecha/hora descendente.
     * Usa Flow para actualizaciones en tiempo real.
     */
    @Query("SELECT * FROM novedades ORDER BY fecha DESC, hora DESC")
    fun getAllNovedades(): Flow<List<NovedadEntity>>
    
    /**
     * Obtiene las novedades de una fecha específica.
     */
    @Query("SELECT * FROM novedades WHERE fecha = :fecha ORDER BY hora DESC")
    fun getNovedadesByDate(fecha: String): Flow<List<NovedadEntity>>
    
    /**
     * Obtiene las novedades pendientes de sincronizar.
     */
    @Query("SELECT * FROM novedades WHERE isSynced = 0 ORDER BY createdAt ASC")
    suspend fun getPendingSyncNovedades(): List<NovedadEntity>
    
    /**
     * Marca una novedad como sincronizada.
     */
    @Query("UPDATE novedades SET isSynced = 1, syncTimestamp = :syncTime WHERE id = :id")
    suspend fun markAsSynced(id: Long, syncTime: Long)
    
    /**
     * Cuenta el total de registros.
     */
    @Query("SELECT COUNT(*) FROM novedades")
    fun getTotalCount(): Flow<Int>
    
    /**
     * Cuenta los pendientes de sincronizar.
     */
    @Query("SELECT COUNT(*) FROM novedades WHERE isSynced = 0")
    fun getPendingSyncCount(): Flow<Int>
    
    /**
     * Obtiene novedades recientes (ultimos 500) para sincronizar.
     */
    @Query("SELECT * FROM novedades ORDER BY fecha DESC, hora DESC LIMIT 500")
    suspend fun getRecentNovedadesSync(): List<NovedadEntity>

    /**
     * Elimina novedades YA sincronizadas con la nube.
     * Retorna el número de registros eliminados.
     */
    @Query("DELETE FROM novedades WHERE isSynced = 1")
    suspend fun purgeSyncedNovedades(): Int
    
    /**
     * Marca que hubo un error al sincronizar.
     */
    @Query("UPDATE novedades SET syncError = :error WHERE id = :id")
    suspend fun markSyncError(id: Long, error: String)

    /**
     * Obtiene novedades con createdAt mayor al timestamp dado.
     */
    @Query("SELECT * FROM novedades WHERE createdAt > :sinceTimestamp ORDER BY fecha DESC, hora DESC")
    suspend fun getNovedadesSince(sinceTimestamp: Long): List<NovedadEntity>
}
