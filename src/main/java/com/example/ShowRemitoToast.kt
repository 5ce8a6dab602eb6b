/*
 * Shows the given message in a short-duration Android toast.
 */
package com.example

import android.content.Context
import android.widget.Toast

fun showRemitoToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
