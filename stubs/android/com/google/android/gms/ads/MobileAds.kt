// Stand-in for the ads SDK's MobileAds (not served by any registry here): it only records the
// app id it was initialised with, so the app's banner code runs. No ad network is contacted.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @Volatile
    var appId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}
