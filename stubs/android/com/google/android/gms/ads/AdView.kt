// Stand-in for the ads SDK's banner view: an empty frame that keeps the requests handed to it and
// shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val loadedRequests = mutableListOf<AdRequest>()

    fun loadAd(adRequest: AdRequest) {
        loadedRequests.add(adRequest)
    }
}
