package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * DAO (Data Access Object) para movimientos de personal del parking.
 * 
 * Incluye métodos para:
 * - CRUD básico (crear, leer, actualizar, borrar)
 * - Filtros por fecha para vistas diarias
 * - Estados de sincronización
 * - Conteos para estadísticas (ENTRADA / SALIDA)
 * - Limpieza de registros ya sincronizados (purge)
 * 
 * Las funciones con Flow permiten observar cambios en tiempo real.
 */
@Dao
interface PersonalMovementDao {
    
    // ═══════════════════════════════════════════════════════════════════════
    // INSERTAR
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Inserta un nuevo movimiento en la base de datos.
     * Retorna el ID autogenerado.
     * OnConflictStrategy.REPLACE: si ya existe un registro con el mismo ID, lo reemplaza.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovement(movement: PersonalMovementEntity): Long
    
    // ═══════════════════════════════════════════════════════════════════════
    // ACTUALIZAR
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Actualiza un movimiento existente.
     */
    @Update
    suspend fun updateMovement(movement: PersonalMovementEntity)
    
    // ═══════════════════════════════════════════════════════════════════════
    // ELIMINAR
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Elimina un movimiento específico.
     */
    @Delete
    suspend fun deleteMovement(movement: PersonalMovementEntity)
    
    /**
     * Elimina un movimiento por su ID.
     */
    @Query("DELETE FROM movimientos_personal WHERE id = :id")
    suspend fun deleteById(id: Long)

    // ═══════════════════════════════════════════════════════════════════════
    // CONSULTAR - Todos los movimientos
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Obtiene todos los movimientos ordenados por alta descendente (más reciente primero).
     * Usa Flow para actualizaciones en tiempo real.
     */
    @Query("SELECT * FROM movimientos_personal ORDER BY createdAt DESC")
    fun getAllMovements(): Flow<List<PersonalMovementEntity>>
    
    // ═══════════════════════════════════════════════════════════════════════
    // CONSULTAR - Por fecha
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Obtiene los movimientos de una fecha específica.
     * Ordenados por hora descendente (más reciente primero).
     * 
     * Parámetros:
     *   - fecha: en formato "dd/MM/yyyy"
     */
    @Query("SELECT * FROM movimientos_personal WHERE fecha = :fecha ORDER BY hora DESC")
    fun getMovementsByDate(fecha: String): Flow<List<PersonalMovementEntity>>
    
    // ═══════════════════════════════════════════════════════════════════════
    // CONSULTAR - Por estado de sincronización
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Obtiene los movimientos recientes para sincronizar (Upsert): los 1000 más nuevos.
     * Cubre desde el 1 de enero de 2024.
     */
    @Query("SELECT * FROM movimientos_personal WHERE createdAt > 1704067200000 ORDER BY createdAt DESC LIMIT 1000")
    suspend fun getRecentMovementsSync(): List<PersonalMovementEntity>
    
    /**
     * Obtiene los movimientos pendientes de sincronizar.
     * Solo los sincronizados (isSynced = 1) pueden borrarse de Room.
     */
    @Query("SELECT * FROM movimientos_personal WHERE isSynced = 0 ORDER BY createdAt ASC")
    suspend fun getPendingSyncMovements(): List<PersonalMovementEntity>
    
    // ═══════════════════════════════════════════════════════════════════════
    // MARCAR COMO SINCRONIZADO
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Marca un movimiento como sincronizado exitosamente.
     * También guarda el timestamp de la sincronización.
     */
    @Query("UPDATE movimientos_personal SET isSynced = 1, syncTimestamp = :syncTime WHERE id = :id")
    suspend fun markAsSynced(id: Long, syncTime: Long)
    
    /**
     * Marca que hubo un error al sincronizar este movimiento.
     */
    @Query("UPDATE movimientos_personal SET syncError = :error WHERE id = :id")
    suspend fun markSyncError(id: Long, error: String)
    
    // ═══════════════════════════════════════════════════════════════════════
    // CONTAR - Para estadísticas
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Cuenta el total de movimientos en la base de datos local.
     */
    @Query("SELECT COUNT(*) FROM movimientos_personal")
    fun getTotalCount(): Flow<Int>
    
    /**
     * Cuenta los movimientos pendientes de sincronizar.
     */
    @Query("SELECT COUNT(*) FROM movimientos_personal WHERE isSynced = 0")
    fun getPendingSyncCount(): Flow<Int>
    
    /**
     * Cuenta los ingresos (entradas) de la fecha dada.
     * @param fecha Fecha en formato "dd/MM/yyyy"
     */
    @Query("SELECT COUNT(*) FROM movimientos_personal WHERE tipo = 'ENTRADA' AND fecha = :fecha")
    fun getEntradasCountToday(fecha: String): Flow<Int>
    
    /**
     * Cuenta los egresos (salidas) de la fecha dada.
     * @param fecha Fecha en formato "dd/MM/yyyy"
     */
    @Query("SELECT COUNT(*) FROM movimientos_personal WHERE tipo = 'SALIDA' AND fecha = :fecha")
    fun getSalidasCountToday(fecha: String): Flow<Int>
    
    // ═══════════════════════════════════════════════════════════════════════
    // LIMPIEZA DE REGISTROS SINCRONIZADOS
    // ═══════════════════════════════════════════════════════════════════════
    
    /**
     * Elimina movimientos YA sincronizados con la nube.
     * 
     * Retorna el número de registros eliminados.
     */
    @Query("DELETE FROM movimientos_personal WHERE isSynced = 1")
    suspend fun purgeSyncedMovements(): Int

    /**
     * Obtiene movimientos con createdAt mayor al timestamp dado.
     */
    @Query("SELECT * FROM movimientos_personal WHERE createdAt > :sinceTimestamp ORDER BY createdAt DESC")
    suspend fun getMovementsSince(sinceTimestamp: Long): List<PersonalMovementEntity>

    /**
     * Cuenta la cantidad de registros con estado pendiente de sincronizar.
     */
    @Query("SELECT COUNT(*) FROM movimientos_personal WHERE isSynced = 0")
    suspend fun getPendingSyncCountDirect(): Int
}
