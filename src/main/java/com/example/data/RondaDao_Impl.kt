/*
 * Maps RondaEntity objects to and from rows of the rondas_control table for the RondaDao
 * interface, using the Room database passed to the constructor. Writes go through three statement
 * adapters created once per instance, each binding entity fields to numbered placeholders, and
 * every write method runs inside a transaction via performSuspending. Reads prepare a SELECT, look
 * up each column index by name, step through the rows and rebuild entities field by field, closing
 * the statement in a finally block. The two Flow methods re-run their query whenever Room sees a
 * write to rondas_control, so inserts, updates, deletes and markAsSynced all reach observers.
 * Booleans are stored as 0 or 1, and Ints are widened to Long on write and narrowed back on read.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements RondaDao against one RoomDatabase and keeps no state of its own besides that database
 * and the three write adapters built at construction.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class RondaDao_Impl(
  private val db: RoomDatabase,
) : RondaDao {
  /**
   * Shared by every insertRonda call. The SQL lists 17 columns with 17 placeholders, and bind must
   * fill them in the same order, so a new RondaEntity field needs matching changes to both the
   * column list and the bind positions.
   */
  private val insertAdapterOfRondaEntity: EntityInsertAdapter<RondaEntity> =
      object : EntityInsertAdapter<RondaEntity>() {
    // OR ABORT makes a constraint conflict, such as an id that already exists, fail the statement
    // with an exception instead of replacing the row. nullif(?, 0) turns an id of 0 into NULL,
    // while any other id, say 42, is stored as 42.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `rondas_control` (`id`,`fecha`,`horaInicio`,`horaFin`,`guardia`,`objetivo`,`tipoRonda`,`estado`,`totalPuntos`,`puntosVerificados`,`detallePuntosJson`,`gpsTrackJson`,`distanciaMetros`,`observaciones`,`isSynced`,`syncTimestamp`,`syncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RondaEntity) {
      // The raw id is bound here, and the 0-to-NULL choice happens inside SQLite through nullif.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.fecha)
      statement.bindText(3, entity.horaInicio)
      statement.bindText(4, entity.horaFin)
      statement.bindText(5, entity.guardia)
      statement.bindText(6, entity.objetivo)
      statement.bindText(7, entity.tipoRonda)
      statement.bindText(8, entity.estado)
      // Int counts are stored as 64-bit integers, and the readers below narrow them back with
      // toInt.
      statement.bindLong(9, entity.totalPuntos.toLong())
      statement.bindLong(10, entity.puntosVerificados.toLong())
      statement.bindText(11, entity.detallePuntosJson)
      statement.bindText(12, entity.gpsTrackJson)
      statement.bindDouble(13, entity.distanciaMetros)
      statement.bindText(14, entity.observaciones)
      // true is written as 1 and false as 0. getPendingSyncRondas filters on isSynced = 0, so it
      // depends on false being stored as exactly 0.
      val _tmp: Int = if (entity.isSynced) 1 else 0
      statement.bindLong(15, _tmp.toLong())
      statement.bindLong(16, entity.syncTimestamp)
      statement.bindText(17, entity.syncError)
    }
  }

  /**
   * Matches rows on id alone and ignores every other field of the passed entity, so a stale copy
   * with the right id still removes the row.
   */
  private val deleteAdapterOfRondaEntity: EntityDeleteOrUpdateAdapter<RondaEntity> =
      object : EntityDeleteOrUpdateAdapter<RondaEntity>() {
    // If no row has that id, the statement changes nothing and raises no error.
    protected override fun createQuery(): String = "DELETE FROM `rondas_control` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: RondaEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Rewrites all 17 columns of the row whose id matches the entity. Fields are bound in the same
   * order as in the insert adapter, plus one extra position for the WHERE clause.
   */
  private val updateAdapterOfRondaEntity: EntityDeleteOrUpdateAdapter<RondaEntity> =
      object : EntityDeleteOrUpdateAdapter<RondaEntity>() {
    // OR ABORT makes a constraint violation fail the whole statement. An id that is not in the
    // table updates zero rows.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `rondas_control` SET `id` = ?,`fecha` = ?,`horaInicio` = ?,`horaFin` = ?,`guardia` = ?,`objetivo` = ?,`tipoRonda` = ?,`estado` = ?,`totalPuntos` = ?,`puntosVerificados` = ?,`detallePuntosJson` = ?,`gpsTrackJson` = ?,`distanciaMetros` = ?,`observaciones` = ?,`isSynced` = ?,`syncTimestamp` = ?,`syncError` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: RondaEntity) {
      // Position 1 sets id and position 18 selects the row, and both receive entity.id. For an
      // entity with id 7, the statement runs as SET id = 7 ... WHERE id = 7, so the key never
      // changes.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.fecha)
      statement.bindText(3, entity.horaInicio)
      statement.bindText(4, entity.horaFin)
      statement.bindText(5, entity.guardia)
      statement.bindText(6, entity.objetivo)
      statement.bindText(7, entity.tipoRonda)
      statement.bindText(8, entity.estado)
      statement.bindLong(9, entity.totalPuntos.toLong())
      statement.bindLong(10, entity.puntosVerificados.toLong())
      statement.bindText(11, entity.detallePuntosJson)
      statement.bindText(12, entity.gpsTrackJson)
      statement.bindDouble(13, entity.distanciaMetros)
      statement.bindText(14, entity.observaciones)
      val _tmp: Int = if (entity.isSynced) 1 else 0
      statement.bindLong(15, _tmp.toLong())
      statement.bindLong(16, entity.syncTimestamp)
      statement.bindText(17, entity.syncError)
      // Binds the WHERE id. Without it the 18th placeholder would stay NULL, and id = NULL matches
      // no row, so the update would silently do nothing.
      statement.bindLong(18, entity.id)
    }
  }

  /**
   * Runs on a writable connection inside a transaction; the false and true flags are isReadOnly
   * and inTransaction. Returns the rowid of the inserted row. If the insert aborts, the exception
   * propagates out of this call.
   */
  public override suspend fun insertRonda(ronda: RondaEntity): Long = performSuspending(db, false, true) {
      _connection ->
    insertAdapterOfRondaEntity.insertAndReturnId(_connection, ronda)
  }

  /**
   * Deletes inside a write transaction. The count of removed rows returned by handle is discarded,
   * so callers cannot tell whether a row existed.
   */
  public override suspend fun deleteRonda(ronda: RondaEntity): Unit = performSuspending(db, false, true) {
      _connection ->
    deleteAdapterOfRondaEntity.handle(_connection, ronda)
  }

  /**
   * Updates inside a write transaction. Like deleteRonda, it drops the affected-row count, so
   * updating an id that is not stored is a silent no-op.
   */
  public override suspend fun updateRonda(ronda: RondaEntity): Unit = performSuspending(db, false, true) {
      _connection ->
    updateAdapterOfRondaEntity.handle(_connection, ronda)
  }

  /**
   * Returns a Flow that runs the query when collected and again each time rondas_control is
   * written. Each emission is a fresh list ordered by highest id first, and an empty table emits
   * an empty list.
   */
  public override fun getAllRondas(): Flow<List<RondaEntity>> {
    val _sql: String = "SELECT * FROM rondas_control ORDER BY id DESC"
    // false keeps the query out of a transaction. The table-name array tells Room which table's
    // changes should re-run the block.
    return createFlow(db, false, arrayOf("rondas_control")) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name because SELECT * returns columns in table order. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraInicio: Int = getColumnIndexOrThrow(_stmt, "horaInicio")
        val _columnIndexOfHoraFin: Int = getColumnIndexOrThrow(_stmt, "horaFin")
        val _columnIndexOfGuardia: Int = getColumnIndexOrThrow(_stmt, "guardia")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfTipoRonda: Int = getColumnIndexOrThrow(_stmt, "tipoRonda")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfTotalPuntos: Int = getColumnIndexOrThrow(_stmt, "totalPuntos")
        val _columnIndexOfPuntosVerificados: Int = getColumnIndexOrThrow(_stmt, "puntosVerificados")
        val _columnIndexOfDetallePuntosJson: Int = getColumnIndexOrThrow(_stmt, "detallePuntosJson")
        val _columnIndexOfGpsTrackJson: Int = getColumnIndexOrThrow(_stmt, "gpsTrackJson")
        val _columnIndexOfDistanciaMetros: Int = getColumnIndexOrThrow(_stmt, "distanciaMetros")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        // A new list is built on every run, so each emission is a separate list object.
        val _result: MutableList<RondaEntity> = mutableListOf()
        // step advances one row at a time and returns false after the last, so the list keeps the
        // ORDER BY order.
        while (_stmt.step()) {
          val _item: RondaEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraInicio: String
          _tmpHoraInicio = _stmt.getText(_columnIndexOfHoraInicio)
          val _tmpHoraFin: String
          _tmpHoraFin = _stmt.getText(_columnIndexOfHoraFin)
          val _tmpGuardia: String
          _tmpGuardia = _stmt.getText(_columnIndexOfGuardia)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpTipoRonda: String
          _tmpTipoRonda = _stmt.getText(_columnIndexOfTipoRonda)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpTotalPuntos: Int
          // toInt keeps only the low 32 bits, so a stored value outside Int range would come back
          // altered. The insert and update paths here only ever write Int values to this column.
          _tmpTotalPuntos = _stmt.getLong(_columnIndexOfTotalPuntos).toInt()
          val _tmpPuntosVerificados: Int
          _tmpPuntosVerificados = _stmt.getLong(_columnIndexOfPuntosVerificados).toInt()
          val _tmpDetallePuntosJson: String
          _tmpDetallePuntosJson = _stmt.getText(_columnIndexOfDetallePuntosJson)
          val _tmpGpsTrackJson: String
          _tmpGpsTrackJson = _stmt.getText(_columnIndexOfGpsTrackJson)
          val _tmpDistanciaMetros: Double
          _tmpDistanciaMetros = _stmt.getDouble(_columnIndexOfDistanciaMetros)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          // Any nonzero stored value reads as true, while the writers in this class only store 0
          // or 1.
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          // Arguments are positional and must follow RondaEntity's constructor order. Swapping two
          // String columns would still compile but would mix up the fields.
          _item =
              RondaEntity(_tmpId,_tmpFecha,_tmpHoraInicio,_tmpHoraFin,_tmpGuardia,_tmpObjetivo,_tmpTipoRonda,_tmpEstado,_tmpTotalPuntos,_tmpPuntosVerificados,_tmpDetallePuntosJson,_tmpGpsTrackJson,_tmpDistanciaMetros,_tmpObservaciones,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        // The list is the block's result and becomes the value the Flow emits.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and outside a transaction, with flags true and false. LIMIT 1 stops at the first
   * match, and the result is null when no row has that id.
   */
  public override suspend fun getRondaById(id: Long): RondaEntity? {
    val _sql: String = "SELECT * FROM rondas_control WHERE id = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are 1-based, so the single id goes to index 1.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraInicio: Int = getColumnIndexOrThrow(_stmt, "horaInicio")
        val _columnIndexOfHoraFin: Int = getColumnIndexOrThrow(_stmt, "horaFin")
        val _columnIndexOfGuardia: Int = getColumnIndexOrThrow(_stmt, "guardia")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfTipoRonda: Int = getColumnIndexOrThrow(_stmt, "tipoRonda")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfTotalPuntos: Int = getColumnIndexOrThrow(_stmt, "totalPuntos")
        val _columnIndexOfPuntosVerificados: Int = getColumnIndexOrThrow(_stmt, "puntosVerificados")
        val _columnIndexOfDetallePuntosJson: Int = getColumnIndexOrThrow(_stmt, "detallePuntosJson")
        val _columnIndexOfGpsTrackJson: Int = getColumnIndexOrThrow(_stmt, "gpsTrackJson")
        val _columnIndexOfDistanciaMetros: Int = getColumnIndexOrThrow(_stmt, "distanciaMetros")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: RondaEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraInicio: String
          _tmpHoraInicio = _stmt.getText(_columnIndexOfHoraInicio)
          val _tmpHoraFin: String
          _tmpHoraFin = _stmt.getText(_columnIndexOfHoraFin)
          val _tmpGuardia: String
          _tmpGuardia = _stmt.getText(_columnIndexOfGuardia)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpTipoRonda: String
          _tmpTipoRonda = _stmt.getText(_columnIndexOfTipoRonda)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpTotalPuntos: Int
          _tmpTotalPuntos = _stmt.getLong(_columnIndexOfTotalPuntos).toInt()
          val _tmpPuntosVerificados: Int
          _tmpPuntosVerificados = _stmt.getLong(_columnIndexOfPuntosVerificados).toInt()
          val _tmpDetallePuntosJson: String
          _tmpDetallePuntosJson = _stmt.getText(_columnIndexOfDetallePuntosJson)
          val _tmpGpsTrackJson: String
          _tmpGpsTrackJson = _stmt.getText(_columnIndexOfGpsTrackJson)
          val _tmpDistanciaMetros: Double
          _tmpDistanciaMetros = _stmt.getDouble(_columnIndexOfDistanciaMetros)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _result =
              RondaEntity(_tmpId,_tmpFecha,_tmpHoraInicio,_tmpHoraFin,_tmpGuardia,_tmpObjetivo,_tmpTipoRonda,_tmpEstado,_tmpTotalPuntos,_tmpPuntosVerificados,_tmpDetallePuntosJson,_tmpGpsTrackJson,_tmpDistanciaMetros,_tmpObservaciones,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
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
   * Returns the row whose estado is EN_CURSO. If several match, ORDER BY id DESC picks the highest
   * id; with rows 3 and 9 both EN_CURSO, row 9 is returned. The result is null when none match.
   */
  public override suspend fun getActiveRonda(): RondaEntity? {
    // The state value is a literal in the SQL text rather than a bound parameter, so this query
    // and getActiveRondaFlow must be changed together.
    val _sql: String = "SELECT * FROM rondas_control WHERE estado = 'EN_CURSO' ORDER BY id DESC LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraInicio: Int = getColumnIndexOrThrow(_stmt, "horaInicio")
        val _columnIndexOfHoraFin: Int = getColumnIndexOrThrow(_stmt, "horaFin")
        val _columnIndexOfGuardia: Int = getColumnIndexOrThrow(_stmt, "guardia")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfTipoRonda: Int = getColumnIndexOrThrow(_stmt, "tipoRonda")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfTotalPuntos: Int = getColumnIndexOrThrow(_stmt, "totalPuntos")
        val _columnIndexOfPuntosVerificados: Int = getColumnIndexOrThrow(_stmt, "puntosVerificados")
        val _columnIndexOfDetallePuntosJson: Int = getColumnIndexOrThrow(_stmt, "detallePuntosJson")
        val _columnIndexOfGpsTrackJson: Int = getColumnIndexOrThrow(_stmt, "gpsTrackJson")
        val _columnIndexOfDistanciaMetros: Int = getColumnIndexOrThrow(_stmt, "distanciaMetros")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: RondaEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraInicio: String
          _tmpHoraInicio = _stmt.getText(_columnIndexOfHoraInicio)
          val _tmpHoraFin: String
          _tmpHoraFin = _stmt.getText(_columnIndexOfHoraFin)
          val _tmpGuardia: String
          _tmpGuardia = _stmt.getText(_columnIndexOfGuardia)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpTipoRonda: String
          _tmpTipoRonda = _stmt.getText(_columnIndexOfTipoRonda)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpTotalPuntos: Int
          _tmpTotalPuntos = _stmt.getLong(_columnIndexOfTotalPuntos).toInt()
          val _tmpPuntosVerificados: Int
          _tmpPuntosVerificados = _stmt.getLong(_columnIndexOfPuntosVerificados).toInt()
          val _tmpDetallePuntosJson: String
          _tmpDetallePuntosJson = _stmt.getText(_columnIndexOfDetallePuntosJson)
          val _tmpGpsTrackJson: String
          _tmpGpsTrackJson = _stmt.getText(_columnIndexOfGpsTrackJson)
          val _tmpDistanciaMetros: Double
          _tmpDistanciaMetros = _stmt.getDouble(_columnIndexOfDistanciaMetros)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _result =
              RondaEntity(_tmpId,_tmpFecha,_tmpHoraInicio,_tmpHoraFin,_tmpGuardia,_tmpObjetivo,_tmpTipoRonda,_tmpEstado,_tmpTotalPuntos,_tmpPuntosVerificados,_tmpDetallePuntosJson,_tmpGpsTrackJson,_tmpDistanciaMetros,_tmpObservaciones,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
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
   * Observed form of getActiveRonda. It emits the current EN_CURSO row or null, and re-runs after
   * any write to rondas_control, including writes that do not touch that row.
   */
  public override fun getActiveRondaFlow(): Flow<RondaEntity?> {
    val _sql: String = "SELECT * FROM rondas_control WHERE estado = 'EN_CURSO' ORDER BY id DESC LIMIT 1"
    return createFlow(db, false, arrayOf("rondas_control")) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraInicio: Int = getColumnIndexOrThrow(_stmt, "horaInicio")
        val _columnIndexOfHoraFin: Int = getColumnIndexOrThrow(_stmt, "horaFin")
        val _columnIndexOfGuardia: Int = getColumnIndexOrThrow(_stmt, "guardia")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfTipoRonda: Int = getColumnIndexOrThrow(_stmt, "tipoRonda")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfTotalPuntos: Int = getColumnIndexOrThrow(_stmt, "totalPuntos")
        val _columnIndexOfPuntosVerificados: Int = getColumnIndexOrThrow(_stmt, "puntosVerificados")
        val _columnIndexOfDetallePuntosJson: Int = getColumnIndexOrThrow(_stmt, "detallePuntosJson")
        val _columnIndexOfGpsTrackJson: Int = getColumnIndexOrThrow(_stmt, "gpsTrackJson")
        val _columnIndexOfDistanciaMetros: Int = getColumnIndexOrThrow(_stmt, "distanciaMetros")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        // After updateRonda moves the active row's estado away from EN_CURSO, the next emission is
        // null, or an older EN_CURSO row if one exists.
        val _result: RondaEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraInicio: String
          _tmpHoraInicio = _stmt.getText(_columnIndexOfHoraInicio)
          val _tmpHoraFin: String
          _tmpHoraFin = _stmt.getText(_columnIndexOfHoraFin)
          val _tmpGuardia: String
          _tmpGuardia = _stmt.getText(_columnIndexOfGuardia)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpTipoRonda: String
          _tmpTipoRonda = _stmt.getText(_columnIndexOfTipoRonda)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpTotalPuntos: Int
          _tmpTotalPuntos = _stmt.getLong(_columnIndexOfTotalPuntos).toInt()
          val _tmpPuntosVerificados: Int
          _tmpPuntosVerificados = _stmt.getLong(_columnIndexOfPuntosVerificados).toInt()
          val _tmpDetallePuntosJson: String
          _tmpDetallePuntosJson = _stmt.getText(_columnIndexOfDetallePuntosJson)
          val _tmpGpsTrackJson: String
          _tmpGpsTrackJson = _stmt.getText(_columnIndexOfGpsTrackJson)
          val _tmpDistanciaMetros: Double
          _tmpDistanciaMetros = _stmt.getDouble(_columnIndexOfDistanciaMetros)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _result =
              RondaEntity(_tmpId,_tmpFecha,_tmpHoraInicio,_tmpHoraFin,_tmpGuardia,_tmpObjetivo,_tmpTipoRonda,_tmpEstado,_tmpTotalPuntos,_tmpPuntosVerificados,_tmpDetallePuntosJson,_tmpGpsTrackJson,_tmpDistanciaMetros,_tmpObservaciones,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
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
   * Returns every row with isSynced = 0, lowest id first, and an empty list when nothing is
   * pending. A row leaves this result once markAsSynced sets its isSynced to 1.
   */
  public override suspend fun getPendingSyncRondas(): List<RondaEntity> {
    val _sql: String = "SELECT * FROM rondas_control WHERE isSynced = 0 ORDER BY id ASC"
    // Read-only and outside a transaction, so nothing holds these rows between this read and a
    // later markAsSynced call.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraInicio: Int = getColumnIndexOrThrow(_stmt, "horaInicio")
        val _columnIndexOfHoraFin: Int = getColumnIndexOrThrow(_stmt, "horaFin")
        val _columnIndexOfGuardia: Int = getColumnIndexOrThrow(_stmt, "guardia")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfTipoRonda: Int = getColumnIndexOrThrow(_stmt, "tipoRonda")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfTotalPuntos: Int = getColumnIndexOrThrow(_stmt, "totalPuntos")
        val _columnIndexOfPuntosVerificados: Int = getColumnIndexOrThrow(_stmt, "puntosVerificados")
        val _columnIndexOfDetallePuntosJson: Int = getColumnIndexOrThrow(_stmt, "detallePuntosJson")
        val _columnIndexOfGpsTrackJson: Int = getColumnIndexOrThrow(_stmt, "gpsTrackJson")
        val _columnIndexOfDistanciaMetros: Int = getColumnIndexOrThrow(_stmt, "distanciaMetros")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _result: MutableList<RondaEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RondaEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraInicio: String
          _tmpHoraInicio = _stmt.getText(_columnIndexOfHoraInicio)
          val _tmpHoraFin: String
          _tmpHoraFin = _stmt.getText(_columnIndexOfHoraFin)
          val _tmpGuardia: String
          _tmpGuardia = _stmt.getText(_columnIndexOfGuardia)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpTipoRonda: String
          _tmpTipoRonda = _stmt.getText(_columnIndexOfTipoRonda)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpTotalPuntos: Int
          _tmpTotalPuntos = _stmt.getLong(_columnIndexOfTotalPuntos).toInt()
          val _tmpPuntosVerificados: Int
          _tmpPuntosVerificados = _stmt.getLong(_columnIndexOfPuntosVerificados).toInt()
          val _tmpDetallePuntosJson: String
          _tmpDetallePuntosJson = _stmt.getText(_columnIndexOfDetallePuntosJson)
          val _tmpGpsTrackJson: String
          _tmpGpsTrackJson = _stmt.getText(_columnIndexOfGpsTrackJson)
          val _tmpDistanciaMetros: Double
          _tmpDistanciaMetros = _stmt.getDouble(_columnIndexOfDistanciaMetros)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          val _tmpSyncError: String
          _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          _item =
              RondaEntity(_tmpId,_tmpFecha,_tmpHoraInicio,_tmpHoraFin,_tmpGuardia,_tmpObjetivo,_tmpTipoRonda,_tmpEstado,_tmpTotalPuntos,_tmpPuntosVerificados,_tmpDetallePuntosJson,_tmpGpsTrackJson,_tmpDistanciaMetros,_tmpObservaciones,_tmpIsSynced,_tmpSyncTimestamp,_tmpSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes inside a transaction. It flags the row as synced, stores the given timestamp and resets
   * syncError to an empty string, leaving other columns untouched. An id with no row changes
   * nothing and raises no error.
   */
  public override suspend fun markAsSynced(id: Long, timestamp: Long): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "UPDATE rondas_control SET isSynced = 1, syncTimestamp = ?, syncError = '' WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // A single step executes the UPDATE. Its return value is ignored because an UPDATE yields no
      // rows.
      _stmt.step()
    } finally {
      // Releases the statement even if step throws.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns no classes, since every RondaEntity field is bound and read directly as an integer,
     * real or text value without any converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
