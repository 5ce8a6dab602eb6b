/*
 * Gives a list index's key by applying key to the PersonalMovementEntity stored there.
 */
package com.example

import com.example.data.PersonalMovementEntity

class PersonalItemsKey(
    private val key: (item: PersonalMovementEntity) -> Any,
    private val items: List<PersonalMovementEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
