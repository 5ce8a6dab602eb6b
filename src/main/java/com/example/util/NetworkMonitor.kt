package com.example.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Online state of the device, kept current by a callback on the default network. Online means the
 * network has Internet and the system validated it (a captive portal counts as offline).
 */
class NetworkMonitor(context: Context) {
    private val appContext = context.applicationContext
    private val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val _isOnline = MutableStateFlow(NetworkUtils.isNetworkAvailable(appContext))
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _isOnline.value = checkCurrentNetworkState()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            _isOnline.value = NetworkUtils.tieneInternet(networkCapabilities)
        }

        override fun onLost(network: Network) {
            _isOnline.value = false
        }
    }

    init {
        try {
            connectivityManager?.registerDefaultNetworkCallback(callback)
        } catch (e: Exception) {
            // Without the callback the state stays as read at construction; checkCurrentNetworkState refreshes it.
            android.util.Log.w("NetworkMonitor", "No se pudo registrar el callback de red: ${e.message}")
        }
    }

    /** Reads the active network now, stores the answer in [isOnline] and returns it. */
    fun checkCurrentNetworkState(): Boolean {
        val online = NetworkUtils.isNetworkAvailable(appContext)
        _isOnline.value = online
        return online
    }
}
