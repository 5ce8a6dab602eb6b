/*
 * Four fixed constants, declared as ALL, TODAY, PENDING and SYNCED.
 */
package com.example.ui

enum class RemitoFilter {
    ALL, TODAY, PENDING, SYNCED
}
