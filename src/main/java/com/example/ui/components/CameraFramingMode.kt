/*
 * Capture presets for a camera screen, each pairing Spanish display text with a target frame
 * aspect ratio. The ratio is width over height: values below 1 are portrait and values above 1 are
 * landscape. A null ratio means free capture with no fixed frame.
 */
package com.example.ui.components

enum class CameraFramingMode(
    val title: String,
    val shortLabel: String,
    val subtitle: String,
    val guidePrompt: String,
    val aspectRatio: Float? // null means free capture
) {
    /**
     * Below 1, so portrait, matching the vertical sheet named in the subtitle.
     */
    REMITO_A4(
        "Remito A4",
        "📄 Remito A4",
        "Hoja vertical para facturas y remitos",
        "Alinee el remito o factura dentro de las esquinas A4",
        0.7072136f
    ),
    PRODUCTO_MERCADERIA(
        "Producto / Mercadería",
        "📦 Producto / Bulto",
        "Enfoque nítido de producto, caja o embalaje",
        "Encuadre el producto, etiqueta o mercadería a retirar/devolver",
        1f
    ),
    RETIRO_DEVOLUCION(
        "Retiro / Devolución",
        "🔄 Devolución / Estado",
        "Constancia fotográfica de entrega o devolución",
        "Fotografíe el estado o detalle al retirar o devolver varios productos",
        4f / 3f
    ),
    VEHICULO_CARGA(
        "Carga / Vehículo",
        "🚚 Carga / Móvil",
        "Panorámica para camión, bultos y precintos",
        "Encuadre el camión, patente o mercadería transportada",
        16f / 9f
    ),
    /**
     * A landscape card shape, close to the 85.6 by 54 mm ID-1 card size.
     */
    CREDENCIAL_ID(
        "Credencial / ID",
        "🪪 ID / Chofer",
        "Formato carnet para DNI o identificación",
        "Ubique la credencial, DNI o rostro del chofer",
        1.58f
    ),
    /**
     * The only preset with a null ratio, so consumers must handle a missing frame.
     */
    LIBRE_GRILLA(
        "Libre 4:3 (Máx Píxeles)",
        "📐 Libre 3x3",
        "Sensor completo 4:3 sin recorte de píxeles",
        "Sensor nativo completo 4:3 • Máximo conteo de píxeles",
        null
    )
}
