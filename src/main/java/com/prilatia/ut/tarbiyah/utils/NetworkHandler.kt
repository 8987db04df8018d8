/*
 * Reports whether the device has a connected active network.
 */
package com.prilatia.ut.tarbiyah.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkHandler {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            // No active network gives null, read as false; being connected does not prove the
            // server can be reached.
            return networkInfo != null && networkInfo.isConnected
        }
    }
}
