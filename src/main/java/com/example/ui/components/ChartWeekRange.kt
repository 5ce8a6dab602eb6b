/*
 * Two options for the date range a weekly chart shows.
 */
package com.example.ui.components

enum class ChartWeekRange {
    LAST_7_DAYS,
    CURRENT_WEEK
}
