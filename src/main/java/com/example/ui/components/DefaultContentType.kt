package com.example.ui.components

/**
 * Tipo de contenido por defecto de los ítems de una lista: ninguno.
 */
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
