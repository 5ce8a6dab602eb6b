package com.example.ui.components

/**
 * Indexes must stay within items, so it should wrap the list the item count comes from.
 */
class NovedadFormDialogItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads the item so a bad index still fails; all items share the null content type.
        items[index]
        return null
    }
}
