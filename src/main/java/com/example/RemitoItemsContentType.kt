/*
 * Gives the content type for a list index by applying contentType to the RemitoEntity at that
 * index.
 */
package com.example

import com.example.data.RemitoEntity

class RemitoItemsContentType(
    private val contentType: (item: RemitoEntity) -> Any?,
    private val items: List<RemitoEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
