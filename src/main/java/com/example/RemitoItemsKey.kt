/*
 * Gives a list index's key by applying key to the RemitoEntity stored there.
 */
package com.example

import com.example.data.RemitoEntity

class RemitoItemsKey(
    private val key: (item: RemitoEntity) -> Any,
    private val items: List<RemitoEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
