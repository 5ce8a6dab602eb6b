package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

class GuardiaTurnoUpdateAdapter internal constructor() :
    EntityDeleteOrUpdateAdapter<GuardiaTurnoEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `guardias_turno` SET `id` = ?,`fecha` = ?,`turno` = ?,`objetivo` = ?,`nombre` = ?,`legajo` = ?,`horaEntrada` = ?,`horaSalida` = ?,`activo` = ?,`fotoRostroPath` = ?,`verificacionFacialOk` = ?,`scoreRostro` = ?,`observaciones` = ?,`motivoCambio` = ?,`isSynced` = ?,`syncTimestamp` = ? WHERE `id` = ?"

  /**
   * Indexes are 1-based and must follow the SET column order in createQuery; reordering either
   * side writes values into the wrong columns.
   */
  protected override fun bind(statement: SQLiteStatement, entity: GuardiaTurnoEntity) {
    statement.bindLong(1, entity.id.toLong())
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
    statement.bindDouble(12, entity.scoreRostro.toDouble())
    statement.bindText(13, entity.observaciones)
    statement.bindText(14, entity.motivoCambio)
    val syncedFlag: Int = if (entity.isSynced) 1 else 0
    statement.bindLong(15, syncedFlag.toLong())
    statement.bindLong(16, entity.syncTimestamp)
    // The 17th placeholder is the WHERE key, so only the row whose id equals the entity's id is
    // rewritten; if none matches, nothing changes.
    statement.bindLong(17, entity.id.toLong())
  }
}
