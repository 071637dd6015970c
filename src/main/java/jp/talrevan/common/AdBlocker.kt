package jp.talrevan.common

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

/**
 * Blocks requests to the hosts listed in the asset ad_hosts.txt (one host a line, '#' starts a
 * comment line). A listed host blocks its subdomains too.
 */
object AdBlocker {
    private const val AD_HOSTS_FILE = "ad_hosts.txt"

    // Replaced whole by init and only read afterwards, so WebView's threads can call isAd freely.
    @Volatile
    private var adHosts: Set<String> = emptySet()

    fun init(context: Context) {
        adHosts = context.assets.open(AD_HOSTS_FILE).bufferedReader().useLines { lines ->
            lines.map { it.trim().lowercase() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toSet()
        }
    }

    fun isAd(url: String): Boolean {
        var host = Uri.parse(url).host?.lowercase() ?: return false
        while (true) {
            if (host in adHosts) return true
            val dot = host.indexOf('.')
            if (dot < 0) return false
            host = host.substring(dot + 1)
        }
    }

    fun createEmptyResource(): WebResourceResponse {
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }
}
