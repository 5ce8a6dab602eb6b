package com.example.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        RemitoEntity::class, 
        PuntoControlEntity::class, 
        RondaEntity::class, 
        InventoryItemEntity::class,
        PersonalMovementEntity::class,
        NovedadEntity::class,
        GuardiaTurnoEntity::class,
        VisitanteEntity::class,
        RosterTurnoEntity::class
    ], 
    version = 14, 
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun remitoDao(): RemitoDao
    abstract fun puntoControlDao(): PuntoControlDao
    abstract fun rondaDao(): RondaDao
    abstract fun inventoryItemDao(): InventoryItemDao
    abstract fun personalMovementDao(): PersonalMovementDao
    abstract fun novedadDao(): NovedadDao
    abstract fun guardiaTurnoDao(): GuardiaTurnoDao
    abstract fun visitanteDao(): VisitanteDao
    abstract fun rosterTurnoDao(): RosterTurnoDao

    companion object {
        /**
         * Volatile so that threads on the unlocked path see the instance written inside
         * synchronized.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Migración segura conservando datos entre la v10 y la nueva v11
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Column defaults fill the existing rows, so the new NOT NULL columns accept old
                // data.
                db.execSQL("ALTER TABLE puntos_control ADD COLUMN esPrioritario INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE rondas_control ADD COLUMN tipoRonda TEXT NOT NULL DEFAULT 'COMPLETA'")
            }
        }

        // Migración segura para agregar el motivo del cambio a la nueva v12
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE guardias_turno ADD COLUMN motivoCambio TEXT NOT NULL DEFAULT ''")
            }
        }

        // Migración segura conservando datos entre la v12 y la nueva v13 (tabla de roster)
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room checks this table against RosterTurnoEntity after migrating, so the columns
                // must match the entity as of v13. IF NOT EXISTS lets the step run when the table
                // already exists.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS roster_turnos (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        fecha TEXT NOT NULL,
                        sector TEXT NOT NULL,
                        turno TEXT NOT NULL,
                        guardiaAsignado TEXT NOT NULL,
                        guardiaReemplazo TEXT NOT NULL DEFAULT '',
                        motivoReemplazo TEXT NOT NULL DEFAULT '',
                        fechaActualizacion INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
            }
        }

        // Migración v13 -> v14: agrego el campo estado a la tabla de roster
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing roster rows get 'APROBADO' as their estado.
                db.execSQL("ALTER TABLE roster_turnos ADD COLUMN estado TEXT NOT NULL DEFAULT 'APROBADO'")
            }
        }

        fun getDatabase(context: Context): AppDatabase {
            // Once built, the instance is returned without taking the lock. Building happens
            // inside the companion's lock, after a second look for an instance built meanwhile.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "remitos_database"
                )
                .addMigrations(MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14)
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
