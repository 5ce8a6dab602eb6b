/*
 * Gives the content type for a list index by applying contentType to the NovedadEntity at that
 * index.
 */
package com.example

import com.example.data.NovedadEntity

class NovedadesItemsContentType(
    private val contentType: (item: NovedadEntity) -> Any?,
    private val items: List<NovedadEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
