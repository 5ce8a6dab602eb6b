/*
 * Implements GuardiaTurnoDao over guardias_turno using Room's SQLite driver API. Three statement
 * adapters (insert, delete by id, full-row update) are built once in init. Writes go through
 * performSuspending on a writable connection inside a transaction. One-shot reads use a read-only
 * connection without a transaction, and the two Flow queries use createFlow, which re-runs them
 * after changes to guardias_turno. Each query prepares its statement on the connection Room
 * supplies, finds columns by name, builds GuardiaTurnoEntity positionally in the table's column
 * order, and closes the statement in finally. "Active" in these queries means horaSalida = '', not
 * the activo column.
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

/**
 * Implementation of GuardiaTurnoDao over the guardias_turno table. A guard is on duty while
 * horaSalida holds '' (the column is NOT NULL); clock-out writes the exit time there.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class GuardiaTurnoDao_Impl(
  __db: RoomDatabase,
) : GuardiaTurnoDao {
  /**
   * All reads and writes use this database; none of them opens a connection directly.
   */
  private val __db: RoomDatabase

  /**
   * Reused for every insert, so its SQL and binding are set up only once.
   */
  private val __insertAdapterOfGuardiaTurnoEntity: EntityInsertAdapter<GuardiaTurnoEntity>

  private val __deleteAdapterOfGuardiaTurnoEntity: EntityDeleteOrUpdateAdapter<GuardiaTurnoEntity>

  /**
   * Set in init to GuardiaTurnoUpdateAdapter, declared below.
   */
  private val __updateAdapterOfGuardiaTurnoEntity: EntityDeleteOrUpdateAdapter<GuardiaTurnoEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGuardiaTurnoEntity = object : EntityInsertAdapter<GuardiaTurnoEntity>() {
      // An id of 0 is bound as NULL through nullif, so SQLite assigns the key.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `guardias_turno` (`id`,`fecha`,`turno`,`objetivo`,`nombre`,`legajo`,`horaEntrada`,`horaSalida`,`activo`,`fotoRostroPath`,`verificacionFacialOk`,`scoreRostro`,`observaciones`,`motivoCambio`,`isSynced`,`syncTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GuardiaTurnoEntity) {
        // Indexes are 1-based and follow the column list in createQuery. Because of nullif, id 0
        // makes SQLite generate the key, while any other id is inserted as given.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.turno)
        statement.bindText(4, entity.objetivo)
        statement.bindText(5, entity.nombre)
        statement.bindText(6, entity.legajo)
        statement.bindText(7, entity.horaEntrada)
        statement.bindText(8, entity.horaSalida)
        // Booleans are stored as 1 or 0, and the readers below treat any nonzero value as true.
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindText(10, entity.fotoRostroPath)
        val _tmp_1: Int = if (entity.verificacionFacialOk) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        // The Float is widened to Double for SQLite's REAL binding.
        statement.bindDouble(12, entity.scoreRostro.toDouble())
        statement.bindText(13, entity.observaciones)
        statement.bindText(14, entity.motivoCambio)
        val _tmp_2: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.syncTimestamp)
      }
    }
    // Only the primary key is bound, so every other field of the passed entity is ignored; an id
    // with no row deletes nothing.
    this.__deleteAdapterOfGuardiaTurnoEntity = object : EntityDeleteOrUpdateAdapter<GuardiaTurnoEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `guardias_turno` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GuardiaTurnoEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfGuardiaTurnoEntity = GuardiaTurnoUpdateAdapter()
  }

  /**
   * Returns the new row's id, which is the generated one when the entity's id was 0. INSERT OR
   * ABORT fails when the id already exists, and the surrounding transaction is rolled back.
   */
  public override suspend fun insert(guardia: GuardiaTurnoEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfGuardiaTurnoEntity.insertAndReturnId(_connection, guardia)
    _result
  }

  /**
   * The count of changed rows is discarded, so updating an id that has no row neither fails nor
   * reports it.
   */
  public override suspend fun update(guardia: GuardiaTurnoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfGuardiaTurnoEntity.handle(_connection, guardia)
  }

  public override suspend fun delete(guardia: GuardiaTurnoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfGuardiaTurnoEntity.handle(_connection, guardia)
  }

  public override fun getActiveGuardias(): Flow<List<GuardiaTurnoEntity>> {
    // Ordering compares horaEntrada as text, so it matches time order only while every value has
    // the same fixed-width form; "10:05" sorts above "09:40", but "9:40" would sort above both.
    val _sql: String = "SELECT * FROM guardias_turno WHERE horaSalida = '' ORDER BY horaEntrada DESC"
    // The second argument is false, so the query is not run in a transaction; the table array
    // makes the Flow emit again after writes to guardias_turno.
    return createFlow(__db, false, arrayOf("guardias_turno")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because of SELECT *; a column missing from the table throws
        // here rather than returning wrong values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfLegajo: Int = getColumnIndexOrThrow(_stmt, "legajo")
        val _columnIndexOfHoraEntrada: Int = getColumnIndexOrThrow(_stmt, "horaEntrada")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfFotoRostroPath: Int = getColumnIndexOrThrow(_stmt, "fotoRostroPath")
        val _columnIndexOfVerificacionFacialOk: Int = getColumnIndexOrThrow(_stmt, "verificacionFacialOk")
        val _columnIndexOfScoreRostro: Int = getColumnIndexOrThrow(_stmt, "scoreRostro")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfMotivoCambio: Int = getColumnIndexOrThrow(_stmt, "motivoCambio")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _result: MutableList<GuardiaTurnoEntity> = mutableListOf()
        // Each step() advances one row and returns false after the last, so an empty table yields
        // an empty list, not null.
        while (_stmt.step()) {
          val _item: GuardiaTurnoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpLegajo: String
          _tmpLegajo = _stmt.getText(_columnIndexOfLegajo)
          val _tmpHoraEntrada: String
          _tmpHoraEntrada = _stmt.getText(_columnIndexOfHoraEntrada)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpActivo: Boolean
          val _tmp: Int
          // Read back as a Long and narrowed; any nonzero value counts as true.
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpFotoRostroPath: String
          _tmpFotoRostroPath = _stmt.getText(_columnIndexOfFotoRostroPath)
          val _tmpVerificacionFacialOk: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVerificacionFacialOk).toInt()
          _tmpVerificacionFacialOk = _tmp_1 != 0
          val _tmpScoreRostro: Float
          // Stored as a double and narrowed back to Float, the reverse of the binding in the
          // insert adapter.
          _tmpScoreRostro = _stmt.getDouble(_columnIndexOfScoreRostro).toFloat()
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpMotivoCambio: String
          _tmpMotivoCambio = _stmt.getText(_columnIndexOfMotivoCambio)
          val _tmpIsSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_2 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          // Arguments are positional and must follow GuardiaTurnoEntity's constructor order;
          // swapping two String columns would still compile.
          _item =
              GuardiaTurnoEntity(_tmpId,_tmpFecha,_tmpTurno,_tmpObjetivo,_tmpNombre,_tmpLegajo,_tmpHoraEntrada,_tmpHoraSalida,_tmpActivo,_tmpFotoRostroPath,_tmpVerificacionFacialOk,_tmpScoreRostro,_tmpObservaciones,_tmpMotivoCambio,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so a failure in getColumnIndexOrThrow or in mapping does not leak the
        // statement.
        _stmt.close()
      }
    }
  }

  public override suspend fun getActiveGuardiasList(): List<GuardiaTurnoEntity> {
    // Same filter as getActiveGuardias but without ORDER BY, so row order is whatever SQLite
    // returns. This gives a single snapshot instead of a Flow.
    val _sql: String = "SELECT * FROM guardias_turno WHERE horaSalida = ''"
    // The flags are read-only and no transaction, unlike the writes, which pass false and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfLegajo: Int = getColumnIndexOrThrow(_stmt, "legajo")
        val _columnIndexOfHoraEntrada: Int = getColumnIndexOrThrow(_stmt, "horaEntrada")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfFotoRostroPath: Int = getColumnIndexOrThrow(_stmt, "fotoRostroPath")
        val _columnIndexOfVerificacionFacialOk: Int = getColumnIndexOrThrow(_stmt, "verificacionFacialOk")
        val _columnIndexOfScoreRostro: Int = getColumnIndexOrThrow(_stmt, "scoreRostro")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfMotivoCambio: Int = getColumnIndexOrThrow(_stmt, "motivoCambio")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _result: MutableList<GuardiaTurnoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GuardiaTurnoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpLegajo: String
          _tmpLegajo = _stmt.getText(_columnIndexOfLegajo)
          val _tmpHoraEntrada: String
          _tmpHoraEntrada = _stmt.getText(_columnIndexOfHoraEntrada)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpFotoRostroPath: String
          _tmpFotoRostroPath = _stmt.getText(_columnIndexOfFotoRostroPath)
          val _tmpVerificacionFacialOk: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVerificacionFacialOk).toInt()
          _tmpVerificacionFacialOk = _tmp_1 != 0
          val _tmpScoreRostro: Float
          _tmpScoreRostro = _stmt.getDouble(_columnIndexOfScoreRostro).toFloat()
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpMotivoCambio: String
          _tmpMotivoCambio = _stmt.getText(_columnIndexOfMotivoCambio)
          val _tmpIsSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_2 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _item =
              GuardiaTurnoEntity(_tmpId,_tmpFecha,_tmpTurno,_tmpObjetivo,_tmpNombre,_tmpLegajo,_tmpHoraEntrada,_tmpHoraSalida,_tmpActivo,_tmpFotoRostroPath,_tmpVerificacionFacialOk,_tmpScoreRostro,_tmpObservaciones,_tmpMotivoCambio,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllGuardiasTurno(): Flow<List<GuardiaTurnoEntity>> {
    // Unlike the active queries, this one also returns finished shifts, newest horaEntrada first
    // under the same text ordering.
    val _sql: String = "SELECT * FROM guardias_turno ORDER BY horaEntrada DESC"
    // Each re-emission runs the query again and builds new entity objects.
    return createFlow(__db, false, arrayOf("guardias_turno")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Because the indexes are resolved by name, the mapping does not depend on the column
        // order of SELECT *.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfLegajo: Int = getColumnIndexOrThrow(_stmt, "legajo")
        val _columnIndexOfHoraEntrada: Int = getColumnIndexOrThrow(_stmt, "horaEntrada")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfFotoRostroPath: Int = getColumnIndexOrThrow(_stmt, "fotoRostroPath")
        val _columnIndexOfVerificacionFacialOk: Int = getColumnIndexOrThrow(_stmt, "verificacionFacialOk")
        val _columnIndexOfScoreRostro: Int = getColumnIndexOrThrow(_stmt, "scoreRostro")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfMotivoCambio: Int = getColumnIndexOrThrow(_stmt, "motivoCambio")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        // Holds every row in memory, so the whole table is materialised on each emission.
        val _result: MutableList<GuardiaTurnoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GuardiaTurnoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpLegajo: String
          _tmpLegajo = _stmt.getText(_columnIndexOfLegajo)
          val _tmpHoraEntrada: String
          _tmpHoraEntrada = _stmt.getText(_columnIndexOfHoraEntrada)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpFotoRostroPath: String
          _tmpFotoRostroPath = _stmt.getText(_columnIndexOfFotoRostroPath)
          val _tmpVerificacionFacialOk: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVerificacionFacialOk).toInt()
          _tmpVerificacionFacialOk = _tmp_1 != 0
          val _tmpScoreRostro: Float
          _tmpScoreRostro = _stmt.getDouble(_columnIndexOfScoreRostro).toFloat()
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpMotivoCambio: String
          _tmpMotivoCambio = _stmt.getText(_columnIndexOfMotivoCambio)
          val _tmpIsSynced: Boolean
          val _tmp_2: Int
          // Stored as 0/1; nonzero becomes true.
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_2 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _item =
              GuardiaTurnoEntity(_tmpId,_tmpFecha,_tmpTurno,_tmpObjetivo,_tmpNombre,_tmpLegajo,_tmpHoraEntrada,_tmpHoraSalida,_tmpActivo,_tmpFotoRostroPath,_tmpVerificacionFacialOk,_tmpScoreRostro,_tmpObservaciones,_tmpMotivoCambio,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only horaSalida changes; a non-empty value takes the row out of every active query. An
   * unknown id changes nothing.
   */
  public override suspend fun clockOutGuardia(id: Long, horaSalida: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE guardias_turno SET horaSalida = ? WHERE id = ?"
    // Only the two bound values change between calls; the SQL text is fixed.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The first placeholder is the SET value, the second the WHERE id, matching _sql.
      _stmt.bindText(_argIndex, horaSalida)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // A single step() runs the UPDATE; its result and the count of changed rows are not checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun findActiveGuardiaByName(fecha: String, nombre: String):
      GuardiaTurnoEntity? {
    // Both sides are trimmed and lowercased, so "  Ana " matches a stored "ana". SQLite's built-in
    // lower() folds only ASCII letters, so "JOSÉ" and "josé" do not match. fecha must match
    // exactly.
    val _sql: String = "SELECT * FROM guardias_turno WHERE horaSalida = '' AND fecha = ? AND lower(trim(nombre)) = lower(trim(?)) LIMIT 1"
    // Read-only and no transaction, like the other one-shot read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound in placeholder order: fecha first, then nombre.
        _stmt.bindText(_argIndex, fecha)
        _argIndex = 2
        _stmt.bindText(_argIndex, nombre)
        // The indexes are resolved after binding; binding values does not change the result
        // columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfTurno: Int = getColumnIndexOrThrow(_stmt, "turno")
        val _columnIndexOfObjetivo: Int = getColumnIndexOrThrow(_stmt, "objetivo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfLegajo: Int = getColumnIndexOrThrow(_stmt, "legajo")
        val _columnIndexOfHoraEntrada: Int = getColumnIndexOrThrow(_stmt, "horaEntrada")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfFotoRostroPath: Int = getColumnIndexOrThrow(_stmt, "fotoRostroPath")
        val _columnIndexOfVerificacionFacialOk: Int = getColumnIndexOrThrow(_stmt, "verificacionFacialOk")
        val _columnIndexOfScoreRostro: Int = getColumnIndexOrThrow(_stmt, "scoreRostro")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfMotivoCambio: Int = getColumnIndexOrThrow(_stmt, "motivoCambio")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        val _result: GuardiaTurnoEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpTurno: String
          _tmpTurno = _stmt.getText(_columnIndexOfTurno)
          val _tmpObjetivo: String
          _tmpObjetivo = _stmt.getText(_columnIndexOfObjetivo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpLegajo: String
          _tmpLegajo = _stmt.getText(_columnIndexOfLegajo)
          val _tmpHoraEntrada: String
          _tmpHoraEntrada = _stmt.getText(_columnIndexOfHoraEntrada)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpFotoRostroPath: String
          _tmpFotoRostroPath = _stmt.getText(_columnIndexOfFotoRostroPath)
          val _tmpVerificacionFacialOk: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVerificacionFacialOk).toInt()
          _tmpVerificacionFacialOk = _tmp_1 != 0
          val _tmpScoreRostro: Float
          _tmpScoreRostro = _stmt.getDouble(_columnIndexOfScoreRostro).toFloat()
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpMotivoCambio: String
          _tmpMotivoCambio = _stmt.getText(_columnIndexOfMotivoCambio)
          val _tmpIsSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_2 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _result =
              GuardiaTurnoEntity(_tmpId,_tmpFecha,_tmpTurno,_tmpObjetivo,_tmpNombre,_tmpLegajo,_tmpHoraEntrada,_tmpHoraSalida,_tmpActivo,_tmpFotoRostroPath,_tmpVerificacionFacialOk,_tmpScoreRostro,_tmpObservaciones,_tmpMotivoCambio,_tmpIsSynced,_tmpSyncTimestamp)
        } else {
          // No active row for that date and name gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Runs after both the found and the null cases.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: Booleans are stored as 0/1 and the Float as REAL inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * A separate class with an internal constructor, so only code in this module can create it;
 * GuardiaTurnoDao_Impl builds the single instance it uses.
 */
class GuardiaTurnoUpdateAdapter internal constructor() :
    EntityDeleteOrUpdateAdapter<GuardiaTurnoEntity>() {
  /**
   * Every column, id included, is overwritten from the entity, so a field left at a default on the
   * entity replaces the stored value. UPDATE OR ABORT stops the statement on a constraint
   * violation.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `guardias_turno` SET `id` = ?,`fecha` = ?,`turno` = ?,`objetivo` = ?,`nombre` = ?,`legajo` = ?,`horaEntrada` = ?,`horaSalida` = ?,`activo` = ?,`fotoRostroPath` = ?,`verificacionFacialOk` = ?,`scoreRostro` = ?,`observaciones` = ?,`motivoCambio` = ?,`isSynced` = ?,`syncTimestamp` = ? WHERE `id` = ?"

  /**
   * Indexes are 1-based and must follow the SET column order in createQuery; reordering either
   * side writes values into the wrong columns.
   */
  protected override fun bind(statement: SQLiteStatement, entity: GuardiaTurnoEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.fecha)
    statement.bindText(3, entity.turno)
    statement.bindText(4, entity.objetivo)
    statement.bindText(5, entity.nombre)
    statement.bindText(6, entity.legajo)
    statement.bindText(7, entity.horaEntrada)
    statement.bindText(8, entity.horaSalida)
    // Booleans are stored as 1 or 0.
    val activoFlag: Int = if (entity.activo) 1 else 0
    statement.bindLong(9, activoFlag.toLong())
    statement.bindText(10, entity.fotoRostroPath)
    val verificacionFlag: Int = if (entity.verificacionFacialOk) 1 else 0
    statement.bindLong(11, verificacionFlag.toLong())
    // Float is widened to Double, matching the insert binding.
    statement.bindDouble(12, entity.scoreRostro.toDouble())
    statement.bindText(13, entity.observaciones)
    statement.bindText(14, entity.motivoCambio)
    val syncedFlag: Int = if (entity.isSynced) 1 else 0
    statement.bindLong(15, syncedFlag.toLong())
    statement.bindLong(16, entity.syncTimestamp)
    // The 17th placeholder is the WHERE key, so only the row whose id equals the entity's id is
    // rewritten; if none matches, nothing changes.
    statement.bindLong(17, entity.id)
  }
}
