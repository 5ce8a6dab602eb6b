/*
 * Reads and writes rows of the roster_turnos table as RosterTurnoEntity objects through a
 * RoomDatabase. Insert, update and delete run as writes inside a transaction via
 * performSuspending. findAsignacion runs read-only. getAll returns a Flow that re-runs its query
 * whenever roster_turnos changes, so writes made here reach its collectors. Insert and update each
 * use an adapter built once in init; the adapter holds the SQL and binds the entity's nine columns
 * in a fixed order, and the read paths map columns back by name into the same nine-argument
 * constructor.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "SmartCastImpossible")
public class RosterTurnoDao_Impl(
  __db: RoomDatabase,
) : RosterTurnoDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; the order in bind must match the column list
   * in its SQL.
   */
  private val __insertAdapterOfRosterTurnoEntity: EntityInsertAdapter<RosterTurnoEntity>

  private val __updateAdapterOfRosterTurnoEntity: EntityDeleteOrUpdateAdapter<RosterTurnoEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRosterTurnoEntity = object : EntityInsertAdapter<RosterTurnoEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. An entity left
      // at the default id 0 gets a new id, while an entity with id 5 replaces row 5, because OR
      // REPLACE deletes the conflicting row first.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `roster_turnos` (`id`,`fecha`,`sector`,`turno`,`guardiaAsignado`,`guardiaReemplazo`,`motivoReemplazo`,`estado`,`fechaActualizacion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RosterTurnoEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.sector)
        statement.bindText(4, entity.turno)
        statement.bindText(5, entity.guardiaAsignado)
        statement.bindText(6, entity.guardiaReemplazo)
        statement.bindText(7, entity.motivoReemplazo)
        statement.bindText(8, entity.estado)
        statement.bindLong(9, entity.fechaActualizacion)
      }
    }
    this.__updateAdapterOfRosterTurnoEntity = object : EntityDeleteOrUpdateAdapter<RosterTurnoEntity>() {
      // The id is bound both as the new value and as the WHERE key, so the primary key never
      // changes. An id with no matching row updates nothing and raises no error, and OR ABORT
      // cancels this statement on a constraint conflict.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `roster_turnos` SET `id` = ?,`fecha` = ?,`sector` = ?,`turno` = ?,`guardiaAsignado` = ?,`guardiaReemplazo` = ?,`motivoReemplazo` = ?,`estado` = ?,`fechaActualizacion` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RosterTurnoEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.sector)
        statement.bindText(4, entity.turno)
        statement.bindText(5, entity.guardiaAsignado)
        statement.bindText(6, entity.guardiaReemplazo)
        statement.bindText(7, entity.motivoReemplazo)
        statement.bindText(8, entity.estado)
        statement.bindLong(9, entity.fechaActualizacion)
        // Parameter 10 is the WHERE id; an unbound placeholder would be NULL and match no row.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Runs as a write inside a transaction (isReadOnly false, inTransaction true). Returns the rowid
   * SQLite reports for the inserted row, which is the new id when the entity's id was 0.
   */
  public override suspend fun insert(roster: RosterTurnoEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfRosterTurnoEntity.insertAndReturnId(_connection, roster)
    _result
  }

  /**
   * The row count from handle is discarded, so callers cannot tell whether any row matched.
   */
  public override suspend fun update(roster: RosterTurnoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfRosterTurnoEntity.handle(_connection, roster)
  }

  public override fun getAll(): Flow<List<RosterTurnoEntity>> {
    // fecha is compared as text, so rows come newest first only when the fecha strings sort like
    // their dates; turno breaks ties in ascending order.
    val _sql: String = "SELECT * FROM roster_turnos ORDER BY fecha DESC, turno ASC"
    // The table list tells Room which invalidations re-run this block; false means the query runs
    // outside a transaction.
    return createFlow(__db, false, arrayOf("roster_turnos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved once before the loop; a missing column throws instead of
        // reading the wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfSector: Int = getColumnIndexOrThrow(_stmt, "sector")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfGuardiaAsignado: Int = getColumnIndexOrThrow(_stmt, "guardiaAsignado")
        val _columnIndexOfGuardiaReemplazo: Int = getColumnIndexOrThrow(_stmt, "guardiaReemplazo")
        val _columnIndexOfMotivoReemplazo: Int = getColumnIndexOrThrow(_stmt, "motivoReemplazo")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaActualizacion")
        val _result: MutableList<RosterTurnoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RosterTurnoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpSector: String
          _tmpSector = _stmt.getText(_columnIndexOfSector)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpGuardiaAsignado: String
          _tmpGuardiaAsignado = _stmt.getText(_columnIndexOfGuardiaAsignado)
          val _tmpGuardiaReemplazo: String
          _tmpGuardiaReemplazo = _stmt.getText(_columnIndexOfGuardiaReemplazo)
          val _tmpMotivoReemplazo: String
          _tmpMotivoReemplazo = _stmt.getText(_columnIndexOfMotivoReemplazo)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _item =
              RosterTurnoEntity(_tmpId,_tmpFecha,_tmpSector,_tmpTurno,_tmpGuardiaAsignado,_tmpGuardiaReemplazo,_tmpMotivoReemplazo,_tmpEstado,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        // finally closes the statement even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun findAsignacion(
    fecha: String,
    sector: String,
    turno: String,
  ): RosterTurnoEntity? {
    // There is no ORDER BY, so if several rows share fecha, sector and turno, LIMIT 1 returns
    // whichever one SQLite yields first.
    val _sql: String = "SELECT * FROM roster_turnos WHERE fecha = ? AND sector = ? AND turno = ? LIMIT 1"
    // Read-only connection, and no transaction is opened.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fecha)
        _argIndex = 2
        _stmt.bindText(_argIndex, sector)
        _argIndex = 3
        _stmt.bindText(_argIndex, turno)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfSector: Int = getColumnIndexOrThrow(_stmt, "sector")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfGuardiaAsignado: Int = getColumnIndexOrThrow(_stmt, "guardiaAsignado")
        val _columnIndexOfGuardiaReemplazo: Int = getColumnIndexOrThrow(_stmt, "guardiaReemplazo")
        val _columnIndexOfMotivoReemplazo: Int = getColumnIndexOrThrow(_stmt, "motivoReemplazo")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaActualizacion")
        val _result: RosterTurnoEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpSector: String
          _tmpSector = _stmt.getText(_columnIndexOfSector)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpGuardiaAsignado: String
          _tmpGuardiaAsignado = _stmt.getText(_columnIndexOfGuardiaAsignado)
          val _tmpGuardiaReemplazo: String
          _tmpGuardiaReemplazo = _stmt.getText(_columnIndexOfGuardiaReemplazo)
          val _tmpMotivoReemplazo: String
          _tmpMotivoReemplazo = _stmt.getText(_columnIndexOfMotivoReemplazo)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _result =
              RosterTurnoEntity(_tmpId,_tmpFecha,_tmpSector,_tmpTurno,_tmpGuardiaAsignado,_tmpGuardiaReemplazo,_tmpMotivoReemplazo,_tmpEstado,_tmpFechaActualizacion)
        } else {
          // When no row matches, the result is null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that does not exist changes nothing and does not fail.
   */
  public override suspend fun delete(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM roster_turnos WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step runs the DELETE, and use then closes the statement.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to Long or String, so no type converter
     * is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
