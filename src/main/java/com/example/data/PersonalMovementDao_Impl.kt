/*
 * Implements PersonalMovementDao on one RoomDatabase, reading and writing rows of the
 * personal_movements table as PersonalMovementEntity values. Inserts, entity deletes and entity
 * updates go through three adapter objects built once in init, each pairing a fixed SQL text with
 * a bind function. Every other method prepares its own statement on the connection handed over by
 * performSuspending (one-shot suspend calls) or createFlow (observed queries), binds its
 * arguments, steps the rows and closes the statement in a finally block. Flows are tied to the
 * personal_movements table, so each write made through this class makes them run again. The
 * isSynced, syncTimestamp and syncError columns carry sync state, which markAsSynced,
 * markSyncError and purgeSyncedMovements change and the pending queries read.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Keeps no state besides the database and the three adapters, so one instance can serve every
 * caller; each call gets its connection from the database rather than holding one.
 */
public class PersonalMovementDao_Impl(
  __db: RoomDatabase,
) : PersonalMovementDao {
  /**
   * Every method passes this database to performSuspending or createFlow, which supply the
   * connection that the statement is prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertMovement; its bind fills all fifteen columns from one
   * entity.
   */
  private val __insertAdapterOfPersonalMovementEntity: EntityInsertAdapter<PersonalMovementEntity>

  /**
   * Used only by deleteMovement; it reads nothing from the entity but id.
   */
  private val __deleteAdapterOfPersonalMovementEntity: EntityDeleteOrUpdateAdapter<PersonalMovementEntity>

  /**
   * Used only by updateMovement; it rewrites every column of the row whose id matches the entity's
   * id.
   */
  private val __updateAdapterOfPersonalMovementEntity: EntityDeleteOrUpdateAdapter<PersonalMovementEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfPersonalMovementEntity = object : EntityInsertAdapter<PersonalMovementEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so the table supplies the key when the column
      // assigns one; any other id is stored as given, and a clash with an existing id aborts this
      // statement with a constraint error instead of replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `personal_movements` (`id`,`fecha`,`hora`,`tipo`,`nombreCompleto`,`documentoLegajo`,`empresaSector`,`vehiculoPatente`,`observaciones`,`guardiaResponsable`,`createdAt`,`esControlExterno`,`isSynced`,`syncTimestamp`,`syncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 15 follow the column list in the INSERT text, so adding,
      // removing or reordering a column means changing both in step.
      protected override fun bind(statement: SQLiteStatement, entity: PersonalMovementEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.hora)
        statement.bindText(4, entity.tipo)
        statement.bindText(5, entity.nombreCompleto)
        statement.bindText(6, entity.documentoLegajo)
        statement.bindText(7, entity.empresaSector)
        statement.bindText(8, entity.vehiculoPatente)
        statement.bindText(9, entity.observaciones)
        statement.bindText(10, entity.guardiaResponsable)
        statement.bindLong(11, entity.createdAt)
        // Booleans are stored as the integers 1 and 0; every reader below turns any nonzero value
        // back into true.
        val _tmp: Int = if (entity.esControlExterno) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // syncTimestamp is stored as a plain long and syncError as text; neither is bound as NULL
        // here.
        statement.bindLong(14, entity.syncTimestamp)
        statement.bindText(15, entity.syncError)
      }
    }
    this.__deleteAdapterOfPersonalMovementEntity = object : EntityDeleteOrUpdateAdapter<PersonalMovementEntity>() {
      // Only the id decides which row goes; when no row has that id the statement changes nothing
      // and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `personal_movements` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonalMovementEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPersonalMovementEntity = object : EntityDeleteOrUpdateAdapter<PersonalMovementEntity>() {
      // Sixteen placeholders: fifteen for the SET list, in the same order as the insert, plus the
      // id in the WHERE clause.
      protected override fun createQuery(): String = "UPDATE OR ABORT `personal_movements` SET `id` = ?,`fecha` = ?,`hora` = ?,`tipo` = ?,`nombreCompleto` = ?,`documentoLegajo` = ?,`empresaSector` = ?,`vehiculoPatente` = ?,`observaciones` = ?,`guardiaResponsable` = ?,`createdAt` = ?,`esControlExterno` = ?,`isSynced` = ?,`syncTimestamp` = ?,`syncError` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonalMovementEntity) {
        // Position 1 writes the id back into the row; because position 16 selects the row by the
        // same value, the id never actually changes.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.hora)
        statement.bindText(4, entity.tipo)
        statement.bindText(5, entity.nombreCompleto)
        statement.bindText(6, entity.documentoLegajo)
        statement.bindText(7, entity.empresaSector)
        statement.bindText(8, entity.vehiculoPatente)
        statement.bindText(9, entity.observaciones)
        statement.bindText(10, entity.guardiaResponsable)
        statement.bindLong(11, entity.createdAt)
        val _tmp: Int = if (entity.esControlExterno) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        statement.bindLong(14, entity.syncTimestamp)
        statement.bindText(15, entity.syncError)
        // The WHERE id takes the entity's id; an entity whose id matches no row updates nothing
        // and raises no error.
        statement.bindLong(16, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (isReadOnly false, inTransaction true) and
   * returns the row id that the insert produced, which is the new key when the entity's id was 0.
   */
  public override suspend fun insertMovement(movement: PersonalMovementEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPersonalMovementEntity.insertAndReturnId(_connection, movement)
  }

  /**
   * Same writable, transactional path as insert; the count of deleted rows is not returned.
   */
  public override suspend fun deleteMovement(movement: PersonalMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPersonalMovementEntity.handle(_connection, movement)
  }

  /**
   * Replaces every stored column with the entity's values, so a caller that has changed one field
   * must pass a full entity carrying the others unchanged.
   */
  public override suspend fun updateMovement(movement: PersonalMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPersonalMovementEntity.handle(_connection, movement)
  }

  /**
   * createFlow runs the query once for the first emission and again each time personal_movements
   * is invalidated by a write; rows come newest createdAt first, and rows with equal createdAt
   * have no set order.
   */
  public override fun getAllMovements(): Flow<List<PersonalMovementEntity>> {
    val _sql: String = "SELECT * FROM personal_movements ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, before any row is read;
        // getColumnIndexOrThrow throws when a name is missing from the result, so a renamed column
        // fails here rather than reading the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDocumentoLegajo: Int = getColumnIndexOrThrow(_stmt, "documentoLegajo")
        val _columnIndexOfEmpresaSector: Int = getColumnIndexOrThrow(_stmt, "empresaSector")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfEsControlExterno: Int = getColumnIndexOrThrow(_stmt, "esControlExterno")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        // Stays empty when the table has no rows, so the flow then emits an empty list rather than
        // nothing.
        val _result: MutableList<PersonalMovementEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: PersonalMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDocumentoLegajo: String
          _tmpDocumentoLegajo = _stmt.getText(_columnIndexOfDocumentoLegajo)
          val _tmpEmpresaSector: String
          _tmpEmpresaSector = _stmt.getText(_columnIndexOfEmpresaSector)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEsControlExterno: Boolean
          val _tmp: Int
          // The stored integer is read as a long, narrowed to Int and compared with zero, so 1
          // reads as true and 0 as false.
          _tmp = _stmt.getLong(_columnIndexOfEsControlExterno).toInt()
          _tmpEsControlExterno = _tmp != 0
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          // Arguments are positional, so their order must match the order of the entity's
          // constructor parameters.
          _item = PersonalMovementEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpNombreCompleto,_tmpDocumentoLegajo,_tmpEmpresaSector,_tmpVehiculoPatente,_tmpObservaciones,_tmpGuardiaResponsable,_tmpCreatedAt,_tmpEsControlExterno,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Matches fecha by exact text equality, so the caller must pass the date in the same text form
   * in which rows were stored; newest createdAt first, re-emitted after each table write.
   */
  public override fun getMovementsByDate(fecha: String): Flow<List<PersonalMovementEntity>> {
    val _sql: String = "SELECT * FROM personal_movements WHERE fecha = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder, position 1, takes the date; the text is bound as a value, never
        // spliced into the SQL.
        _stmt.bindText(_argIndex, fecha)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDocumentoLegajo: Int = getColumnIndexOrThrow(_stmt, "documentoLegajo")
        val _columnIndexOfEmpresaSector: Int = getColumnIndexOrThrow(_stmt, "empresaSector")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfEsControlExterno: Int = getColumnIndexOrThrow(_stmt, "esControlExterno")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<PersonalMovementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonalMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDocumentoLegajo: String
          _tmpDocumentoLegajo = _stmt.getText(_columnIndexOfDocumentoLegajo)
          val _tmpEmpresaSector: String
          _tmpEmpresaSector = _stmt.getText(_columnIndexOfEmpresaSector)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEsControlExterno: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsControlExterno).toInt()
          _tmpEsControlExterno = _tmp != 0
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = PersonalMovementEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpNombreCompleto,_tmpDocumentoLegajo,_tmpEmpresaSector,_tmpVehiculoPatente,_tmpObservaciones,_tmpGuardiaResponsable,_tmpCreatedAt,_tmpEsControlExterno,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read on a read-only connection without a transaction; the bound is inclusive and rows
   * come oldest first, so sinceTimestamp 1000 returns rows with createdAt 1000, 1001 and so on, in
   * that order.
   */
  public override suspend fun getMovementsSince(sinceTimestamp: Long): List<PersonalMovementEntity> {
    val _sql: String = "SELECT * FROM personal_movements WHERE createdAt >= ? ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The timestamp is bound as a long, so it is compared numerically with the stored
        // createdAt values.
        _stmt.bindLong(_argIndex, sinceTimestamp)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDocumentoLegajo: Int = getColumnIndexOrThrow(_stmt, "documentoLegajo")
        val _columnIndexOfEmpresaSector: Int = getColumnIndexOrThrow(_stmt, "empresaSector")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfEsControlExterno: Int = getColumnIndexOrThrow(_stmt, "esControlExterno")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<PersonalMovementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonalMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDocumentoLegajo: String
          _tmpDocumentoLegajo = _stmt.getText(_columnIndexOfDocumentoLegajo)
          val _tmpEmpresaSector: String
          _tmpEmpresaSector = _stmt.getText(_columnIndexOfEmpresaSector)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEsControlExterno: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsControlExterno).toInt()
          _tmpEsControlExterno = _tmp != 0
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = PersonalMovementEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpNombreCompleto,_tmpDocumentoLegajo,_tmpEmpresaSector,_tmpVehiculoPatente,_tmpObservaciones,_tmpGuardiaResponsable,_tmpCreatedAt,_tmpEsControlExterno,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of at most the 100 newest rows by createdAt, newest first; with fewer rows in
   * the table all of them are returned.
   */
  public override suspend fun getRecentMovementsSync(): List<PersonalMovementEntity> {
    val _sql: String = "SELECT * FROM personal_movements ORDER BY createdAt DESC LIMIT 100"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDocumentoLegajo: Int = getColumnIndexOrThrow(_stmt, "documentoLegajo")
        val _columnIndexOfEmpresaSector: Int = getColumnIndexOrThrow(_stmt, "empresaSector")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfEsControlExterno: Int = getColumnIndexOrThrow(_stmt, "esControlExterno")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<PersonalMovementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonalMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDocumentoLegajo: String
          _tmpDocumentoLegajo = _stmt.getText(_columnIndexOfDocumentoLegajo)
          val _tmpEmpresaSector: String
          _tmpEmpresaSector = _stmt.getText(_columnIndexOfEmpresaSector)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEsControlExterno: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsControlExterno).toInt()
          _tmpEsControlExterno = _tmp != 0
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = PersonalMovementEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpNombreCompleto,_tmpDocumentoLegajo,_tmpEmpresaSector,_tmpVehiculoPatente,_tmpObservaciones,_tmpGuardiaResponsable,_tmpCreatedAt,_tmpEsControlExterno,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row whose isSynced is stored as 0, oldest createdAt first; rows marked by
   * markSyncError still have isSynced 0 and so come back here on every later call.
   */
  public override suspend fun getPendingSyncMovements(): List<PersonalMovementEntity> {
    val _sql: String = "SELECT * FROM personal_movements WHERE isSynced = 0 ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDocumentoLegajo: Int = getColumnIndexOrThrow(_stmt, "documentoLegajo")
        val _columnIndexOfEmpresaSector: Int = getColumnIndexOrThrow(_stmt, "empresaSector")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfEsControlExterno: Int = getColumnIndexOrThrow(_stmt, "esControlExterno")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<PersonalMovementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonalMovementEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDocumentoLegajo: String
          _tmpDocumentoLegajo = _stmt.getText(_columnIndexOfDocumentoLegajo)
          val _tmpEmpresaSector: String
          _tmpEmpresaSector = _stmt.getText(_columnIndexOfEmpresaSector)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEsControlExterno: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsControlExterno).toInt()
          _tmpEsControlExterno = _tmp != 0
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = PersonalMovementEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpNombreCompleto,_tmpDocumentoLegajo,_tmpEmpresaSector,_tmpVehiculoPatente,_tmpObservaciones,_tmpGuardiaResponsable,_tmpCreatedAt,_tmpEsControlExterno,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) of rows whose isSynced is 0, re-emitted after each write to the table, so
   * markAsSynced, inserts and deletes all change the emitted number.
   */
  public override fun getPendingSyncCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM personal_movements WHERE isSynced = 0"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY yields one row even for an empty table, so the first step
        // gives the count, 0 when nothing is pending; the else branch only supplies a value if no
        // row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count as getPendingSyncCount, but read once on a read-only connection and returned
   * directly instead of observed.
   */
  public override suspend fun getPendingSyncCountDirect(): Int {
    val _sql: String = "SELECT COUNT(*) FROM personal_movements WHERE isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in the table, whatever its sync state, and emits again after each write.
   */
  public override fun getTotalCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM personal_movements"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows whose tipo is exactly the text ENTRADA and whose fecha equals the bound date; the
   * date is whatever the caller passes, not a day the code works out.
   */
  public override fun getEntradasCountToday(fecha: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM personal_movements WHERE tipo = 'ENTRADA' AND fecha = ?"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fecha)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count as getEntradasCountToday but for tipo SALIDA; rows with any other tipo are in
   * neither count.
   */
  public override fun getSalidasCountToday(fecha: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM personal_movements WHERE tipo = 'SALIDA' AND fecha = ?"
    return createFlow(__db, false, arrayOf("personal_movements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fecha)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by key on a writable connection inside a transaction, without needing a full entity;
   * an unknown id deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM personal_movements WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step executes the DELETE; nothing is read back from it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isSynced to 1, stores syncTime and replaces syncError with empty text in one statement,
   * so the row leaves the pending list and count and becomes one that purgeSyncedMovements
   * deletes.
   */
  public override suspend fun markAsSynced(id: Long, syncTime: Long) {
    val _sql: String = "UPDATE personal_movements SET isSynced = 1, syncTimestamp = ?, syncError = '' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the placeholders in the SQL text: position 1 is the time for
        // syncTimestamp, position 2 the id in the WHERE clause.
        _stmt.bindLong(_argIndex, syncTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only syncError; isSynced and syncTimestamp keep their values, so the row stays
   * pending.
   */
  public override suspend fun markSyncError(id: Long, error: String) {
    val _sql: String = "UPDATE personal_movements SET syncError = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 takes the error text and position 2 the id, matching the order of the
        // placeholders.
        _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row whose isSynced is 1 and returns how many went, for example 3 when three
   * synced rows existed and 0 when none did; unsynced rows are kept.
   */
  public override suspend fun purgeSyncedMovements(): Int {
    val _sql: String = "DELETE FROM personal_movements WHERE isSynced = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // getTotalChangedRows asks the same connection how many rows its last write changed, so it
        // must run right after the DELETE step and before any other write on that connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to a Long, String or Boolean
     * property, so no type converters take part in any query.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
