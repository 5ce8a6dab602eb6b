/*
 * Implements RemitoDao on the `remitos` table of a Room database. Writes go through three
 * statement adapters built once in init, or through hand-bound UPDATE/DELETE statements. Reads run
 * `SELECT *`, look up each column index by name and build one RemitoEntity per row. Flow-returning
 * methods run their query again each time a write touches `remitos`; the suspend methods run once
 * on a connection taken by performSuspending. Sync state lives in isSynced, syncTimestamp and
 * syncError: pending queries select isSynced = 0, markAsSynced sets it to 1, and
 * purgeSyncedRemitos deletes those rows.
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class RemitoDao_Impl(
  __db: RoomDatabase,
) : RemitoDao {
  /**
   * Database that every query, flow and write in this class runs against; handed to
   * performSuspending and createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Builds and binds the INSERT for insertRemito; created once in init and reused for each call.
   */
  private val __insertAdapterOfRemitoEntity: EntityInsertAdapter<RemitoEntity>

  /**
   * Binds only the row id, so deleteRemito removes a row by key whatever the other fields of the
   * passed entity hold.
   */
  private val __deleteAdapterOfRemitoEntity: EntityDeleteOrUpdateAdapter<RemitoEntity>

  /**
   * Rewrites every column of the row whose id matches the passed entity; used by updateRemito.
   */
  private val __updateAdapterOfRemitoEntity: EntityDeleteOrUpdateAdapter<RemitoEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRemitoEntity = object : EntityInsertAdapter<RemitoEntity>() {
      // `nullif(?, 0)` turns an id of 0 into NULL so the database picks the key itself: an entity
      // with id 0 is stored under a new id, while id 7 is inserted as 7. OR ABORT makes a
      // constraint violation, such as a duplicate key, abort the statement and throw out of the
      // call.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `remitos` (`id`,`fecha`,`nombre`,`apellido`,`patente`,`numeroRemito`,`motivoSalida`,`fotoPath`,`isSynced`,`syncTimestamp`,`createdAt`,`codigoBarras`,`itemInventario`,`syncError`,`fotosPaths`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 15 must follow the column list of the INSERT text above;
      // reordering either one without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: RemitoEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.apellido)
        statement.bindText(5, entity.patente)
        statement.bindText(6, entity.numeroRemito)
        statement.bindText(7, entity.motivoSalida)
        statement.bindText(8, entity.fotoPath)
        // Booleans are stored as 0/1 integers
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.syncTimestamp)
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.codigoBarras)
        statement.bindText(13, entity.itemInventario)
        statement.bindText(14, entity.syncError)
        statement.bindText(15, entity.fotosPaths)
      }
    }
    // A row whose id is not present simply matches nothing; no error is raised.
    this.__deleteAdapterOfRemitoEntity = object : EntityDeleteOrUpdateAdapter<RemitoEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `remitos` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RemitoEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfRemitoEntity = object : EntityDeleteOrUpdateAdapter<RemitoEntity>() {
      // The SET list includes `id` and the WHERE clause matches on `id`, so both positions carry
      // the same value and the row keeps its key while all other columns are overwritten.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `remitos` SET `id` = ?,`fecha` = ?,`nombre` = ?,`apellido` = ?,`patente` = ?,`numeroRemito` = ?,`motivoSalida` = ?,`fotoPath` = ?,`isSynced` = ?,`syncTimestamp` = ?,`createdAt` = ?,`codigoBarras` = ?,`itemInventario` = ?,`syncError` = ?,`fotosPaths` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RemitoEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.apellido)
        statement.bindText(5, entity.patente)
        statement.bindText(6, entity.numeroRemito)
        statement.bindText(7, entity.motivoSalida)
        statement.bindText(8, entity.fotoPath)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.syncTimestamp)
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.codigoBarras)
        statement.bindText(13, entity.itemInventario)
        statement.bindText(14, entity.syncError)
        statement.bindText(15, entity.fotosPaths)
        // Position 16 is the WHERE id, bound from the same entity.id as position 1; an id with no
        // row updates nothing.
        statement.bindLong(16, entity.id)
      }
    }
  }

  /**
   * Runs as a read-write transaction (isReadOnly false, inTransaction true) and returns the row id
   * of the inserted row, which for an entity with id 0 is the newly assigned key.
   */
  public override suspend fun insertRemito(remito: RemitoEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfRemitoEntity.insertAndReturnId(_connection, remito)
    _result
  }

  /**
   * Same write transaction as insertRemito; the affected row count from handle is not returned to
   * the caller.
   */
  public override suspend fun deleteRemito(remito: RemitoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfRemitoEntity.handle(_connection, remito)
  }

  /**
   * Replaces the stored row with every field of the passed entity, including isSynced and
   * syncError, so a stale copy can overwrite sync state set meanwhile by markAsSynced or
   * markSyncError.
   */
  public override suspend fun updateRemito(remito: RemitoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfRemitoEntity.handle(_connection, remito)
  }

  /**
   * Emits the full table, newest createdAt first, and emits again after any write to `remitos`;
   * each emission is a fresh list built by the block below.
   */
  public override fun getAllRemitos(): Flow<List<RemitoEntity>> {
    val _sql: String = "SELECT * FROM remitos ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("remitos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or a row read throws.
      try {
        // Index lookups happen once per query run, not once per row; getColumnIndexOrThrow throws
        // if the result lacks a named column, for example when the table schema does not match
        // these names.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfApellido: Int = getColumnIndexOrThrow(_stmt, "apellido")
        val _columnIndexOfPatente: Int = getColumnIndexOrThrow(_stmt, "patente")
        val _columnIndexOfNumeroRemito: Int = getColumnIndexOrThrow(_stmt, "numeroRemito")
        val _columnIndexOfMotivoSalida: Int = getColumnIndexOrThrow(_stmt, "motivoSalida")
        val _columnIndexOfFotoPath: Int = getColumnIndexOrThrow(_stmt, "fotoPath")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfItemInventario: Int = getColumnIndexOrThrow(_stmt, "itemInventario")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfFotosPaths: Int = getColumnIndexOrThrow(_stmt, "fotosPaths")
        val _result: MutableList<RemitoEntity> = mutableListOf()
        // step() advances one row at a time and returns false after the last one, so an empty
        // table yields an empty list.
        while (_stmt.step()) {
          val _item: RemitoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpApellido: String
          _tmpApellido = _stmt.getText(_columnIndexOfApellido)
          val _tmpPatente: String
          _tmpPatente = _stmt.getText(_columnIndexOfPatente)
          val _tmpNumeroRemito: String
          _tmpNumeroRemito = _stmt.getText(_columnIndexOfNumeroRemito)
          val _tmpMotivoSalida: String
          _tmpMotivoSalida = _stmt.getText(_columnIndexOfMotivoSalida)
          val _tmpFotoPath: String
          _tmpFotoPath = _stmt.getText(_columnIndexOfFotoPath)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Any nonzero stored value, not only 1, becomes true.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCodigoBarras: String
          _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          val _tmpItemInventario: String
          _tmpItemInventario = _stmt.getText(_columnIndexOfItemInventario)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          val _tmpFotosPaths: String
          _tmpFotosPaths = _stmt.getText(_columnIndexOfFotosPaths)
          // Arguments are positional and must stay in RemitoEntity's constructor parameter order.
          _item =
              RemitoEntity(_tmpId,_tmpFecha,_tmpNombre,_tmpApellido,_tmpPatente,_tmpNumeroRemito,_tmpMotivoSalida,_tmpFotoPath,_tmpIsSynced,_tmpSyncTimestamp,_tmpCreatedAt,_tmpCodigoBarras,_tmpItemInventario,_tmpSyncError,_tmpFotosPaths)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getAllRemitos, but returns a single snapshot on a read-only
   * connection without a transaction, for callers that need the rows once instead of observing
   * them.
   */
  public override suspend fun getAllRemitosDirect(): List<RemitoEntity> {
    val _sql: String = "SELECT * FROM remitos ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfApellido: Int = getColumnIndexOrThrow(_stmt, "apellido")
        val _columnIndexOfPatente: Int = getColumnIndexOrThrow(_stmt, "patente")
        val _columnIndexOfNumeroRemito: Int = getColumnIndexOrThrow(_stmt, "numeroRemito")
        val _columnIndexOfMotivoSalida: Int = getColumnIndexOrThrow(_stmt, "motivoSalida")
        val _columnIndexOfFotoPath: Int = getColumnIndexOrThrow(_stmt, "fotoPath")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfItemInventario: Int = getColumnIndexOrThrow(_stmt, "itemInventario")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfFotosPaths: Int = getColumnIndexOrThrow(_stmt, "fotosPaths")
        val _result: MutableList<RemitoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RemitoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpApellido: String
          _tmpApellido = _stmt.getText(_columnIndexOfApellido)
          val _tmpPatente: String
          _tmpPatente = _stmt.getText(_columnIndexOfPatente)
          val _tmpNumeroRemito: String
          _tmpNumeroRemito = _stmt.getText(_columnIndexOfNumeroRemito)
          val _tmpMotivoSalida: String
          _tmpMotivoSalida = _stmt.getText(_columnIndexOfMotivoSalida)
          val _tmpFotoPath: String
          _tmpFotoPath = _stmt.getText(_columnIndexOfFotoPath)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCodigoBarras: String
          _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          val _tmpItemInventario: String
          _tmpItemInventario = _stmt.getText(_columnIndexOfItemInventario)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          val _tmpFotosPaths: String
          _tmpFotosPaths = _stmt.getText(_columnIndexOfFotosPaths)
          _item =
              RemitoEntity(_tmpId,_tmpFecha,_tmpNombre,_tmpApellido,_tmpPatente,_tmpNumeroRemito,_tmpMotivoSalida,_tmpFotoPath,_tmpIsSynced,_tmpSyncTimestamp,_tmpCreatedAt,_tmpCodigoBarras,_tmpItemInventario,_tmpSyncError,_tmpFotosPaths)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Oldest createdAt first. Rows with a recorded syncError are still returned, because
   * markSyncError leaves isSynced at 0.
   */
  public override suspend fun getPendingSyncRemitos(): List<RemitoEntity> {
    val _sql: String = "SELECT * FROM remitos WHERE isSynced = 0 ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfApellido: Int = getColumnIndexOrThrow(_stmt, "apellido")
        val _columnIndexOfPatente: Int = getColumnIndexOrThrow(_stmt, "patente")
        val _columnIndexOfNumeroRemito: Int = getColumnIndexOrThrow(_stmt, "numeroRemito")
        val _columnIndexOfMotivoSalida: Int = getColumnIndexOrThrow(_stmt, "motivoSalida")
        val _columnIndexOfFotoPath: Int = getColumnIndexOrThrow(_stmt, "fotoPath")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfItemInventario: Int = getColumnIndexOrThrow(_stmt, "itemInventario")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfFotosPaths: Int = getColumnIndexOrThrow(_stmt, "fotosPaths")
        val _result: MutableList<RemitoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RemitoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpApellido: String
          _tmpApellido = _stmt.getText(_columnIndexOfApellido)
          val _tmpPatente: String
          _tmpPatente = _stmt.getText(_columnIndexOfPatente)
          val _tmpNumeroRemito: String
          _tmpNumeroRemito = _stmt.getText(_columnIndexOfNumeroRemito)
          val _tmpMotivoSalida: String
          _tmpMotivoSalida = _stmt.getText(_columnIndexOfMotivoSalida)
          val _tmpFotoPath: String
          _tmpFotoPath = _stmt.getText(_columnIndexOfFotoPath)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCodigoBarras: String
          _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          val _tmpItemInventario: String
          _tmpItemInventario = _stmt.getText(_columnIndexOfItemInventario)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          val _tmpFotosPaths: String
          _tmpFotosPaths = _stmt.getText(_columnIndexOfFotosPaths)
          _item =
              RemitoEntity(_tmpId,_tmpFecha,_tmpNombre,_tmpApellido,_tmpPatente,_tmpNumeroRemito,_tmpMotivoSalida,_tmpFotoPath,_tmpIsSynced,_tmpSyncTimestamp,_tmpCreatedAt,_tmpCodigoBarras,_tmpItemInventario,_tmpSyncError,_tmpFotosPaths)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits null when no row has that id, and runs again after any write to `remitos`, not only
   * writes to this row.
   */
  public override fun getRemitoById(id: Long): Flow<RemitoEntity?> {
    val _sql: String = "SELECT * FROM remitos WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("remitos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single `?` in the query is placeholder 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfApellido: Int = getColumnIndexOrThrow(_stmt, "apellido")
        val _columnIndexOfPatente: Int = getColumnIndexOrThrow(_stmt, "patente")
        val _columnIndexOfNumeroRemito: Int = getColumnIndexOrThrow(_stmt, "numeroRemito")
        val _columnIndexOfMotivoSalida: Int = getColumnIndexOrThrow(_stmt, "motivoSalida")
        val _columnIndexOfFotoPath: Int = getColumnIndexOrThrow(_stmt, "fotoPath")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfItemInventario: Int = getColumnIndexOrThrow(_stmt, "itemInventario")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfFotosPaths: Int = getColumnIndexOrThrow(_stmt, "fotosPaths")
        val _result: RemitoEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpApellido: String
          _tmpApellido = _stmt.getText(_columnIndexOfApellido)
          val _tmpPatente: String
          _tmpPatente = _stmt.getText(_columnIndexOfPatente)
          val _tmpNumeroRemito: String
          _tmpNumeroRemito = _stmt.getText(_columnIndexOfNumeroRemito)
          val _tmpMotivoSalida: String
          _tmpMotivoSalida = _stmt.getText(_columnIndexOfMotivoSalida)
          val _tmpFotoPath: String
          _tmpFotoPath = _stmt.getText(_columnIndexOfFotoPath)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCodigoBarras: String
          _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          val _tmpItemInventario: String
          _tmpItemInventario = _stmt.getText(_columnIndexOfItemInventario)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          val _tmpFotosPaths: String
          _tmpFotosPaths = _stmt.getText(_columnIndexOfFotosPaths)
          _result =
              RemitoEntity(_tmpId,_tmpFecha,_tmpNombre,_tmpApellido,_tmpPatente,_tmpNumeroRemito,_tmpMotivoSalida,_tmpFotoPath,_tmpIsSynced,_tmpSyncTimestamp,_tmpCreatedAt,_tmpCodigoBarras,_tmpItemInventario,_tmpSyncError,_tmpFotosPaths)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row count and emits again after each write to `remitos`.
   */
  public override fun getTotalCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM remitos"
    return createFlow(__db, false, arrayOf("remitos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even on an empty table, so an empty table gives 0 from the query
        // itself and the else branch is a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the count; toInt() narrows the Long, wrapping for values above
          // Int.MAX_VALUE.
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
   * Counts the same rows getPendingSyncRemitos returns, including those with a syncError.
   */
  public override fun getPendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM remitos WHERE isSynced = 0"
    return createFlow(__db, false, arrayOf("remitos")) { _connection ->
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
   * One-shot read of the pending count on a read-only connection, for code that needs the number
   * once instead of a Flow.
   */
  public override suspend fun getPendingCountDirect(): Int {
    val _sql: String = "SELECT COUNT(*) FROM remitos WHERE isSynced = 0"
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
   * Deletes by key without needing an entity; a missing id deletes nothing, and no count is
   * returned.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM remitos WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // step() executes the DELETE; a write statement returns no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets isSynced to 1, stores syncTime and clears syncError to an empty string in one statement.
   * Afterwards the row drops out of getPendingSyncRemitos and the pending counts, and
   * purgeSyncedRemitos will delete it.
   */
  public override suspend fun markAsSynced(id: Long, syncTime: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE remitos SET isSynced = 1, syncTimestamp = ?, syncError = '' WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, syncTime)
      // Argument order follows the placeholders: 1 is syncTimestamp, 2 is the WHERE id.
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores only the error text; isSynced is not changed, so a pending row stays pending and is
   * returned again by the next getPendingSyncRemitos.
   */
  public override suspend fun markSyncError(id: Long, error: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE remitos SET syncError = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholder 1 is syncError and placeholder 2 is the id; a later error for the same row
      // replaces the earlier text.
      _stmt.bindText(_argIndex, error)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row already marked synced in one write transaction and returns how many were
   * removed.
   */
  public override suspend fun purgeSyncedRemitos(): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM remitos WHERE isSynced = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      // getTotalChangedRows reads the change count of the last statement on this same connection,
      // so it must run right after step(): with three synced rows and two pending ones it returns
      // 3 and leaves the two pending rows.
      val _result: Int = getTotalChangedRows(_connection)
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to a Long, a String or a Boolean converted
     * inline above, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
