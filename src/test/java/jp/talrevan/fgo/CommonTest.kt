/*
 * Checks pieces the screens share: the WebView client's ad interception, the banner helper, the
 * posts presenter's paging, and APIModel's URL and date formatting. Most tests call the code
 * directly. The first builds CommonWebViewActivity through Robolectric, so that the WebViewClient
 * it installs can be asked about single requests built by request.
 */
package jp.talrevan.fgo

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import jp.talrevan.common.APIModel
import jp.talrevan.common.admobBanner
import jp.talrevan.fgo.Others.CommonWebViewActivity
import jp.talrevan.fgo.Posts.PostsContract
import jp.talrevan.fgo.Posts.PostsPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Ad blocking, the banner ad helper, and the paging, URL and date rules the lists rest on. */
@RunWith(RobolectricTestRunner::class)
class CommonTest {
    /**
     * A minimal WebResourceRequest. Only the URL is varied, and the other members describe a plain
     * GET for a subresource with no gesture.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webViewsAnswerAdHostsWithAnEmptyResponse() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity::class.java)
            .putExtra("url", "https://matome-one.example/")
        val webView = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
            .findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        // A host under a listed ad domain gets a response whose stream is empty, so the first read
        // returns -1.
        val blocked = client.shouldInterceptRequest(webView, request("https://pagead2.googlesyndication.com/pagead/show_ads.js"))!!
        assertEquals(-1, blocked.data.read())
        assertNull(client.shouldInterceptRequest(webView, request("https://matome-one.example/archives/101.html")))
        // A host that merely ends in the same letters, with no dot before them, is not blocked.
        // This is because AdBlocker.isAd drops whole labels up to each dot.
        assertNull(client.shouldInterceptRequest(webView, request("https://notdoubleclick.net/x.js")))
    }

    @Test
    fun bannerHelperInitialisesTheSdkAndLoadsOneRequest() {
        val context = RuntimeEnvironment.getApplication()
        // AdView records each loadAd call in loadedRequests, so the helper must initialise
        // MobileAds with the app id and load exactly one request.
        val adView = AdView(context)
        admobBanner(context, adView, "ca-app-pub-0000000000000000~0000000000")
        assertEquals("ca-app-pub-0000000000000000~0000000000", MobileAds.appId)
        assertEquals(1, adView.loadedRequests.size)
    }

    @Test
    fun pagingDataDropsTheExtraPostAndFlagsANextPage() {
        val presenter = PostsPresenter(object : PostsContract.ActivityView {})
        // The presenter is given one item more than the page size, 21 for 20. It cuts the extra
        // item off and flags a further page.
        assertEquals(20, presenter.pagingData((1..21).toMutableList(), 20).size)
        assertTrue(presenter.isNextPage())

        // A fresh presenter is used because the next-page flag is kept per presenter.
        val other = PostsPresenter(object : PostsContract.ActivityView {})
        // Exactly 20 items come back unchanged and flag no next page.
        assertEquals((1..20).toList(), other.pagingData((1..20).toMutableList(), 20))
        assertFalse(other.isNextPage())
    }

    @Test
    fun makeUrlJoinsTheQueryAndDatesReadInTheirOffset() {
        // linkedMapOf keeps insertion order, so the query string order is fixed. An empty map
        // leaves off the question mark, and the one-argument form prefixes the default base.
        assertEquals("Dlist?a=1&b=2", APIModel.makeURL("list", linkedMapOf("a" to "1", "b" to "2"), "D"))
        assertEquals("Dlist", APIModel.makeURL("list", emptyMap(), "D"))
        assertEquals("https://app-server.example/fgo_matome_posts/list/", APIModel.makeURL(Parameters.MATOME_POSTS + "list/"))

        // 09:05 at +0900 prints as 9:05. The hour is unpadded because the pattern is used as
        // given.
        assertEquals("12/16 9:05", APIModel.toDateTimeString("2026-12-16T09:05:00.000+0900", "M/d H:mm"))
        // Shown in the device's zone (Asia/Tokyo here), whatever offset the server gave.
        assertEquals("12/17 0:30", APIModel.toDateTimeString("2026-12-16T15:30:00.000+0000", "M/d H:mm"))
    }
}
