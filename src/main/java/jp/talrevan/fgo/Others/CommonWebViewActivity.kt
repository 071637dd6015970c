/*
 * Shows a web page inside the app, taking the address from the "url" extra and the action bar
 * title from "actionBarTitle". UIParts.setupWebView prepares the view with the progress bar and
 * cache directory before loading.
 */
package jp.talrevan.fgo.Others

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import jp.talrevan.common.UIParts
import jp.talrevan.fgo.R

class CommonWebViewActivity : AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web_view)

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        supportActionBar?.title = intent.getStringExtra("actionBarTitle")

        UIParts.setupWebView(
            this,
            findViewById(R.id.web_view),
            findViewById(R.id.progressBar),
            applicationContext.cacheDir.absolutePath
        )
        // Loading comes after setupWebView, so the page loads with those settings.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url"))
    }
}
