/*
 * Implements the Room database behind nine tables: it supplies the SQL that creates and drops
 * them, a validator that compares each live table with its expected shape, an invalidation tracker
 * over the same tables, and lazily built DAO objects. Room drives the open delegate. On a new
 * database, createAllTables builds the schema and stores the identity hash. On an existing one,
 * onPreMigrate runs before migrations, onValidateSchema checks the result, and onOpen starts
 * invalidation tracking. The nine table names are repeated in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so an added or renamed table
 * must be changed in all five.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Silences warnings that the casts and underscore-prefixed local names below would otherwise
 * raise; it does not change behaviour.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "CAST_NEVER_SUCCEEDS",
    "REDUNDANT_PROJECTION", "REMOVAL_NOT_ALLOWED")
/**
 * Concrete database that Room instantiates for AppDatabase; each accessor at the bottom returns a
 * DAO bound to this instance, so all DAOs share its connections and its invalidation tracker.
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so each DAO is constructed at most once per database
   * instance, even when first requested from several threads at the same moment; this applies to
   * every DAO field below.
   */
  private val _remitoDao: Lazy<RemitoDao> = lazy {
    RemitoDao_Impl(this)
  }

  /**
   * Like the others, this DAO receives this database, which is how its queries reach the
   * connection pool and report writes to the tracker.
   */
  private val _personalMovementDao: Lazy<PersonalMovementDao> = lazy {
    PersonalMovementDao_Impl(this)
  }

  private val _novedadDao: Lazy<NovedadDao> = lazy {
    NovedadDao_Impl(this)
  }

  private val _inventoryItemDao: Lazy<InventoryItemDao> = lazy {
    InventoryItemDao_Impl(this)
  }

  private val _rondaDao: Lazy<RondaDao> = lazy {
    RondaDao_Impl(this)
  }

  private val _guardiaTurnoDao: Lazy<GuardiaTurnoDao> = lazy {
    GuardiaTurnoDao_Impl(this)
  }

  private val _visitanteDao: Lazy<VisitanteDao> = lazy {
    VisitanteDao_Impl(this)
  }

  private val _puntoControlDao: Lazy<PuntoControlDao> = lazy {
    PuntoControlDao_Impl(this)
  }

  /**
   * The last of nine lazy DAO holders, one per table created below, each matched to an accessor
   * override at the end of the class.
   */
  private val _rosterTurnoDao: Lazy<RosterTurnoDao> = lazy {
    RosterTurnoDao_Impl(this)
  }

  /**
   * Room asks for this delegate once and uses it to create, migrate, validate and open the
   * database file; none of its methods are meant to be called directly.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version 14, then the identity hash and the legacy identity hash
    // that Room compares with the value stored in the database file to decide whether the schema
    // on disk matches this code.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(14,
        "1f14f9db34421e841d9e4576f6c6b01c", "06027471b0e4a544253622d1f2cbd5e2") {
      // Runs only when the database is being created. The IF NOT EXISTS clauses make it harmless
      // to run against tables that already exist, but an existing table with a different shape is
      // left as is, and the validator then reports it.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column in every table here is NOT NULL, so inserts must supply a value for each
        // column or fail. Flag-like columns such as isSynced are INTEGER because SQLite has no
        // boolean type. AUTOINCREMENT means ids of deleted rows are not handed out again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remitos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `nombre` TEXT NOT NULL, `apellido` TEXT NOT NULL, `patente` TEXT NOT NULL, `numeroRemito` TEXT NOT NULL, `motivoSalida` TEXT NOT NULL, `fotoPath` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `codigoBarras` TEXT NOT NULL, `itemInventario` TEXT NOT NULL, `syncError` TEXT NOT NULL, `fotosPaths` TEXT NOT NULL)")
        // Carries the same isSynced, syncTimestamp and syncError trio as remitos; code that marks
        // rows as synced can treat these two tables alike.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `personal_movements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `hora` TEXT NOT NULL, `tipo` TEXT NOT NULL, `nombreCompleto` TEXT NOT NULL, `documentoLegajo` TEXT NOT NULL, `empresaSector` TEXT NOT NULL, `vehiculoPatente` TEXT NOT NULL, `observaciones` TEXT NOT NULL, `guardiaResponsable` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `esControlExterno` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `syncError` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `novedades` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `hora` TEXT NOT NULL, `tipo` TEXT NOT NULL, `titulo` TEXT NOT NULL, `detalle` TEXT NOT NULL, `guardiaResponsable` TEXT NOT NULL, `prioridad` TEXT NOT NULL, `fotosPathsJson` TEXT NOT NULL, `videoPath` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `syncError` TEXT NOT NULL)")
        // inventory_items has no sync columns at all, unlike the first three tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `inventory_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `codigo` TEXT NOT NULL, `nombre` TEXT NOT NULL, `categoria` TEXT NOT NULL, `descripcion` TEXT NOT NULL, `ubicacion` TEXT NOT NULL, `stockActual` INTEGER NOT NULL, `unidadMedida` TEXT NOT NULL, `numeroSerie` TEXT NOT NULL, `estado` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // The unique index makes codigo a second key: inserting a row whose codigo already exists
        // violates the constraint, and how that surfaces depends on the conflict handling of the
        // DAO doing the insert.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_inventory_items_codigo` ON `inventory_items` (`codigo`)")
        // distanciaMetros is the only REAL column in this table; the two JSON-named columns are
        // plain TEXT, so SQLite does not check their contents.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rondas_control` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `horaInicio` TEXT NOT NULL, `horaFin` TEXT NOT NULL, `guardia` TEXT NOT NULL, `objetivo` TEXT NOT NULL, `tipoRonda` TEXT NOT NULL, `estado` TEXT NOT NULL, `totalPuntos` INTEGER NOT NULL, `puntosVerificados` INTEGER NOT NULL, `detallePuntosJson` TEXT NOT NULL, `gpsTrackJson` TEXT NOT NULL, `distanciaMetros` REAL NOT NULL, `observaciones` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `syncError` TEXT NOT NULL)")
        // guardias_turno has isSynced and syncTimestamp but neither syncError nor createdAt, so
        // sync code written for the tables above cannot assume those columns exist here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `guardias_turno` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `turno` TEXT NOT NULL, `objetivo` TEXT NOT NULL, `nombre` TEXT NOT NULL, `legajo` TEXT NOT NULL, `horaEntrada` TEXT NOT NULL, `horaSalida` TEXT NOT NULL, `activo` INTEGER NOT NULL, `fotoRostroPath` TEXT NOT NULL, `verificacionFacialOk` INTEGER NOT NULL, `scoreRostro` REAL NOT NULL, `observaciones` TEXT NOT NULL, `motivoCambio` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL)")
        // visitantes_externos also lacks syncError, though it keeps createdAt.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `visitantes_externos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `horaIngreso` TEXT NOT NULL, `horaSalida` TEXT NOT NULL, `nombreCompleto` TEXT NOT NULL, `dni` TEXT NOT NULL, `empresaOContratista` TEXT NOT NULL, `personaAQuienVisita` TEXT NOT NULL, `motivoVisita` TEXT NOT NULL, `vehiculoPatente` TEXT NOT NULL, `tarjetaPaseNumero` TEXT NOT NULL, `artSeguroVigente` INTEGER NOT NULL, `guardiaResponsable` TEXT NOT NULL, `estado` TEXT NOT NULL, `observaciones` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL)")
        // latitud and longitud are REAL, so coordinates are stored as floating-point values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `puntos_control` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `sector` TEXT NOT NULL, `latitud` REAL NOT NULL, `longitud` REAL NOT NULL, `esPrioritario` INTEGER NOT NULL)")
        // roster_turnos has no sync columns; fechaActualizacion is its only INTEGER column besides
        // id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `roster_turnos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` TEXT NOT NULL, `sector` TEXT NOT NULL, `turno` TEXT NOT NULL, `guardiaAsignado` TEXT NOT NULL, `guardiaReemplazo` TEXT NOT NULL, `motivoReemplazo` TEXT NOT NULL, `estado` TEXT NOT NULL, `fechaActualizacion` INTEGER NOT NULL)")
        // Room's bookkeeping table, holding the identity hash that later opens compare against the
        // delegate's hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps the table to a single row. The hash written here
        // must equal the identity hash passed to the delegate above. If they differed, the next
        // open would treat the schema on disk as mismatched even though it was just created.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f14f9db34421e841d9e4576f6c6b01c')")
      }

      // Drops the nine entity tables but not room_master_table. Room calls it when it rebuilds the
      // database destructively, after which createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `remitos`")
        connection.execSQL("DROP TABLE IF EXISTS `personal_movements`")
        connection.execSQL("DROP TABLE IF EXISTS `novedades`")
        connection.execSQL("DROP TABLE IF EXISTS `inventory_items`")
        connection.execSQL("DROP TABLE IF EXISTS `rondas_control`")
        connection.execSQL("DROP TABLE IF EXISTS `guardias_turno`")
        connection.execSQL("DROP TABLE IF EXISTS `visitantes_externos`")
        connection.execSQL("DROP TABLE IF EXISTS `puntos_control`")
        connection.execSQL("DROP TABLE IF EXISTS `roster_turnos`")
      }

      // No extra work such as seed rows or triggers is done after creation.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts invalidation tracking on every open, so observers registered through the tracker
      // hear about writes made on this connection.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes any full-text-search sync triggers before migrations alter tables. The
      // shadow-table map in createInvalidationTracker is empty, so none are recreated afterwards.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after migrations beyond the validation Room has already done.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the nine tables in a fixed order and returns on the first mismatch, so a failure
      // message names only one table, even if later tables also differ. A result of true means
      // every table matched.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Expected columns are keyed by name. The Column arguments are name, declared type,
        // not-null flag, position in the primary key (1 for id, 0 for everything else) and default
        // value (null, matching the CREATE statement, which declares no defaults).
        val _columnsRemitos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRemitos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("apellido", TableInfo.Column("apellido", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("patente", TableInfo.Column("patente", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("numeroRemito", TableInfo.Column("numeroRemito", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("motivoSalida", TableInfo.Column("motivoSalida", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("fotoPath", TableInfo.Column("fotoPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("codigoBarras", TableInfo.Column("codigoBarras", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("itemInventario", TableInfo.Column("itemInventario", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("syncError", TableInfo.Column("syncError", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemitos.put("fotosPaths", TableInfo.Column("fotosPaths", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys are declared for any table, so every foreign-key set in this method
        // stays empty.
        val _foreignKeysRemitos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRemitos: MutableSet<TableInfo.Index> = mutableSetOf()
        // Assembles the expected description from the column map, the empty foreign-key set and
        // the empty index set.
        val _infoRemitos: TableInfo = TableInfo("remitos", _columnsRemitos, _foreignKeysRemitos,
            _indicesRemitos)
        // Reads the live table's columns, foreign keys and indices from the open connection, for
        // comparison with the expected description.
        val _existingRemitos: TableInfo = read(connection, "remitos")
        // Example: if an installed remitos table lacks fotosPaths, the expected map has 15 columns
        // and the live table has 14, so equals is false and validation stops here.
        if (!_infoRemitos.equals(_existingRemitos)) {
          // The message gives the table and entity names, then both descriptions, so the differing
          // column can be read off the log.
          return RoomOpenDelegate.ValidationResult(false,
              "remitos(com.example.data.RemitoEntity).\n Expected:\n" + _infoRemitos +
              "\n Found:\n" + _existingRemitos)
        }
        // Same pattern for personal_movements: 15 columns, all NOT NULL, with id as the only
        // primary-key column.
        val _columnsPersonalMovements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPersonalMovements.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("hora", TableInfo.Column("hora", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("tipo", TableInfo.Column("tipo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("nombreCompleto", TableInfo.Column("nombreCompleto", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("documentoLegajo", TableInfo.Column("documentoLegajo", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("empresaSector", TableInfo.Column("empresaSector", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("vehiculoPatente", TableInfo.Column("vehiculoPatente", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("observaciones", TableInfo.Column("observaciones", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("guardiaResponsable", TableInfo.Column("guardiaResponsable",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("esControlExterno", TableInfo.Column("esControlExterno",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonalMovements.put("syncError", TableInfo.Column("syncError", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPersonalMovements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPersonalMovements: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPersonalMovements: TableInfo = TableInfo("personal_movements",
            _columnsPersonalMovements, _foreignKeysPersonalMovements, _indicesPersonalMovements)
        val _existingPersonalMovements: TableInfo = read(connection, "personal_movements")
        if (!_infoPersonalMovements.equals(_existingPersonalMovements)) {
          return RoomOpenDelegate.ValidationResult(false,
              "personal_movements(com.example.data.PersonalMovementEntity).\n Expected:\n" +
              _infoPersonalMovements + "\n Found:\n" + _existingPersonalMovements)
        }
        // novedades is checked third and has 14 columns; fotosPathsJson and videoPath are TEXT
        // like the other path columns.
        val _columnsNovedades: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNovedades.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("hora", TableInfo.Column("hora", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("tipo", TableInfo.Column("tipo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("titulo", TableInfo.Column("titulo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("detalle", TableInfo.Column("detalle", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("guardiaResponsable", TableInfo.Column("guardiaResponsable", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("prioridad", TableInfo.Column("prioridad", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("fotosPathsJson", TableInfo.Column("fotosPathsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("videoPath", TableInfo.Column("videoPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNovedades.put("syncError", TableInfo.Column("syncError", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNovedades: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNovedades: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNovedades: TableInfo = TableInfo("novedades", _columnsNovedades,
            _foreignKeysNovedades, _indicesNovedades)
        val _existingNovedades: TableInfo = read(connection, "novedades")
        if (!_infoNovedades.equals(_existingNovedades)) {
          return RoomOpenDelegate.ValidationResult(false,
              "novedades(com.example.data.NovedadEntity).\n Expected:\n" + _infoNovedades +
              "\n Found:\n" + _existingNovedades)
        }
        // inventory_items is the only table whose expected index set is not empty.
        val _columnsInventoryItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInventoryItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("codigo", TableInfo.Column("codigo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("categoria", TableInfo.Column("categoria", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("descripcion", TableInfo.Column("descripcion", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("ubicacion", TableInfo.Column("ubicacion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("stockActual", TableInfo.Column("stockActual", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("unidadMedida", TableInfo.Column("unidadMedida", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("numeroSerie", TableInfo.Column("numeroSerie", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("estado", TableInfo.Column("estado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInventoryItems.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInventoryItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInventoryItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag true, column codigo and ASC order must match
        // index_inventory_items_codigo in createAllTables. Dropping or renaming that index in the
        // database would fail validation at this table.
        _indicesInventoryItems.add(TableInfo.Index("index_inventory_items_codigo", true,
            listOf("codigo"), listOf("ASC")))
        val _infoInventoryItems: TableInfo = TableInfo("inventory_items", _columnsInventoryItems,
            _foreignKeysInventoryItems, _indicesInventoryItems)
        // If the unique index were missing from the live table, the index sets would differ and
        // this check would report a mismatch, even with identical columns.
        val _existingInventoryItems: TableInfo = read(connection, "inventory_items")
        if (!_infoInventoryItems.equals(_existingInventoryItems)) {
          return RoomOpenDelegate.ValidationResult(false,
              "inventory_items(com.example.data.InventoryItemEntity).\n Expected:\n" +
              _infoInventoryItems + "\n Found:\n" + _existingInventoryItems)
        }
        // rondas_control has 17 columns, more than any other table here.
        val _columnsRondasControl: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRondasControl.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("horaInicio", TableInfo.Column("horaInicio", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("horaFin", TableInfo.Column("horaFin", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("guardia", TableInfo.Column("guardia", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("objetivo", TableInfo.Column("objetivo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("tipoRonda", TableInfo.Column("tipoRonda", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("estado", TableInfo.Column("estado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("totalPuntos", TableInfo.Column("totalPuntos", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("puntosVerificados", TableInfo.Column("puntosVerificados",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("detallePuntosJson", TableInfo.Column("detallePuntosJson", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("gpsTrackJson", TableInfo.Column("gpsTrackJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The REAL declaration here must match the CREATE statement, or a freshly created database
        // would fail its own validation.
        _columnsRondasControl.put("distanciaMetros", TableInfo.Column("distanciaMetros", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("observaciones", TableInfo.Column("observaciones", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRondasControl.put("syncError", TableInfo.Column("syncError", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRondasControl: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRondasControl: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRondasControl: TableInfo = TableInfo("rondas_control", _columnsRondasControl,
            _foreignKeysRondasControl, _indicesRondasControl)
        val _existingRondasControl: TableInfo = read(connection, "rondas_control")
        if (!_infoRondasControl.equals(_existingRondasControl)) {
          return RoomOpenDelegate.ValidationResult(false,
              "rondas_control(com.example.data.RondaEntity).\n Expected:\n" + _infoRondasControl +
              "\n Found:\n" + _existingRondasControl)
        }
        // guardias_turno is checked with 16 columns, matching its CREATE statement, which has no
        // syncError or createdAt.
        val _columnsGuardiasTurno: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGuardiasTurno.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("turno", TableInfo.Column("turno", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("objetivo", TableInfo.Column("objetivo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("legajo", TableInfo.Column("legajo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("horaEntrada", TableInfo.Column("horaEntrada", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("horaSalida", TableInfo.Column("horaSalida", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("activo", TableInfo.Column("activo", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("fotoRostroPath", TableInfo.Column("fotoRostroPath", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("verificacionFacialOk", TableInfo.Column("verificacionFacialOk",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // scoreRostro is REAL, the only floating-point column in this table.
        _columnsGuardiasTurno.put("scoreRostro", TableInfo.Column("scoreRostro", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("observaciones", TableInfo.Column("observaciones", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("motivoCambio", TableInfo.Column("motivoCambio", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardiasTurno.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGuardiasTurno: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGuardiasTurno: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGuardiasTurno: TableInfo = TableInfo("guardias_turno", _columnsGuardiasTurno,
            _foreignKeysGuardiasTurno, _indicesGuardiasTurno)
        val _existingGuardiasTurno: TableInfo = read(connection, "guardias_turno")
        if (!_infoGuardiasTurno.equals(_existingGuardiasTurno)) {
          return RoomOpenDelegate.ValidationResult(false,
              "guardias_turno(com.example.data.GuardiaTurnoEntity).\n Expected:\n" +
              _infoGuardiasTurno + "\n Found:\n" + _existingGuardiasTurno)
        }
        // visitantes_externos has 18 columns, ending with createdAt, isSynced and syncTimestamp,
        // and no syncError.
        val _columnsVisitantesExternos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVisitantesExternos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("horaIngreso", TableInfo.Column("horaIngreso", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("horaSalida", TableInfo.Column("horaSalida", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("nombreCompleto", TableInfo.Column("nombreCompleto", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("dni", TableInfo.Column("dni", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("empresaOContratista",
            TableInfo.Column("empresaOContratista", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("personaAQuienVisita",
            TableInfo.Column("personaAQuienVisita", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("motivoVisita", TableInfo.Column("motivoVisita", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("vehiculoPatente", TableInfo.Column("vehiculoPatente", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("tarjetaPaseNumero", TableInfo.Column("tarjetaPaseNumero",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("artSeguroVigente", TableInfo.Column("artSeguroVigente",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("guardiaResponsable", TableInfo.Column("guardiaResponsable",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("estado", TableInfo.Column("estado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("observaciones", TableInfo.Column("observaciones", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisitantesExternos.put("syncTimestamp", TableInfo.Column("syncTimestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVisitantesExternos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVisitantesExternos: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVisitantesExternos: TableInfo = TableInfo("visitantes_externos",
            _columnsVisitantesExternos, _foreignKeysVisitantesExternos, _indicesVisitantesExternos)
        val _existingVisitantesExternos: TableInfo = read(connection, "visitantes_externos")
        if (!_infoVisitantesExternos.equals(_existingVisitantesExternos)) {
          return RoomOpenDelegate.ValidationResult(false,
              "visitantes_externos(com.example.data.VisitanteEntity).\n Expected:\n" +
              _infoVisitantesExternos + "\n Found:\n" + _existingVisitantesExternos)
        }
        // puntos_control is the smallest table, with 6 columns and no sync fields.
        val _columnsPuntosControl: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPuntosControl.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPuntosControl.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPuntosControl.put("sector", TableInfo.Column("sector", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPuntosControl.put("latitud", TableInfo.Column("latitud", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPuntosControl.put("longitud", TableInfo.Column("longitud", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPuntosControl.put("esPrioritario", TableInfo.Column("esPrioritario", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPuntosControl: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPuntosControl: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPuntosControl: TableInfo = TableInfo("puntos_control", _columnsPuntosControl,
            _foreignKeysPuntosControl, _indicesPuntosControl)
        val _existingPuntosControl: TableInfo = read(connection, "puntos_control")
        if (!_infoPuntosControl.equals(_existingPuntosControl)) {
          return RoomOpenDelegate.ValidationResult(false,
              "puntos_control(com.example.data.PuntoControlEntity).\n Expected:\n" +
              _infoPuntosControl + "\n Found:\n" + _existingPuntosControl)
        }
        // roster_turnos is checked last; reaching the final return means all nine tables matched.
        val _columnsRosterTurnos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRosterTurnos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("sector", TableInfo.Column("sector", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("turno", TableInfo.Column("turno", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("guardiaAsignado", TableInfo.Column("guardiaAsignado", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("guardiaReemplazo", TableInfo.Column("guardiaReemplazo", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("motivoReemplazo", TableInfo.Column("motivoReemplazo", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("estado", TableInfo.Column("estado", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRosterTurnos.put("fechaActualizacion", TableInfo.Column("fechaActualizacion",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRosterTurnos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRosterTurnos: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRosterTurnos: TableInfo = TableInfo("roster_turnos", _columnsRosterTurnos,
            _foreignKeysRosterTurnos, _indicesRosterTurnos)
        val _existingRosterTurnos: TableInfo = read(connection, "roster_turnos")
        if (!_infoRosterTurnos.equals(_existingRosterTurnos)) {
          return RoomOpenDelegate.ValidationResult(false,
              "roster_turnos(com.example.data.RosterTurnoEntity).\n Expected:\n" +
              _infoRosterTurnos + "\n Found:\n" + _existingRosterTurnos)
        }
        // A null message goes with a valid result; every failure path above returns false with a
        // message instead.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that records which of the nine tables change, so observable queries can
   * re-run after writes. Both maps are empty because the schema declares no FTS shadow tables and
   * no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The tracker follows only the tables listed here, so a table added to createAllTables but
    // left out of this list would not notify observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "remitos", "personal_movements",
        "novedades", "inventory_items", "rondas_control", "guardias_turno", "visitantes_externos",
        "puntos_control", "roster_turnos")
  }

  /**
   * Deletes the rows of all nine tables but keeps the tables. The false argument tells
   * performClear there are no foreign keys to work around, which holds since every foreign-key set
   * in the validator is empty.
   */
  public override fun clearAllTables() {
    super.performClear(false, "remitos", "personal_movements", "novedades", "inventory_items",
        "rondas_control", "guardias_turno", "visitantes_externos", "puntos_control",
        "roster_turnos")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports needing; Room
   * uses this to check that the converters required by each DAO were provided when the database
   * was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // One entry per DAO, nine in all, matching the lazy fields at the top.
    _typeConvertersMap.put(RemitoDao::class, RemitoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PersonalMovementDao::class, PersonalMovementDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NovedadDao::class, NovedadDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InventoryItemDao::class, InventoryItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RondaDao::class, RondaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GuardiaTurnoDao::class, GuardiaTurnoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VisitanteDao::class, VisitanteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PuntoControlDao::class, PuntoControlDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RosterTurnoDao::class, RosterTurnoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required from the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no auto-migrations exist; any upgrade steps to version 14 come from
   * migrations registered on the database builder.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the same cached instance on every call, built from the lazy field on
   * first use.
   */
  public override fun remitoDao(): RemitoDao = _remitoDao.value

  public override fun personalMovementDao(): PersonalMovementDao = _personalMovementDao.value

  public override fun novedadDao(): NovedadDao = _novedadDao.value

  public override fun inventoryItemDao(): InventoryItemDao = _inventoryItemDao.value

  public override fun rondaDao(): RondaDao = _rondaDao.value

  public override fun guardiaTurnoDao(): GuardiaTurnoDao = _guardiaTurnoDao.value

  public override fun visitanteDao(): VisitanteDao = _visitanteDao.value

  public override fun puntoControlDao(): PuntoControlDao = _puntoControlDao.value

  /**
   * The last of nine accessors; like the others, it triggers the DAO's construction only when
   * first called.
   */
  public override fun rosterTurnoDao(): RosterTurnoDao = _rosterTurnoDao.value
}
