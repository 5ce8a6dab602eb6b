/*
 * Builds a lazy-list key by passing the index and its item to key.
 */
package com.example.ui.components

class NovedadCardItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
