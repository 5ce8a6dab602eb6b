/*
 * Reads and writes InventoryItemEntity rows in the inventory_items table through a RoomDatabase.
 * Writes go through three statement adapters built once in init (insert, delete by id, full-row
 * update). Each write runs inside performSuspending on a writable connection within a transaction.
 * Reads either run once through performSuspending on a read-only connection or come back as Flows
 * from createFlow, which reruns the query whenever inventory_items changes. Every read maps rows
 * the same way: it finds columns by name, then builds each row into an InventoryItemEntity, with
 * stockActual narrowed from Long to Int.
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
 * Implementation of InventoryItemDao over the inventory_items table, whose codigo carries a
 * unique index: inserting a codigo that already exists replaces that row.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class InventoryItemDao_Impl(
  __db: RoomDatabase,
) : InventoryItemDao {
  /**
   * The database that every method opens its connections from; it is assigned in init before the
   * adapters are built.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertItem and insertItems, so single and batch inserts keep the same
   * replace-on-conflict rule.
   */
  private val __insertAdapterOfInventoryItemEntity: EntityInsertAdapter<InventoryItemEntity>

  /**
   * Used by deleteItem; it matches on the id alone.
   */
  private val __deleteAdapterOfInventoryItemEntity: EntityDeleteOrUpdateAdapter<InventoryItemEntity>

  /**
   * Used by updateItem; it rewrites every column of the row whose id matches.
   */
  private val __updateAdapterOfInventoryItemEntity: EntityDeleteOrUpdateAdapter<InventoryItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfInventoryItemEntity = object : EntityInsertAdapter<InventoryItemEntity>() {
      // An id of 0 is bound as NULL through nullif, so SQLite assigns the key; a clash on id or
      // codigo replaces the old row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `inventory_items` (`id`,`codigo`,`nombre`,`categoria`,`descripcion`,`ubicacion`,`stockActual`,`unidadMedida`,`numeroSerie`,`estado`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are bound in the column order of the INSERT: index 1 is the id (turned into
      // NULL when it is 0), 7 is stockActual widened to Long, and 11 is createdAt.
      protected override fun bind(statement: SQLiteStatement, entity: InventoryItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.categoria)
        statement.bindText(5, entity.descripcion)
        statement.bindText(6, entity.ubicacion)
        statement.bindLong(7, entity.stockActual.toLong())
        statement.bindText(8, entity.unidadMedida)
        statement.bindText(9, entity.numeroSerie)
        statement.bindText(10, entity.estado)
        statement.bindLong(11, entity.createdAt)
      }
    }
    this.__deleteAdapterOfInventoryItemEntity = object : EntityDeleteOrUpdateAdapter<InventoryItemEntity>() {
      // Only the primary key decides which row goes. An entity whose other fields differ from the
      // stored row still deletes it, and an id that is not in the table deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `inventory_items` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: InventoryItemEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfInventoryItemEntity = object : EntityDeleteOrUpdateAdapter<InventoryItemEntity>() {
      // OR ABORT makes any constraint clash, such as one on a unique column, fail the statement
      // with an error. The insert adapter replaces the other row in that case; this one does not.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `inventory_items` SET `id` = ?,`codigo` = ?,`nombre` = ?,`categoria` = ?,`descripcion` = ?,`ubicacion` = ?,`stockActual` = ?,`unidadMedida` = ?,`numeroSerie` = ?,`estado` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: InventoryItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.categoria)
        statement.bindText(5, entity.descripcion)
        statement.bindText(6, entity.ubicacion)
        statement.bindLong(7, entity.stockActual.toLong())
        statement.bindText(8, entity.unidadMedida)
        statement.bindText(9, entity.numeroSerie)
        statement.bindText(10, entity.estado)
        statement.bindLong(11, entity.createdAt)
        // Index 12 feeds the WHERE clause and repeats the id bound at index 1, so the key itself
        // never changes. An id that is absent from the table updates no row.
        statement.bindLong(12, entity.id)
      }
    }
  }

  /**
   * Returns the rowid that SQLite reports for the inserted row. When the entity replaced an
   * existing row and carried id 0, this is the new row's key, which need not equal the replaced
   * row's id.
   */
  public override suspend fun insertItem(item: InventoryItemEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfInventoryItemEntity.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * The whole list goes in one transaction, so an exception on any element rolls back the rows
   * inserted before it. Under the replace rule, a codigo repeated within the list leaves only its
   * last element.
   */
  public override suspend fun insertItems(items: List<InventoryItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryItemEntity.insert(_connection, items)
  }

  /**
   * handle reports how many rows changed, and that count is dropped here. Updating a missing id
   * therefore completes without any signal.
   */
  public override suspend fun updateItem(item: InventoryItemEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfInventoryItemEntity.handle(_connection, item)
  }

  /**
   * As with updateItem, deleting an entity whose id is not stored completes without error or
   * signal.
   */
  public override suspend fun deleteItem(item: InventoryItemEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfInventoryItemEntity.handle(_connection, item)
  }

  /**
   * The flow emits the whole table sorted by nombre when collected. It emits again after every
   * write that invalidates inventory_items, including writes made through this DAO.
   */
  public override fun getAllItems(): Flow<List<InventoryItemEntity>> {
    val _sql: String = "SELECT * FROM inventory_items ORDER BY nombre ASC"
    // false runs the query outside a transaction of its own. The table array is what invalidation
    // tracking watches, so a query that reads other tables would need them listed here too.
    return createFlow(__db, false, arrayOf("inventory_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than by position, so SELECT * works whatever the column
        // order. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUbicacion: Int = getColumnIndexOrThrow(_stmt, "ubicacion")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfUnidadMedida: Int = getColumnIndexOrThrow(_stmt, "unidadMedida")
        val _columnIndexOfNumeroSerie: Int = getColumnIndexOrThrow(_stmt, "numeroSerie")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<InventoryItemEntity> = mutableListOf()
        // step returns false once it passes the last row, so an empty table yields an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: InventoryItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUbicacion: String
          _tmpUbicacion = _stmt.getText(_columnIndexOfUbicacion)
          val _tmpStockActual: Int
          // SQLite hands integers back as 64-bit values; toInt keeps only the low 32 bits of the
          // stored number.
          _tmpStockActual = _stmt.getLong(_columnIndexOfStockActual).toInt()
          val _tmpUnidadMedida: String
          _tmpUnidadMedida = _stmt.getText(_columnIndexOfUnidadMedida)
          val _tmpNumeroSerie: String
          _tmpNumeroSerie = _stmt.getText(_columnIndexOfNumeroSerie)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments are positional, in the entity's constructor order, so they must follow
          // any change to that constructor.
          _item =
              InventoryItemEntity(_tmpId,_tmpCodigo,_tmpNombre,_tmpCategoria,_tmpDescripcion,_tmpUbicacion,_tmpStockActual,_tmpUnidadMedida,_tmpNumeroSerie,_tmpEstado,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a getter throws. Each rerun
        // of the flow prepares a fresh statement.
        _stmt.close()
      }
    }
  }

  public override fun searchItems(query: String): Flow<List<InventoryItemEntity>> {
    // Each argument is wrapped in % on both sides, so the text can match anywhere in codigo or
    // nombre. For example, the query "ta" matches the codigo "TAL-3", because SQLite's LIKE
    // ignores ASCII case by default. An empty query becomes '%%' and matches every row. A % or _
    // typed into the query acts as a wildcard.
    val _sql: String = "SELECT * FROM inventory_items WHERE codigo LIKE '%' || ? || '%' OR nombre LIKE '%' || ? || '%' ORDER BY nombre ASC"
    return createFlow(__db, false, arrayOf("inventory_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same query text is bound to both placeholders, one for each LIKE.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUbicacion: Int = getColumnIndexOrThrow(_stmt, "ubicacion")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfUnidadMedida: Int = getColumnIndexOrThrow(_stmt, "unidadMedida")
        val _columnIndexOfNumeroSerie: Int = getColumnIndexOrThrow(_stmt, "numeroSerie")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<InventoryItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InventoryItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUbicacion: String
          _tmpUbicacion = _stmt.getText(_columnIndexOfUbicacion)
          val _tmpStockActual: Int
          _tmpStockActual = _stmt.getLong(_columnIndexOfStockActual).toInt()
          val _tmpUnidadMedida: String
          _tmpUnidadMedida = _stmt.getText(_columnIndexOfUnidadMedida)
          val _tmpNumeroSerie: String
          _tmpNumeroSerie = _stmt.getText(_columnIndexOfNumeroSerie)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              InventoryItemEntity(_tmpId,_tmpCodigo,_tmpNombre,_tmpCategoria,_tmpDescripcion,_tmpUbicacion,_tmpStockActual,_tmpUnidadMedida,_tmpNumeroSerie,_tmpEstado,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun findByBarcodeOrCodeFlow(code: String): Flow<InventoryItemEntity?> {
    // Exact equality on codigo; LIMIT 1 stops at the first matching row.
    val _sql: String = "SELECT * FROM inventory_items WHERE codigo = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("inventory_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUbicacion: Int = getColumnIndexOrThrow(_stmt, "ubicacion")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfUnidadMedida: Int = getColumnIndexOrThrow(_stmt, "unidadMedida")
        val _columnIndexOfNumeroSerie: Int = getColumnIndexOrThrow(_stmt, "numeroSerie")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // When no row matches, the result is null and the flow emits that null instead of skipping
        // it. Collectors therefore see a code vanish after deleteItem removes it.
        val _result: InventoryItemEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUbicacion: String
          _tmpUbicacion = _stmt.getText(_columnIndexOfUbicacion)
          val _tmpStockActual: Int
          _tmpStockActual = _stmt.getLong(_columnIndexOfStockActual).toInt()
          val _tmpUnidadMedida: String
          _tmpUnidadMedida = _stmt.getText(_columnIndexOfUnidadMedida)
          val _tmpNumeroSerie: String
          _tmpNumeroSerie = _stmt.getText(_columnIndexOfNumeroSerie)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              InventoryItemEntity(_tmpId,_tmpCodigo,_tmpNombre,_tmpCategoria,_tmpDescripcion,_tmpUbicacion,_tmpStockActual,_tmpUnidadMedida,_tmpNumeroSerie,_tmpEstado,_tmpCreatedAt)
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
   * A one-shot version of findByBarcodeOrCodeFlow with the same SQL. It runs once on a read-only
   * connection outside a transaction.
   */
  public override suspend fun findByBarcodeOrCode(code: String): InventoryItemEntity? {
    val _sql: String = "SELECT * FROM inventory_items WHERE codigo = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUbicacion: Int = getColumnIndexOrThrow(_stmt, "ubicacion")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfUnidadMedida: Int = getColumnIndexOrThrow(_stmt, "unidadMedida")
        val _columnIndexOfNumeroSerie: Int = getColumnIndexOrThrow(_stmt, "numeroSerie")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: InventoryItemEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUbicacion: String
          _tmpUbicacion = _stmt.getText(_columnIndexOfUbicacion)
          val _tmpStockActual: Int
          _tmpStockActual = _stmt.getLong(_columnIndexOfStockActual).toInt()
          val _tmpUnidadMedida: String
          _tmpUnidadMedida = _stmt.getText(_columnIndexOfUnidadMedida)
          val _tmpNumeroSerie: String
          _tmpNumeroSerie = _stmt.getText(_columnIndexOfNumeroSerie)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              InventoryItemEntity(_tmpId,_tmpCodigo,_tmpNombre,_tmpCategoria,_tmpDescripcion,_tmpUbicacion,_tmpStockActual,_tmpUnidadMedida,_tmpNumeroSerie,_tmpEstado,_tmpCreatedAt)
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
   * Adds delta to the stock of the row with this codigo in one statement; a missing code changes
   * nothing.
   */
  public override suspend fun updateStock(code: String, delta: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE inventory_items SET stockActual = stockActual + ? WHERE codigo = ?"
    // The addition is done inside SQLite in one statement, so no stale stock value read in Kotlin
    // can overwrite a concurrent change. For example, stock 10 with delta -3 becomes 7, and delta
    // -15 leaves -5.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, delta.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, code)
      // step runs the UPDATE once. The changed-row count is never read, so the caller cannot tell
      // whether the code existed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getItemCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM inventory_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns one row, even on an empty table, where it reads 0. The else
        // branch only covers a step that yields no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed to Int.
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
     * No type converters are needed because every column is a Long, an Int or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
