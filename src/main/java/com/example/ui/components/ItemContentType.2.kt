package com.example.ui.components

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null result leaves the item without a content type.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
