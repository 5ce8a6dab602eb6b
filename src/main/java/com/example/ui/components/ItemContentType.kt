package com.example.ui.components

/**
 * Clase para obtener el tipo de contenido de un ítem en LazyColumn.
 */
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The lambda receives the item at index, not the index itself.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
