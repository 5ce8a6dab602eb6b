/*
 * Connects OnlineInstallerHelper's download callbacks to Compose state. Progress values go
 * straight into downloadProgress. Either the error lambda or the completion lambda clears
 * isDownloadingApk and writes a status line.
 */
package com.example.ui.components

import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.example.util.OnlineInstallerHelper

class ApkInstallDownload(
    private val context: Context,
    private val url: String,
    private val downloadProgress: MutableFloatState,
    private val isDownloadingApk: MutableState<Boolean>,
    private val downloadStatusText: MutableState<String>
) {
    /**
     * This is a suspend function, so it must be called from a coroutine. It holds no state of its
     * own and only writes to the three states passed in.
     */
    suspend fun download() {
        OnlineInstallerHelper.downloadAndInstallApk(
            context,
            url,
            { progressValue: Float ->
                downloadProgress.floatValue = progressValue
            },
            { msg: String ->
                isDownloadingApk.value = false
                // The failure text is the helper's message with a cross mark in front, for example
                // "✗ timeout".
                downloadStatusText.value = "✗ $msg"
            },
            {
                // Both outcomes reset the flag, so the downloading state ends whether the download
                // fails or succeeds.
                isDownloadingApk.value = false
                downloadStatusText.value = "✓ Descarga completa. Abriendo instalador de Android..."
            }
        )
    }
}
