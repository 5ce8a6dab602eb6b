package com.example.ui

import android.app.Application
import androidx.work.Configuration
import com.example.data.CloudSyncManager
import com.example.util.ContactosManager

/**
 * The application: the long-lived managers that the ViewModel takes from it live here.
 * It also gives WorkManager its configuration, so WorkManager starts on first use (the manifest
 * entry that would start it is not merged in this build).
 */
class BodegaRemitoApp : Application(), Configuration.Provider {
    val contactosManager: ContactosManager by lazy { ContactosManager(this) }
    val cloudSyncManager: CloudSyncManager by lazy { CloudSyncManager(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
