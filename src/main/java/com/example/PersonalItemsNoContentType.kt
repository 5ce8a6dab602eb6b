package com.example

// Default content type: every item gets none.
object PersonalItemsNoContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so null is returned even for non-null items.
     */
    override fun invoke(item: Any?): Any? = null
}
