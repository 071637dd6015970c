/*
 * Reports whether the device has a connected active network. A missing connectivity service or the
 * absence of an active network both count as offline.
 */
package jp.talrevan.common

import android.content.Context
import android.net.ConnectivityManager

class Device {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm == null) {
                return false
            } else if (cm.activeNetworkInfo == null) {
                return false
            } else {
                return cm.activeNetworkInfo!!.isConnected
            }
        }
    }
}
