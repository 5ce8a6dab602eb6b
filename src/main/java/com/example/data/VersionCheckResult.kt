/*
 * Holds an update check's outcome; by default it reports no available update.
 */
package com.example.data

data class VersionCheckResult(
    val updateAvailable: Boolean = false,
    val latestVersionName: String = "",
    val downloadUrl: String = ""
)
