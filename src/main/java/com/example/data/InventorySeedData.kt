/*
 * Provides a fixed list of eight inventory items in the shape InventoryItemDao.insertItems
 * accepts. Each item has its location, stock, unit, serial number and categoria filled in, and
 * every one has estado DISPONIBLE. The codigo values differ in form: one is all digits, and the
 * others are prefixed text codes.
 */
package com.example.data

/**
 * Because this is a Kotlin object, the list is built once, on the first access to
 * InventorySeedData. Every item's createdAt therefore holds that single moment rather than the
 * time each item is inserted.
 */
object InventorySeedData {
    /**
     * Every item leaves id at 0, so Room assigns a fresh key on insert and REPLACE finds no
     * conflicting row. Inserting this list twice stores each codigo twice, and findByBarcodeOrCode
     * then returns one of the copies. As an example, searching EPP through searchItems returns
     * only the harness kit. The detector's EPP appears only in categoria, which that query does
     * not read.
     */
    val sampleItems: List<InventoryItemEntity> = listOf(
        InventoryItemEntity(
            codigo = "7791234567890",
            nombre = "Bobina de Chapa Galvanizada Calibre 22",
            categoria = "Mercadería",
            descripcion = "Bobina industrial 1.5mm x 1200mm para despacho de obra pesada",
            ubicacion = "Depósito A - Bahía 4",
            stockActual = 18,
            unidadMedida = "Bobinas",
            numeroSerie = "CH-2026-9912",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "INV-HERR-0042",
            nombre = "Amoladora Angular DeWalt 9 Pulgadas 2200W",
            categoria = "Herramientas",
            descripcion = "Herramienta eléctrica de corte con guarda y empuñadura antivibración",
            ubicacion = "Pañol Central - Estante 2",
            stockActual = 6,
            unidadMedida = "Unidades",
            numeroSerie = "DW-982341",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "QR-PALLET-089",
            nombre = "Pallet Cemento Especial x 40 Bolsas",
            categoria = "Materiales",
            descripcion = "Carga palletizada con film termocontraíble lista para transporte",
            ubicacion = "Playa Logística - Sector D",
            stockActual = 35,
            unidadMedida = "Pallets",
            numeroSerie = "LOTE-CEM-26B",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "EPP-SEC-0105",
            nombre = "Kit Arnés de Seguridad con Cabo de Vida",
            categoria = "Seguridad / EPP",
            descripcion = "Equipo de protección anticaídas certificado IRAM/OSHA con mosquetón",
            ubicacion = "Armero de Seguridad - Casillero 12",
            stockActual = 14,
            unidadMedida = "Kits",
            numeroSerie = "EPP-8834",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "EQ-NOTEBOOK-14",
            nombre = "Notebook Lenovo ThinkPad L14 Gen 4",
            categoria = "Electrónica",
            descripcion = "Equipo asignado para auditoría, logística y control de remitos",
            ubicacion = "Oficina de Guardia",
            stockActual = 4,
            unidadMedida = "Unidades",
            numeroSerie = "PF-3K90M2",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "REP-FLOTA-003",
            nombre = "Neumático Michelin 295/80 R22.5 Camión Flota",
            categoria = "Repuestos de Flota",
            descripcion = "Cubierta radial nueva sin uso para semirremolque y tractor",
            ubicacion = "Taller Mecánico - Depósito 3",
            stockActual = 8,
            unidadMedida = "Unidades",
            numeroSerie = "MIC-2026-08",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "BAR-MAT-5501",
            nombre = "Perfil Tubo Estructural 80x80x2mm x 6mts",
            categoria = "Materiales",
            descripcion = "Tubos de acero estructural para herrería y montajes industriales",
            ubicacion = "Sector Cargas Pesadas",
            stockActual = 120,
            unidadMedida = "Barras",
            numeroSerie = "EST-8080-6M",
            estado = "DISPONIBLE"
        ),
        InventoryItemEntity(
            codigo = "MED-GAS-002",
            nombre = "Detector de Gases Múltiples Portátil",
            categoria = "Seguridad / EPP",
            descripcion = "Medidor de 4 gases (O2, CO, H2S, LEL) con calibración vigente",
            ubicacion = "Puesto de Control Entrada",
            stockActual = 3,
            unidadMedida = "Equipos",
            numeroSerie = "HON-GAS-771",
            estado = "DISPONIBLE"
        )
    )
}
