/*
 * Stores, reads and watches rows of the SQLite table `novedades` through Room, implementing the
 * NovedadDao interface. Three statement adapters are built once in the constructor and handle
 * inserting, deleting and updating whole entities. Every other method prepares its SQL on each
 * call, binds parameters by 1-based position, steps the statement and closes it in a finally
 * block. Writes go through performSuspending inside a write transaction, one-shot reads run
 * read-only without a transaction, and the Flow methods use createFlow so they run their query
 * again whenever the `novedades` table changes. Sync state lives in three columns, isSynced,
 * syncTimestamp and syncError, which markAsSynced, markSyncError and purgeSyncedNovedades change.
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

/**
 * Takes the RoomDatabase in its constructor and keeps it for every query, so all reads and writes
 * share that database's connections and its invalidation tracking, which the Flow methods need in
 * order to emit again after writes.
 */
@Suppress("UnnecessaryVariable", "REDUNDANT_NULLABLE", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
public class NovedadDao_Impl(
  __db: RoomDatabase,
) : NovedadDao {
  /**
   * Passed to performSuspending and createFlow; it is assigned first in the init block because the
   * adapters and every method depend on it.
   */
  private val __db: RoomDatabase

  /**
   * Holds the prepared INSERT for a whole entity; insertNovedad uses it, and its bind order must
   * match the column list in its SQL exactly.
   */
  private val __insertAdapterOfNovedadEntity: EntityInsertAdapter<NovedadEntity>

  /**
   * Deletes by primary key only; no other field of the entity passed in affects which row is
   * removed.
   */
  private val __deleteAdapterOfNovedadEntity: EntityDeleteOrUpdateAdapter<NovedadEntity>

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private val __updateAdapterOfNovedadEntity: EntityDeleteOrUpdateAdapter<NovedadEntity>
  /**
   * The adapters are anonymous objects that each pair a SQL string with a bind function, and the
   * placeholder positions are 1-based. Reordering a column in the SQL without reordering the
   * matching bind call would write values into the wrong columns without any error.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfNovedadEntity = object : EntityInsertAdapter<NovedadEntity>() {
      // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns a new row id. For example, an
      // entity with id 0 gets the next free id, while one with id 7 is inserted as 7. INSERT OR
      // ABORT makes a clash with an existing id fail the statement instead of replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `novedades` (`id`,`fecha`,`hora`,`tipo`,`titulo`,`detalle`,`guardiaResponsable`,`prioridad`,`fotosPathsJson`,`videoPath`,`createdAt`,`isSynced`,`syncTimestamp`,`syncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NovedadEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.hora)
        statement.bindText(4, entity.tipo)
        statement.bindText(5, entity.titulo)
        statement.bindText(6, entity.detalle)
        statement.bindText(7, entity.guardiaResponsable)
        statement.bindText(8, entity.prioridad)
        statement.bindText(9, entity.fotosPathsJson)
        statement.bindText(10, entity.videoPath)
        statement.bindLong(11, entity.createdAt)
        // SQLite has no boolean type, so isSynced is stored as 1 for true and 0 for false; the
        // pending-sync queries below filter on `isSynced = 0` and rely on this encoding.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.syncTimestamp)
        statement.bindText(14, entity.syncError)
      }
    }
    this.__deleteAdapterOfNovedadEntity = object : EntityDeleteOrUpdateAdapter<NovedadEntity>() {
      // Matches on `id` alone, so a row is deleted even if its other columns differ from the
      // entity passed in; if no row has that id, nothing changes.
      protected override fun createQuery(): String = "DELETE FROM `novedades` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NovedadEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfNovedadEntity = object : EntityDeleteOrUpdateAdapter<NovedadEntity>() {
      // The id appears twice, once in SET and once in WHERE. Both take entity.id, so the key
      // itself never changes and only the other thirteen columns are rewritten.
      protected override fun createQuery(): String = "UPDATE OR ABORT `novedades` SET `id` = ?,`fecha` = ?,`hora` = ?,`tipo` = ?,`titulo` = ?,`detalle` = ?,`guardiaResponsable` = ?,`prioridad` = ?,`fotosPathsJson` = ?,`videoPath` = ?,`createdAt` = ?,`isSynced` = ?,`syncTimestamp` = ?,`syncError` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NovedadEntity) {
        // Parameters 1 to 14 follow the SET list in the same order as the insert binding.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.hora)
        statement.bindText(4, entity.tipo)
        statement.bindText(5, entity.titulo)
        statement.bindText(6, entity.detalle)
        statement.bindText(7, entity.guardiaResponsable)
        statement.bindText(8, entity.prioridad)
        statement.bindText(9, entity.fotosPathsJson)
        statement.bindText(10, entity.videoPath)
        statement.bindLong(11, entity.createdAt)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.syncTimestamp)
        statement.bindText(14, entity.syncError)
        // The fifteenth placeholder is the WHERE clause, which selects the row to update.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction because the second argument (read-only) is false and the third (in
   * transaction) is true. It returns the row id SQLite gave the new row, which is how callers
   * learn the id assigned when they passed 0.
   */
  public override suspend fun insertNovedad(novedad: NovedadEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNovedadEntity.insertAndReturnId(_connection, novedad)
  }

  /**
   * The row count returned by handle is dropped, so callers cannot tell whether a row matched.
   */
  public override suspend fun deleteNovedad(novedad: NovedadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfNovedadEntity.handle(_connection, novedad)
  }

  /**
   * As with delete, an entity whose id matches no row is updated silently as zero rows.
   */
  public override suspend fun updateNovedad(novedad: NovedadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfNovedadEntity.handle(_connection, novedad)
  }

  /**
   * Emits the full table newest first. The list is rebuilt from scratch each time any write
   * touches `novedades`, so a collector receives a new List after every insert, update or delete.
   */
  public override fun getAllNovedades(): Flow<List<NovedadEntity>> {
    val _sql: String = "SELECT * FROM novedades ORDER BY createdAt DESC"
    // createFlow registers the query on the `novedades` table so the block runs again on each
    // invalidation. The `false` means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("novedades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per query rather than hard-coded, so `SELECT
        // *` keeps working if the column order in the table changes. A column that is missing
        // throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDetalle: Int = getColumnIndexOrThrow(_stmt, "detalle")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfPrioridad: Int = getColumnIndexOrThrow(_stmt, "prioridad")
        val _columnIndexOfFotosPathsJson: Int = getColumnIndexOrThrow(_stmt, "fotosPathsJson")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        // An empty table yields an empty list, not null.
        val _result: MutableList<NovedadEntity> = mutableListOf()
        // step returns true for each row and false once the rows are used up, so the loop reads
        // every matching row exactly once.
        while (_stmt.step()) {
          val _item: NovedadEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDetalle: String
          _tmpDetalle = _stmt.getText(_columnIndexOfDetalle)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpPrioridad: String
          _tmpPrioridad = _stmt.getText(_columnIndexOfPrioridad)
          val _tmpFotosPathsJson: String
          _tmpFotosPathsJson = _stmt.getText(_columnIndexOfFotosPathsJson)
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Any non-zero stored value reads back as true, which mirrors the 1/0 written by the
          // adapters.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          // The arguments are positional and must stay in the NovedadEntity constructor's
          // parameter order, because several adjacent fields share the String type and a swap
          // would still compile.
          _item = NovedadEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpTitulo,_tmpDetalle,_tmpGuardiaResponsable,_tmpPrioridad,_tmpFotosPathsJson,_tmpVideoPath,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even if a column lookup or a row read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getAllNovedades but limited to rows whose fecha equals the argument exactly,
   * as a text comparison. The Flow still reacts to every change in the table, not just to rows on
   * that date.
   */
  public override fun getNovedadesByDate(fecha: String): Flow<List<NovedadEntity>> {
    val _sql: String = "SELECT * FROM novedades WHERE fecha = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("novedades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date is bound as a parameter rather than joined into the SQL text, so quotes in the
        // value cannot alter the query.
        _stmt.bindText(_argIndex, fecha)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDetalle: Int = getColumnIndexOrThrow(_stmt, "detalle")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfPrioridad: Int = getColumnIndexOrThrow(_stmt, "prioridad")
        val _columnIndexOfFotosPathsJson: Int = getColumnIndexOrThrow(_stmt, "fotosPathsJson")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<NovedadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NovedadEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDetalle: String
          _tmpDetalle = _stmt.getText(_columnIndexOfDetalle)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpPrioridad: String
          _tmpPrioridad = _stmt.getText(_columnIndexOfPrioridad)
          val _tmpFotosPathsJson: String
          _tmpFotosPathsJson = _stmt.getText(_columnIndexOfFotosPathsJson)
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = NovedadEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpTitulo,_tmpDetalle,_tmpGuardiaResponsable,_tmpPrioridad,_tmpFotosPathsJson,_tmpVideoPath,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns once instead of observing changes. The bound is inclusive and ordered oldest first, so
   * a row whose createdAt equals sinceTimestamp is included.
   */
  public override suspend fun getNovedadesSince(sinceTimestamp: Long): List<NovedadEntity> {
    val _sql: String = "SELECT * FROM novedades WHERE createdAt >= ? ORDER BY createdAt ASC"
    // Read-only and outside a transaction (true, false), so it can run alongside other readers.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // sinceTimestamp is compared with createdAt as a raw Long, so it must use the same unit
        // and epoch as the createdAt values written at insert.
        _stmt.bindLong(_argIndex, sinceTimestamp)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDetalle: Int = getColumnIndexOrThrow(_stmt, "detalle")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfPrioridad: Int = getColumnIndexOrThrow(_stmt, "prioridad")
        val _columnIndexOfFotosPathsJson: Int = getColumnIndexOrThrow(_stmt, "fotosPathsJson")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<NovedadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NovedadEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDetalle: String
          _tmpDetalle = _stmt.getText(_columnIndexOfDetalle)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpPrioridad: String
          _tmpPrioridad = _stmt.getText(_columnIndexOfPrioridad)
          val _tmpFotosPathsJson: String
          _tmpFotosPathsJson = _stmt.getText(_columnIndexOfFotosPathsJson)
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = NovedadEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpTitulo,_tmpDetalle,_tmpGuardiaResponsable,_tmpPrioridad,_tmpFotosPathsJson,_tmpVideoPath,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most 100 rows, newest createdAt first. With 150 rows stored, the 50 oldest are left
   * out, and with fewer than 100 every row is returned.
   */
  public override suspend fun getRecentNovedadesSync(): List<NovedadEntity> {
    val _sql: String = "SELECT * FROM novedades ORDER BY createdAt DESC LIMIT 100"
    // A one-shot suspend read, unlike getAllNovedades, which keeps emitting.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDetalle: Int = getColumnIndexOrThrow(_stmt, "detalle")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfPrioridad: Int = getColumnIndexOrThrow(_stmt, "prioridad")
        val _columnIndexOfFotosPathsJson: Int = getColumnIndexOrThrow(_stmt, "fotosPathsJson")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<NovedadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NovedadEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDetalle: String
          _tmpDetalle = _stmt.getText(_columnIndexOfDetalle)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpPrioridad: String
          _tmpPrioridad = _stmt.getText(_columnIndexOfPrioridad)
          val _tmpFotosPathsJson: String
          _tmpFotosPathsJson = _stmt.getText(_columnIndexOfFotosPathsJson)
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = NovedadEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpTitulo,_tmpDetalle,_tmpGuardiaResponsable,_tmpPrioridad,_tmpFotosPathsJson,_tmpVideoPath,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists rows still waiting for sync, oldest first, so earlier records come first for whoever
   * processes them. markSyncError does not change isSynced, so a row that failed keeps appearing
   * here until markAsSynced sets it to 1.
   */
  public override suspend fun getPendingSyncNovedades(): List<NovedadEntity> {
    // Only the value 0 matches; the adapters never write any other value than 0 or 1.
    val _sql: String = "SELECT * FROM novedades WHERE isSynced = 0 ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHora: Int = getColumnIndexOrThrow(_stmt, "hora")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDetalle: Int = getColumnIndexOrThrow(_stmt, "detalle")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt, "guardiaResponsable")
        val _columnIndexOfPrioridad: Int = getColumnIndexOrThrow(_stmt, "prioridad")
        val _columnIndexOfFotosPathsJson: Int = getColumnIndexOrThrow(_stmt, "fotosPathsJson")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<NovedadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NovedadEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHora: String
          _tmpHora = _stmt.getText(_columnIndexOfHora)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDetalle: String
          _tmpDetalle = _stmt.getText(_columnIndexOfDetalle)
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpPrioridad: String
          _tmpPrioridad = _stmt.getText(_columnIndexOfPrioridad)
          val _tmpFotosPathsJson: String
          _tmpFotosPathsJson = _stmt.getText(_columnIndexOfFotosPathsJson)
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item = NovedadEntity(_tmpId,_tmpFecha,_tmpHora,_tmpTipo,_tmpTitulo,_tmpDetalle,_tmpGuardiaResponsable,_tmpPrioridad,_tmpFotosPathsJson,_tmpVideoPath,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of unsynced rows and emits it again after every change to the table, for
   * example dropping by one after each markAsSynced.
   */
  public override fun getPendingSyncCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM novedades WHERE isSynced = 0"
    return createFlow(__db, false, arrayOf("novedades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always produces exactly one row, so the else branch that yields 0 only guards
        // against step finding none.
        if (_stmt.step()) {
          val _tmp: Int
          // The single result column is read by index 0 because COUNT(*) has no column name to
          // look up.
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
   * Works like getPendingSyncCount without the filter, counting every row whether synced or not.
   */
  public override fun getTotalCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM novedades"
    return createFlow(__db, false, arrayOf("novedades")) { _connection ->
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
   * Deletes by key without needing a loaded entity; an id with no matching row changes nothing and
   * raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM novedades WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A DELETE returns no rows, so one step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks a row as synced in one statement: isSynced becomes 1, syncTimestamp takes the given time
   * and syncError is reset to the empty string, so an earlier error does not remain on a row now
   * counted as synced.
   */
  public override suspend fun markAsSynced(id: Long, syncTime: Long): Unit {
    val _sql: String = "UPDATE novedades SET isSynced = 1, syncTimestamp = ?, syncError = '' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, syncTime)
        // Parameter indices follow the order of the placeholders in the SQL: syncTime goes into
        // SET as the first, and id into WHERE as the second.
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the error text only; isSynced and syncTimestamp keep their values, so the row stays in
   * the pending set and in getPendingSyncCount.
   */
  public override suspend fun markSyncError(id: Long, error: String): Unit {
    val _sql: String = "UPDATE novedades SET syncError = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The error text is bound as a parameter, so any characters in it are stored as they are.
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
   * Deletes every row already marked synced and returns how many were removed; unsynced rows are
   * never touched.
   */
  public override suspend fun purgeSyncedNovedades(): Int {
    val _sql: String = "DELETE FROM novedades WHERE isSynced = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // getTotalChangedRows reads the change count of the last statement on this same
        // connection, so it must run right after step and before any other write. For example,
        // with 5 rows synced and 3 pending, it returns 5 and leaves 3 rows.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO needs; the list is empty because every column maps
   * directly to Long, String or the 1/0 Boolean handled inline.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
