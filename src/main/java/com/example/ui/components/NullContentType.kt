/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.example.ui.components

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
