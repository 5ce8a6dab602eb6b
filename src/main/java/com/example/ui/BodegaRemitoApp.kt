package com.example.ui

import android.app.Application

/**
 * The application: the long-lived managers that the ViewModel takes from it live here.
 */
class BodegaRemitoApp : Application()
