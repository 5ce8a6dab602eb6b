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
 * Implementation of PuntoControlDao over the puntos_control table.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class PuntoControlDao_Impl(
  __db: RoomDatabase,
) : PuntoControlDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPuntoControlEntity: EntityInsertAdapter<PuntoControlEntity>

  private val __deleteAdapterOfPuntoControlEntity: EntityDeleteOrUpdateAdapter<PuntoControlEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPuntoControlEntity = object : EntityInsertAdapter<PuntoControlEntity>() {
      // An id of 0 is bound as NULL through nullif, so SQLite assigns the key; an existing id
      // replaces that row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `puntos_control` (`id`,`nombre`,`sector`,`latitud`,`longitud`,`esPrioritario`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PuntoControlEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.sector)
        statement.bindDouble(4, entity.latitud)
        statement.bindDouble(5, entity.longitud)
        val _tmp: Int = if (entity.esPrioritario) 1 else 0
        statement.bindLong(6, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfPuntoControlEntity = object : EntityDeleteOrUpdateAdapter<PuntoControlEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `puntos_control` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PuntoControlEntity) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  public override suspend fun insertPunto(punto: PuntoControlEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfPuntoControlEntity.insertAndReturnId(_connection, punto)
    _result
  }

  public override suspend fun deletePunto(punto: PuntoControlEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfPuntoControlEntity.handle(_connection, punto)
  }

  public override fun getAllPuntos(): Flow<List<PuntoControlEntity>> {
    val _sql: String = "SELECT * FROM puntos_control ORDER BY esPrioritario DESC, nombre ASC"
    return createFlow(__db, false, arrayOf("puntos_control")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfSector: Int = getColumnIndexOrThrow(_stmt, "sector")
        val _columnIndexOfLatitud: Int = getColumnIndexOrThrow(_stmt, "latitud")
        val _columnIndexOfLongitud: Int = getColumnIndexOrThrow(_stmt, "longitud")
        val _columnIndexOfEsPrioritario: Int = getColumnIndexOrThrow(_stmt, "esPrioritario")
        val _result: MutableList<PuntoControlEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PuntoControlEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpSector: String
          _tmpSector = _stmt.getText(_columnIndexOfSector)
          val _tmpLatitud: Double
          _tmpLatitud = _stmt.getDouble(_columnIndexOfLatitud)
          val _tmpLongitud: Double
          _tmpLongitud = _stmt.getDouble(_columnIndexOfLongitud)
          val _tmpEsPrioritario: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsPrioritario).toInt()
          _tmpEsPrioritario = _tmp != 0
          _item =
              PuntoControlEntity(_tmpId,_tmpNombre,_tmpSector,_tmpLatitud,_tmpLongitud,_tmpEsPrioritario)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countPuntos(): Int {
    val _sql: String = "SELECT COUNT(*) FROM puntos_control"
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

  public companion object {
    /**
     * No type converters are needed: the Boolean is stored as 0/1 inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
