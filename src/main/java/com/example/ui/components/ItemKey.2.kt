package com.example.ui.components

/**
 * Maps a list index to the key of the item at that index; an index outside items throws.
 */
class ItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
