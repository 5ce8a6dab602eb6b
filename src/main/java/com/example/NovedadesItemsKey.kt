/*
 * Gives a list index's key by applying key to the NovedadEntity stored there.
 */
package com.example

import com.example.data.NovedadEntity

class NovedadesItemsKey(
    private val key: (item: NovedadEntity) -> Any,
    private val items: List<NovedadEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
