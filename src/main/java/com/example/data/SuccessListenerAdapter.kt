/*
 * Wraps a Kotlin function as a Play Services OnSuccessListener that passes each result straight
 * through to it.
 */
package com.example.data

import com.google.android.gms.tasks.OnSuccessListener

class SuccessListenerAdapter<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        function(result)
    }
}
