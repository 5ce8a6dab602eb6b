/*
 * Activation outcome: Ok carries nombreEmpresa and objetivo; Error carries a mensaje.
 */
package com.example.data

sealed class ActivacionResultado {
    data class Ok(val nombreEmpresa: String, val objetivo: String) : ActivacionResultado()
    data class Error(val mensaje: String) : ActivacionResultado()
}
