/*
 * Implements VisitanteDao over a Room database for the table visitantes_externos. Inserts, deletes
 * and updates go through three statement adapters built once in init, each run on a writable
 * connection inside a transaction. Reads map every row of SELECT * into a VisitanteEntity by
 * looking up its 18 columns by name, and store booleans as 1 or 0. The two list Flows and the
 * count Flow are built with createFlow and watch visitantes_externos, so they run their query
 * again after writes to that table, including clockOutVisitante's raw UPDATE.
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
 * Holds one database reference and three adapters that are created in init and reused by every
 * insert, delete and update call, so each call only binds values and runs a prepared SQL string.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL", "DEPRECATION", "ACTUAL_TYPE_ALIAS"])
public class VisitanteDao_Impl(
  __db: RoomDatabase,
) : VisitanteDao {
  /**
   * Every performSuspending and createFlow call runs against this database; it is assigned from
   * the constructor parameter of the same name in init.
   */
  private val __db: RoomDatabase

  /**
   * Binds all 18 columns for INSERT. An id of 0 becomes NULL in the SQL so the database chooses
   * the key, while any other id is inserted as given.
   */
  private val __insertAdapterOfVisitanteEntity: EntityInsertAdapter<VisitanteEntity>

  /**
   * Matches rows by id only, so no other field of the passed entity affects which row is removed.
   */
  private val __deleteAdapterOfVisitanteEntity: EntityDeleteOrUpdateAdapter<VisitanteEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfVisitanteEntity: EntityDeleteOrUpdateAdapter<VisitanteEntity>
  /**
   * The adapters only hold SQL text and binding code here; nothing touches the database until
   * insert, delete or update calls them.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfVisitanteEntity = object : EntityInsertAdapter<VisitanteEntity>() {
      // nullif(?, 0) turns id 0 into NULL, for example id 0 gives NULL and id 42 gives 42. OR
      // ABORT makes a constraint clash, such as inserting an id that already exists, fail the
      // statement instead of replacing the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `visitantes_externos` (`id`,`fecha`,`horaIngreso`,`horaSalida`,`nombreCompleto`,`dni`,`empresaOContratista`,`personaAQuienVisita`,`motivoVisita`,`vehiculoPatente`,`tarjetaPaseNumero`,`artSeguroVigente`,`guardiaResponsable`,`estado`,`observaciones`,`createdAt`,`isSynced`,`syncTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 18 must follow the column order in createQuery. Most columns are text,
      // so swapping two positions would store values in the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: VisitanteEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.horaIngreso)
        statement.bindText(4, entity.horaSalida)
        statement.bindText(5, entity.nombreCompleto)
        statement.bindText(6, entity.dni)
        statement.bindText(7, entity.empresaOContratista)
        statement.bindText(8, entity.personaAQuienVisita)
        statement.bindText(9, entity.motivoVisita)
        statement.bindText(10, entity.vehiculoPatente)
        statement.bindText(11, entity.tarjetaPaseNumero)
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // turn any nonzero value back into true.
        val _tmp: Int = if (entity.artSeguroVigente) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.guardiaResponsable)
        statement.bindText(14, entity.estado)
        statement.bindText(15, entity.observaciones)
        statement.bindLong(16, entity.createdAt)
        // isSynced uses the same 1/0 encoding as artSeguroVigente, at position 17.
        val _tmp_1: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        statement.bindLong(18, entity.syncTimestamp)
      }
    }
    // The delete adapter binds a single parameter, the id of the entity passed in.
    this.__deleteAdapterOfVisitanteEntity = object : EntityDeleteOrUpdateAdapter<VisitanteEntity>() {
      protected override fun createQuery(): String =
          "DELETE FROM `visitantes_externos` WHERE `id` = ?"

      // Only the key is bound, so an entity with the right id but outdated other fields still
      // deletes the stored row.
      protected override fun bind(statement: SQLiteStatement, entity: VisitanteEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    // SET lists all 18 columns in the same order as the INSERT, and WHERE takes a 19th parameter.
    this.__updateAdapterOfVisitanteEntity = object : EntityDeleteOrUpdateAdapter<VisitanteEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `visitantes_externos` SET `id` = ?,`fecha` = ?,`horaIngreso` = ?,`horaSalida` = ?,`nombreCompleto` = ?,`dni` = ?,`empresaOContratista` = ?,`personaAQuienVisita` = ?,`motivoVisita` = ?,`vehiculoPatente` = ?,`tarjetaPaseNumero` = ?,`artSeguroVigente` = ?,`guardiaResponsable` = ?,`estado` = ?,`observaciones` = ?,`createdAt` = ?,`isSynced` = ?,`syncTimestamp` = ? WHERE `id` = ?"

      // Positions 1 to 18 mirror the insert adapter's binding exactly; a column added to one
      // adapter must be added to the other in the same slot.
      protected override fun bind(statement: SQLiteStatement, entity: VisitanteEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fecha)
        statement.bindText(3, entity.horaIngreso)
        statement.bindText(4, entity.horaSalida)
        statement.bindText(5, entity.nombreCompleto)
        statement.bindText(6, entity.dni)
        statement.bindText(7, entity.empresaOContratista)
        statement.bindText(8, entity.personaAQuienVisita)
        statement.bindText(9, entity.motivoVisita)
        statement.bindText(10, entity.vehiculoPatente)
        statement.bindText(11, entity.tarjetaPaseNumero)
        val _tmp: Int = if (entity.artSeguroVigente) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.guardiaResponsable)
        statement.bindText(14, entity.estado)
        statement.bindText(15, entity.observaciones)
        statement.bindLong(16, entity.createdAt)
        val _tmp_1: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        statement.bindLong(18, entity.syncTimestamp)
        // Position 19 fills WHERE id = ? with the same entity.id bound at position 1, so SET id
        // rewrites the key to its current value. This adapter therefore cannot move a row to a new
        // id.
        statement.bindLong(19, entity.id)
      }
    }
  }

  /**
   * Opens a writable connection in a transaction (false = not read-only, true = in transaction).
   * It returns the id that insertAndReturnId reports for the new row, which for id 0 is the key
   * the database picked.
   */
  public override suspend fun insert(visitante: VisitanteEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfVisitanteEntity.insertAndReturnId(_connection, visitante)
    // The lambda's last expression becomes the value that performSuspending returns to the caller.
    _result
  }

  /**
   * Runs the DELETE in a writable transaction. If no row has that id, the statement changes
   * nothing and the call still returns normally.
   */
  public override suspend fun delete(visitante: VisitanteEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfVisitanteEntity.handle(_connection, visitante)
  }

  /**
   * Runs the UPDATE in a writable transaction. An entity whose id is not stored updates zero rows
   * without an error, and no row is inserted.
   */
  public override suspend fun update(visitante: VisitanteEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfVisitanteEntity.handle(_connection, visitante)
  }

  /**
   * Returns a Flow that runs the query when collected and again whenever visitantes_externos is
   * marked changed. It emits the whole list each time, newest id first.
   */
  public override fun getAllVisitantes(): Flow<List<VisitanteEntity>> {
    // ORDER BY id DESC sorts by key: stored ids 3, 1 and 2 come out as 3, 2, 1.
    val _sql: String = "SELECT * FROM visitantes_externos ORDER BY id DESC"
    // The false argument runs the query without a transaction. The array names the table whose
    // changes make the Flow run the block again.
    return createFlow(__db, false, arrayOf("visitantes_externos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when a column lookup or a read throws.
      try {
        // Columns are found by name because SELECT * returns them in table order, not in
        // constructor order. A missing column throws here instead of returning wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraIngreso: Int = getColumnIndexOrThrow(_stmt, "horaIngreso")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDni: Int = getColumnIndexOrThrow(_stmt, "dni")
        val _columnIndexOfEmpresaOContratista: Int = getColumnIndexOrThrow(_stmt,
            "empresaOContratista")
        val _columnIndexOfPersonaAQuienVisita: Int = getColumnIndexOrThrow(_stmt,
            "personaAQuienVisita")
        val _columnIndexOfMotivoVisita: Int = getColumnIndexOrThrow(_stmt, "motivoVisita")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfTarjetaPaseNumero: Int = getColumnIndexOrThrow(_stmt,
            "tarjetaPaseNumero")
        val _columnIndexOfArtSeguroVigente: Int = getColumnIndexOrThrow(_stmt, "artSeguroVigente")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt,
            "guardiaResponsable")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        // Starts empty, so a table with no rows emits an empty list rather than null.
        val _result: MutableList<VisitanteEntity> = mutableListOf()
        // Each step() advances to the next row and returns false after the last one, which ends
        // the loop.
        while (_stmt.step()) {
          val _item: VisitanteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraIngreso: String
          _tmpHoraIngreso = _stmt.getText(_columnIndexOfHoraIngreso)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDni: String
          _tmpDni = _stmt.getText(_columnIndexOfDni)
          val _tmpEmpresaOContratista: String
          _tmpEmpresaOContratista = _stmt.getText(_columnIndexOfEmpresaOContratista)
          val _tmpPersonaAQuienVisita: String
          _tmpPersonaAQuienVisita = _stmt.getText(_columnIndexOfPersonaAQuienVisita)
          val _tmpMotivoVisita: String
          _tmpMotivoVisita = _stmt.getText(_columnIndexOfMotivoVisita)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpTarjetaPaseNumero: String
          _tmpTarjetaPaseNumero = _stmt.getText(_columnIndexOfTarjetaPaseNumero)
          val _tmpArtSeguroVigente: Boolean
          val _tmp: Int
          // The stored integer is narrowed and compared with zero, for example 1 gives true and 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfArtSeguroVigente).toInt()
          _tmpArtSeguroVigente = _tmp != 0
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          // Same zero test as artSeguroVigente, applied to isSynced.
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          // Arguments are passed by position, so their order must match VisitanteEntity's
          // constructor parameters.
          _item =
              VisitanteEntity(_tmpId,_tmpFecha,_tmpHoraIngreso,_tmpHoraSalida,_tmpNombreCompleto,_tmpDni,_tmpEmpresaOContratista,_tmpPersonaAQuienVisita,_tmpMotivoVisita,_tmpVehiculoPatente,_tmpTarjetaPaseNumero,_tmpArtSeguroVigente,_tmpGuardiaResponsable,_tmpEstado,_tmpObservaciones,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        // The list built on this run becomes the value the Flow emits.
        _result
      } finally {
        // Closing here frees the statement on every run of the block, since createFlow prepares a
        // new one each time the table changes.
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAllVisitantes, limited to rows whose estado is exactly the text
   * EN_PLANTA. After clockOutVisitante sets a row to EGRESADO, the next emission no longer
   * contains that row.
   */
  public override fun getActiveVisitantes(): Flow<List<VisitanteEntity>> {
    // The comparison is case-sensitive text equality in SQL, so a value such as en_planta would
    // not match.
    val _sql: String =
        "SELECT * FROM visitantes_externos WHERE estado = 'EN_PLANTA' ORDER BY id DESC"
    // Watches the whole table, so a change to any row, matching or not, runs this query again.
    return createFlow(__db, false, arrayOf("visitantes_externos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraIngreso: Int = getColumnIndexOrThrow(_stmt, "horaIngreso")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDni: Int = getColumnIndexOrThrow(_stmt, "dni")
        val _columnIndexOfEmpresaOContratista: Int = getColumnIndexOrThrow(_stmt,
            "empresaOContratista")
        val _columnIndexOfPersonaAQuienVisita: Int = getColumnIndexOrThrow(_stmt,
            "personaAQuienVisita")
        val _columnIndexOfMotivoVisita: Int = getColumnIndexOrThrow(_stmt, "motivoVisita")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfTarjetaPaseNumero: Int = getColumnIndexOrThrow(_stmt,
            "tarjetaPaseNumero")
        val _columnIndexOfArtSeguroVigente: Int = getColumnIndexOrThrow(_stmt, "artSeguroVigente")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt,
            "guardiaResponsable")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        // No matching rows gives an empty list.
        val _result: MutableList<VisitanteEntity> = mutableListOf()
        // The loop body repeats the column mapping of getAllVisitantes; a schema change must be
        // applied to every copy.
        while (_stmt.step()) {
          val _item: VisitanteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraIngreso: String
          _tmpHoraIngreso = _stmt.getText(_columnIndexOfHoraIngreso)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDni: String
          _tmpDni = _stmt.getText(_columnIndexOfDni)
          val _tmpEmpresaOContratista: String
          _tmpEmpresaOContratista = _stmt.getText(_columnIndexOfEmpresaOContratista)
          val _tmpPersonaAQuienVisita: String
          _tmpPersonaAQuienVisita = _stmt.getText(_columnIndexOfPersonaAQuienVisita)
          val _tmpMotivoVisita: String
          _tmpMotivoVisita = _stmt.getText(_columnIndexOfMotivoVisita)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpTarjetaPaseNumero: String
          _tmpTarjetaPaseNumero = _stmt.getText(_columnIndexOfTarjetaPaseNumero)
          val _tmpArtSeguroVigente: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArtSeguroVigente).toInt()
          _tmpArtSeguroVigente = _tmp != 0
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _item =
              VisitanteEntity(_tmpId,_tmpFecha,_tmpHoraIngreso,_tmpHoraSalida,_tmpNombreCompleto,_tmpDni,_tmpEmpresaOContratista,_tmpPersonaAQuienVisita,_tmpMotivoVisita,_tmpVehiculoPatente,_tmpTarjetaPaseNumero,_tmpArtSeguroVigente,_tmpGuardiaResponsable,_tmpEstado,_tmpObservaciones,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        // The filtered list, ordered by id from highest to lowest.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a single snapshot of all rows, newest id first. Unlike getAllVisitantes, it does not
   * follow later changes.
   */
  public override suspend fun getAllVisitantesList(): List<VisitanteEntity> {
    val _sql: String = "SELECT * FROM visitantes_externos ORDER BY id DESC"
    // true means a read-only connection and false means no transaction, which is enough for a
    // single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraIngreso: Int = getColumnIndexOrThrow(_stmt, "horaIngreso")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDni: Int = getColumnIndexOrThrow(_stmt, "dni")
        val _columnIndexOfEmpresaOContratista: Int = getColumnIndexOrThrow(_stmt,
            "empresaOContratista")
        val _columnIndexOfPersonaAQuienVisita: Int = getColumnIndexOrThrow(_stmt,
            "personaAQuienVisita")
        val _columnIndexOfMotivoVisita: Int = getColumnIndexOrThrow(_stmt, "motivoVisita")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfTarjetaPaseNumero: Int = getColumnIndexOrThrow(_stmt,
            "tarjetaPaseNumero")
        val _columnIndexOfArtSeguroVigente: Int = getColumnIndexOrThrow(_stmt, "artSeguroVigente")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt,
            "guardiaResponsable")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        // An empty table gives an empty list.
        val _result: MutableList<VisitanteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VisitanteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraIngreso: String
          _tmpHoraIngreso = _stmt.getText(_columnIndexOfHoraIngreso)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDni: String
          _tmpDni = _stmt.getText(_columnIndexOfDni)
          val _tmpEmpresaOContratista: String
          _tmpEmpresaOContratista = _stmt.getText(_columnIndexOfEmpresaOContratista)
          val _tmpPersonaAQuienVisita: String
          _tmpPersonaAQuienVisita = _stmt.getText(_columnIndexOfPersonaAQuienVisita)
          val _tmpMotivoVisita: String
          _tmpMotivoVisita = _stmt.getText(_columnIndexOfMotivoVisita)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpTarjetaPaseNumero: String
          _tmpTarjetaPaseNumero = _stmt.getText(_columnIndexOfTarjetaPaseNumero)
          val _tmpArtSeguroVigente: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArtSeguroVigente).toInt()
          _tmpArtSeguroVigente = _tmp != 0
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _item =
              VisitanteEntity(_tmpId,_tmpFecha,_tmpHoraIngreso,_tmpHoraSalida,_tmpNombreCompleto,_tmpDni,_tmpEmpresaOContratista,_tmpPersonaAQuienVisita,_tmpMotivoVisita,_tmpVehiculoPatente,_tmpTarjetaPaseNumero,_tmpArtSeguroVigente,_tmpGuardiaResponsable,_tmpEstado,_tmpObservaciones,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp)
          _result.add(_item)
        }
        // Returned once through performSuspending instead of being emitted on a Flow.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row by key and returns null when none exists.
   */
  public override suspend fun getVisitanteById(id: Long): VisitanteEntity? {
    // LIMIT 1 stops after the first match, so at most one row is read.
    val _sql: String = "SELECT * FROM visitantes_externos WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound to the only placeholder, index 1, before any step() call runs the query.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfHoraIngreso: Int = getColumnIndexOrThrow(_stmt, "horaIngreso")
        val _columnIndexOfHoraSalida: Int = getColumnIndexOrThrow(_stmt, "horaSalida")
        val _columnIndexOfNombreCompleto: Int = getColumnIndexOrThrow(_stmt, "nombreCompleto")
        val _columnIndexOfDni: Int = getColumnIndexOrThrow(_stmt, "dni")
        val _columnIndexOfEmpresaOContratista: Int = getColumnIndexOrThrow(_stmt,
            "empresaOContratista")
        val _columnIndexOfPersonaAQuienVisita: Int = getColumnIndexOrThrow(_stmt,
            "personaAQuienVisita")
        val _columnIndexOfMotivoVisita: Int = getColumnIndexOrThrow(_stmt, "motivoVisita")
        val _columnIndexOfVehiculoPatente: Int = getColumnIndexOrThrow(_stmt, "vehiculoPatente")
        val _columnIndexOfTarjetaPaseNumero: Int = getColumnIndexOrThrow(_stmt,
            "tarjetaPaseNumero")
        val _columnIndexOfArtSeguroVigente: Int = getColumnIndexOrThrow(_stmt, "artSeguroVigente")
        val _columnIndexOfGuardiaResponsable: Int = getColumnIndexOrThrow(_stmt,
            "guardiaResponsable")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfSyncTimestamp: Int = getColumnIndexOrThrow(_stmt, "syncTimestamp")
        // A single step() decides the result: a row is mapped to an entity, and no row leaves the
        // result null.
        val _result: VisitanteEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: String
          _tmpFecha = _stmt.getText(_columnIndexOfFecha)
          val _tmpHoraIngreso: String
          _tmpHoraIngreso = _stmt.getText(_columnIndexOfHoraIngreso)
          val _tmpHoraSalida: String
          _tmpHoraSalida = _stmt.getText(_columnIndexOfHoraSalida)
          val _tmpNombreCompleto: String
          _tmpNombreCompleto = _stmt.getText(_columnIndexOfNombreCompleto)
          val _tmpDni: String
          _tmpDni = _stmt.getText(_columnIndexOfDni)
          val _tmpEmpresaOContratista: String
          _tmpEmpresaOContratista = _stmt.getText(_columnIndexOfEmpresaOContratista)
          val _tmpPersonaAQuienVisita: String
          _tmpPersonaAQuienVisita = _stmt.getText(_columnIndexOfPersonaAQuienVisita)
          val _tmpMotivoVisita: String
          _tmpMotivoVisita = _stmt.getText(_columnIndexOfMotivoVisita)
          val _tmpVehiculoPatente: String
          _tmpVehiculoPatente = _stmt.getText(_columnIndexOfVehiculoPatente)
          val _tmpTarjetaPaseNumero: String
          _tmpTarjetaPaseNumero = _stmt.getText(_columnIndexOfTarjetaPaseNumero)
          val _tmpArtSeguroVigente: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArtSeguroVigente).toInt()
          _tmpArtSeguroVigente = _tmp != 0
          val _tmpGuardiaResponsable: String
          _tmpGuardiaResponsable = _stmt.getText(_columnIndexOfGuardiaResponsable)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String
          _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp_1 != 0
          val _tmpSyncTimestamp: Long
          _tmpSyncTimestamp = _stmt.getLong(_columnIndexOfSyncTimestamp)
          _result =
              VisitanteEntity(_tmpId,_tmpFecha,_tmpHoraIngreso,_tmpHoraSalida,_tmpNombreCompleto,_tmpDni,_tmpEmpresaOContratista,_tmpPersonaAQuienVisita,_tmpMotivoVisita,_tmpVehiculoPatente,_tmpTarjetaPaseNumero,_tmpArtSeguroVigente,_tmpGuardiaResponsable,_tmpEstado,_tmpObservaciones,_tmpCreatedAt,_tmpIsSynced,_tmpSyncTimestamp)
        } else {
          // An unknown id, including 0 or a negative value, ends here.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of rows whose estado is EN_PLANTA and runs the count again after each change
   * to the table.
   */
  public override fun countVisitantesEnPlantaFlow(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM visitantes_externos WHERE estado = 'EN_PLANTA'"
    return createFlow(__db, false, arrayOf("visitantes_externos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY returns one row even when nothing matches, so an empty table
        // gives 0 through the first branch. The else branch also yields 0.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read from column 0 as a long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        // This becomes the value the Flow emits on each run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks one visitor as gone by setting horaSalida and estado EGRESADO in a writable transaction.
   * An id with no row changes nothing and raises no error. The active Flow and the count Flow then
   * run again and drop that row.
   */
  public override suspend fun clockOutVisitante(id: Long, horaSalida: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE visitantes_externos SET horaSalida = ?, estado = 'EGRESADO' WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Index 1 takes the first placeholder, horaSalida, and index 2 takes the one in WHERE, the
      // id. Swapping them would compare the id column with the time text.
      _stmt.bindText(_argIndex, horaSalida)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // One step() runs the UPDATE; its return value is not needed because an UPDATE returns no
      // rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Tells Room which type converter classes this DAO needs.
   */
  public companion object {
    /**
     * The list is empty because each column is read or bound directly as Long, String or a 1/0
     * boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
