/*
 * Checks the bookmarks screen and BookmarkModel against the app's storage through the application
 * context. The post helper builds a matome or personal model with fixed fields. The tests store
 * these with BookmarkModel.add and read them back three ways: through the screen's ListView,
 * through the detail screen it opens, and through the model's find methods. The tests cover
 * newest-first order, hidden like controls on a bookmarked post, removal on long press, and
 * matching on both id and type.
 */
package jp.talrevan.fgo

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import jp.talrevan.fgo.Bookmarks.BookmarksActivity
import jp.talrevan.fgo.PostDetail.PostDetailActivity
import jp.talrevan.fgo.classes.models.BookmarkModel
import jp.talrevan.fgo.classes.models.MatomePostModel
import jp.talrevan.fgo.classes.models.PersonalPostModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The bookmarks screen, and the BookmarkModel rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The type argument picks the model class, and the same word goes into the type field. This
     * lets findBy be checked for rebuilding the right subclass.
     */
    private fun post(id: Long, type: String) = (if (type == "matome") MatomePostModel() else PersonalPostModel()).apply {
        this.id = id
        title = "title $id"
        name = "blog $id"
        url = "https://blog.example/$id.html"
        published = "2026-12-16T09:05:00.000+0900"
        likeCount = 5
        this.type = type
    }

    @Test
    fun screenListsNewestFirstOpensWithoutLikesAndRemovesOnLongPress() {
        // Post 101 is added before post 201.
        BookmarkModel.add(context, post(101, "matome"))
        BookmarkModel.add(context, post(201, "personal"))
        val screen = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.bookmarkListView)
        val titles = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.postTitle).text.toString()
        }
        // Post 201 was added last but is listed first, so the list runs newest bookmark first.
        assertEquals(listOf("title 201", "title 101"), titles)
        // The stored timestamp with its offset is shown as month/day hour:minute, with no leading
        // zero on the hour.
        assertEquals("12/16 9:05", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.postPublishDate).text)

        // After the reversal, item 1 is post 101. Its intent builds PostDetailActivity to check
        // that a bookmarked post opens with both like labels gone and the like button hidden.
        shadowOf(list).performItemClick(1)
        val intent = shadowOf(screen).nextStartedActivity
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java, intent).setup().get()
        assertEquals("title 101", detail.supportActionBar!!.title)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.likeCountLabel).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.like_label).visibility)
        assertTrue(detail.findViewById<FloatingActionButton>(R.id.floatingActionButton).isOrWillBeHidden)

        // A long press on row 0, post 201, first raises a dialog. Only the positive button deletes
        // the post. After that, one row and one stored bookmark remain.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter.count == 1 }
        assertNull(BookmarkModel.findBy(context, 201, "personal"))
        assertEquals(1, BookmarkModel.findAll(context).size)
    }

    @Test
    fun modelMatchesByIdAndTypeAndRebuildsTheRightKind() {
        BookmarkModel.add(context, post(7, "matome"))
        // The duplicate add keeps a second row of the same id and type. deleteByPost later clears
        // both rows together.
        BookmarkModel.add(context, post(7, "matome"))
        BookmarkModel.add(context, post(7, "personal"))
        val matome = BookmarkModel.findBy(context, 7, "matome")!!
        assertTrue(matome is MatomePostModel)
        assertEquals("https://blog.example/7.html", matome.url)
        // The post was added with a like count of 5 but reads back 0, so the bookmark does not
        // carry the like count.
        assertEquals(0, matome.likeCount)
        assertTrue(BookmarkModel.findBy(context, 7, "personal") is PersonalPostModel)
        // An id with no bookmark gives null rather than throwing.
        assertNull(BookmarkModel.findBy(context, 8, "matome"))

        // Deleting removes the duplicates of that id and type, and only those.
        BookmarkModel.deleteByPost(context, matome)
        assertNull(BookmarkModel.findBy(context, 7, "matome"))
        assertEquals(listOf("personal"), BookmarkModel.findAll(context).map { it.type })
    }
}
