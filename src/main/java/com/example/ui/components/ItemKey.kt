package com.example.ui.components

/**
 * Clase para obtener la clave de un ítem en LazyColumn.
 */
class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
