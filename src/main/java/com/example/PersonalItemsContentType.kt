/*
 * Gives the content type for a list index by applying contentType to the PersonalMovementEntity at
 * that index.
 */
package com.example

import com.example.data.PersonalMovementEntity

class PersonalItemsContentType(
    private val contentType: (item: PersonalMovementEntity) -> Any?,
    private val items: List<PersonalMovementEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
