/*
 * Turns a key function of index and item into a key lookup by index alone.
 */
package com.example.ui.components

public class ItemsIndexedKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) :
        Function1<Int, Any> {
    override public operator fun invoke(itemIndex: Int): Any {
        return key(itemIndex, items[itemIndex])
    }
}
