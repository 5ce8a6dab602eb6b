/*
 * Lists the targets that a scanner result can be routed to.
 */
package com.example.ui

enum class ScannerTargetContext {
    GLOBAL_LOOKUP,
    REMITO_FORM,
    PERSONAL_FORM
}
