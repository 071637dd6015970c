package jp.talrevan.common

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

/**
 * Initializes Mobile Ads with the given app ID, then loads a default ad request into the supplied
 * banner view.
 */
fun admobBanner(context: Context, adView: AdView, admobAppId: String) {
    MobileAds.initialize(context, admobAppId)
    val adRequest: AdRequest = AdRequest.Builder().build()
    adView.loadAd(adRequest)
}
