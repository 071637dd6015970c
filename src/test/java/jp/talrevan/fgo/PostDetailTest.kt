/*
 * Follows a matome post from the main list into PostDetailActivity and back, then checks
 * bookmarking from the detail screen's menu. Like counts are read from the server with
 * serverLikes, so taps count only once they are saved. The first test recreates the activity and
 * hands its result to MainActivity through receiveResult. It then reads the new total from the
 * matome fragment's models.
 */
package jp.talrevan.fgo

import android.view.KeyEvent
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import jp.talrevan.fgo.PostDetail.PostDetailActivity
import jp.talrevan.fgo.Posts.MatomePostsFragment
import jp.talrevan.fgo.classes.models.BookmarkModel
import jp.talrevan.fgo.classes.models.MatomePostModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The post detail with its likes, and bookmarking from its menu. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Fetches page 1 of matome posts with no filters and returns the like count of the post with
     * that id. The call to first throws if that post is not on page 1.
     */
    private fun serverLikes(id: Long) =
        MatomePostModel.find(context, 1, mutableMapOf()).first { it.id == id }.likeCount

    @Test
    fun likesAreSavedOnLeavingAndHandedBackToTheList() {
        val main = launchMain()
        main.postsList(0)!!.tapCard(0)
        // The card starts the detail for a result with the post model in its extras. The same
        // intent then builds the detail screen.
        val started = shadowOf(main).nextStartedActivityForResult
        val post = started.intent.getSerializableExtra("postModel") as MatomePostModel
        val before = serverLikes(post.id)

        val controller = Robolectric.buildActivity(PostDetailActivity::class.java, started.intent).setup()
        val detail = controller.get()
        assertEquals(post.title, detail.supportActionBar!!.title)
        assertEquals(post.url, shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("$before", detail.findViewById<TextView>(R.id.likeCountLabel).text.toString())

        // Three taps add three to the label at once. The server total is only waited on after
        // recreate.
        repeat(3) { detail.findViewById<FloatingActionButton>(R.id.floatingActionButton).performClick() }
        assertEquals("${before + 3}", detail.findViewById<TextView>(R.id.likeCountLabel).text.toString())
        // Turning the screen saves the taps and keeps them in the total shown and handed back.
        controller.recreate()
        idleUntil { serverLikes(post.id) == before + 3 }
        val turned = controller.get()
        assertEquals("${before + 3}", turned.findViewById<TextView>(R.id.likeCountLabel).text.toString())

        // Pressing back sets the result. Passing its code and intent to MainActivity leaves the
        // first matome post holding the new total.
        turned.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(main).receiveResult(started.intent, shadowOf(turned).resultCode, shadowOf(turned).resultIntent)
        val fragment = main.mMyFragmentPagerAdapter.getItem(0) as MatomePostsFragment
        assertEquals(before + 3, fragment.mMatomePostModels[0].likeCount)
    }

    @Test
    fun starStoresAndRemovesTheBookmark() {
        startApi()
        // Uses the first post of page 1 directly, with no main screen, so only the detail's own
        // menu is under test.
        val post = MatomePostModel.find(context, 1, mutableMapOf())[0]
        val intent = android.content.Intent(context, PostDetailActivity::class.java).putExtra("postModel", post)
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java, intent).setup().get()
        // Reading menuItem fails until the options menu has been created, so the looper is run
        // until it succeeds.
        idleUntil { detail.menuItemInitialized() }
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(detail.menuItem.icon).createdFromResId)

        // Each press flips the bookmark, and the stored row, the star icon and the toast change
        // together.
        shadowOf(detail).clickMenuItem(R.id.bookmark)
        assertNotNull(BookmarkModel.findBy(context, post.id, "matome"))
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(detail.menuItem.icon).createdFromResId)
        assertEquals("お気に入りに登録しました", ShadowToast.getTextOfLatestToast())

        shadowOf(detail).clickMenuItem(R.id.bookmark)
        assertNull(BookmarkModel.findBy(context, post.id, "matome"))
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(detail.menuItem.icon).createdFromResId)
        assertEquals("お気に入りを解除しました", ShadowToast.getTextOfLatestToast())
    }

    /**
     * True once reading menuItem no longer throws.
     */
    private fun PostDetailActivity.menuItemInitialized() =
        runCatching { menuItem }.isSuccess
}
