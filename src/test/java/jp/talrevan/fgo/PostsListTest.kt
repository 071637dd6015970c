/*
 * Drives MainActivity's two post lists against the local API server and reads them back as card
 * texts. The tests cover the first page with its trailing next card and the second pager page.
 * They also cover appending the next page, pull to refresh, and a date search kept through paging
 * and refresh. A last test checks the cached first page when no network is reported. The helpers
 * at the bottom pick a day in the picker and imitate a swipe by calling the layout's private
 * listener.
 */
package jp.talrevan.fgo

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import jp.talrevan.fgo.Blogs.BlogsActivity
import jp.talrevan.fgo.Others.CommonWebViewActivity
import jp.talrevan.fgo.Posts.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The post lists, paging, refresh, date search and the offline cache. */
@RunWith(RobolectricTestRunner::class)
class PostsListTest {
    /**
     * Label of the extra card that follows the last post when another page exists. Its absence
     * means paging has ended.
     */
    private val next = "次のページ"

    private fun RecyclerView.waitForCount(count: Int) = idleUntil { adapter?.itemCount == count }

    @Test
    fun startShowsFirstMatomePageWithNextCard() {
        val cards = launchMain().postsList(0)!!.cardTexts()
        // 20 posts plus the next card. cardTexts adds an image marker to cards that show an image.
        assertEquals(21, cards.size)
        assertEquals("【まとめ】ログインボーナス その30 | 英霊まとめ隊 | 12/16 18:35", cards[0])
        assertEquals("【まとめ】ストーリー感想 その28 | FGO速報まとめ | 12/16 17:35 | 画像", cards[2])
        assertEquals(next, cards[20])
    }

    @Test
    fun secondPageShowsPersonalPosts() {
        val main = launchMain()
        // The second pager page builds its list only once it is selected, so the test waits for
        // that adapter.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idleUntil { main.postsList(1)?.adapter != null }
        val cards = main.postsList(1)!!.cardTexts()
        assertEquals(21, cards.size)
        assertEquals("ピックアップ召喚 その22 | マスターの周回日記 | 12/16 13:35 | 画像", cards[0])
        assertEquals(next, cards[20])
    }

    @Test
    fun nextCardAppendsPageTwoAndGoesWhenNoMore() {
        val list = launchMain().postsList(0)!!
        list.tapCard(20)
        // Tapping the next card loads page 2 in its place: 20 + 10 = 30 cards, with no next card
        // at the end.
        list.waitForCount(30)
        val cards = list.cardTexts()
        assertEquals("【まとめ】新イベント告知 その1 | FGO速報まとめ | 12/15 8:05 | 画像", cards.last())
        assertFalse(next in cards)
    }

    @Test
    fun pullToRefreshReloadsPageOneAndStopsSpinner() {
        val main = launchMain()
        val list = main.postsList(0)!!
        list.tapCard(20)
        list.waitForCount(30)
        val refresh = swipe(list)
        // Refresh drops the appended page and reloads page 1, giving 20 posts and the next card
        // again.
        idleUntil { !refresh.isRefreshing }
        assertEquals(21, list.adapter!!.itemCount)
    }

    @Test
    fun dateSearchKeepsOnlyThatDayThroughPagingAndRefresh() {
        val main = launchMain()
        searchDecember15(main)
        val list = main.postsList(0)!!
        // All 8 results carry the searched day.
        assertTrue(list.cardTexts().all { "12/15 " in it })

        // 12/16 has 22 posts: 20 and the next card, then the last 2 on page 2.
        shadowOf(main).clickMenuItem(R.id.date_search)
        val picker2 = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker reopens on the day searched before. updateDate takes a zero-based month.
        assertEquals(15, picker2.datePicker.dayOfMonth)
        picker2.updateDate(2026, 11, 16)
        picker2.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new day has 22 posts. Its first page shows 20 and the next card, and tapping that
        // card adds the last 2 for 22 cards with no next card.
        list.waitForCount(21)
        list.tapCard(20)
        list.waitForCount(22)
        assertTrue(list.cardTexts().all { "12/16 " in it })

        // Refresh keeps the date filter: back to 21 cards, with every post, the next card aside,
        // still from the searched day.
        swipe(list)
        list.waitForCount(21)
        assertTrue(list.cardTexts().dropLast(1).all { "12/16 " in it })
    }

    @Test
    fun offlineShowsCachedFirstPageNoBlogsAndWebViewsReadTheCache() {
        val main = launchMain()
        val online = main.postsList(0)!!.cardTexts()
        // A date search's first page does not replace the cached first page.
        searchDecember15(main)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no active network, a fresh launch shows exactly the first page seen online, not the
        // date search's results.
        assertEquals(online, launchMain().postsList(0)!!.cardTexts())

        val blogs = Robolectric.buildActivity(BlogsActivity::class.java).setup().get().findViewById<ListView>(R.id.listView)
        idleUntil { blogs.adapter != null }
        // Offline, the blogs list has a single row.
        assertEquals(1, blogs.adapter.count)
        val page = Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity::class.java).putExtra("url", "https://matome-one.example/")
        val webView = Robolectric.buildActivity(CommonWebViewActivity::class.java, page).setup().get().findViewById<WebView>(R.id.web_view)
        // Offline web views read the cache first and go to the network only on a miss.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
    }

    /** Picks 2026-12-15 in the date search and waits for its 8 posts. */
    private fun searchDecember15(main: MainActivity) {
        shadowOf(main).clickMenuItem(R.id.date_search)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2026, 11, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for 8 cards because that day has 8 posts, which leaves no next card.
        main.postsList(0)!!.waitForCount(8)
    }

    /** What a swipe down on [list] does: its layout shows the spinner and calls its refresh listener. */
    private fun swipe(list: RecyclerView): SwipeRefreshLayout {
        // The list sits directly in the SwipeRefreshLayout. Its listener field is private, so it
        // is read by reflection and called as a swipe would call it.
        val layout = list.parent as SwipeRefreshLayout
        layout.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return layout
    }
}
