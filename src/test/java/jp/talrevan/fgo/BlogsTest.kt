/*
 * Drives the blogs screen through Robolectric and checks that its switches write and delete
 * MuteBlogModel rows, which then filter the matome posts list. Each test reads state back through
 * MuteBlogModel.find with the application context. This lets one test check the switch, the stored
 * rule and the posts list together. The last test hands BlogsPresenter its own blogs and mute
 * rows. It shows which rows come out switched on, and that a rule must match both id and type.
 */
package jp.talrevan.fgo

import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import jp.talrevan.fgo.Blogs.BlogsActivity
import jp.talrevan.fgo.Blogs.BlogsPresenter
import jp.talrevan.fgo.Others.CommonWebViewActivity
import jp.talrevan.fgo.classes.models.AbstractBlogModel
import jp.talrevan.fgo.classes.models.MatomeBlogModel
import jp.talrevan.fgo.classes.models.MuteBlogModel
import jp.talrevan.fgo.classes.models.PersonalBlogModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The blogs screen and muting, and the mute rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class BlogsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The rows are built by calling getView on the adapter directly instead of waiting for layout.
     * The adapter is still null right after setup, so the main looper is run until it is set.
     */
    private fun openBlogs(): Pair<BlogsActivity, List<View>> {
        startApi()
        val screen = Robolectric.buildActivity(BlogsActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.listView)
        idleUntil { list.adapter != null }
        return screen to (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun View.name() = findViewById<TextView>(R.id.name).text.toString()
    private fun View.switch() = findViewById<Switch>(R.id.disableSwitch)
    /**
     * Takes the second field of each card text, which is the blog name, from a freshly launched
     * MainActivity. The next card has no separator, so getOrNull gives null for it.
     */
    private fun blogNamesInMatomeList() = launchMain().postsList(0)!!.cardTexts().map { it.split(" | ").getOrNull(1) }.toSet()

    @Test
    fun screenListsBothKindsAndSwitchingOffMutesTheBlogsPosts() {
        val (screen, rows) = openBlogs()
        assertEquals(listOf("まとめブログ", "FGO速報まとめ", "カルデア通信", "英霊まとめ隊", "マスターの周回日記", "ガチャ記録帳", "素材集めメモ"),
            rows.map { it.name() })
        // Row 0 shows no switch. Every blog row after it starts checked and visible, because no
        // mute rows are stored yet.
        assertEquals(View.GONE, rows[0].switch().visibility)
        assertTrue(rows.drop(1).all { it.switch().isChecked && it.switch().visibility == View.VISIBLE })

        // Turning row 1 off must store exactly one rule, blog id 1 with type matome. It must also
        // drop that blog from the posts list and stay off on a freshly opened screen.
        rows[1].switch().isChecked = false
        // Rebinding the recycled row keeps the user's choice and the mute.
        screen.findViewById<ListView>(R.id.listView).adapter.getView(1, rows[1], null)
        assertFalse(rows[1].switch().isChecked)
        assertEquals(listOf(1L to "matome"), MuteBlogModel.find(context, null).map { it.blogId to it.type })
        assertFalse("FGO速報まとめ" in blogNamesInMatomeList())
        assertFalse(openBlogs().second[1].switch().isChecked)

        // Switching it back on deletes the rule, so the blog's posts appear in the list again.
        rows[1].switch().isChecked = true
        assertTrue(MuteBlogModel.find(context, null).isEmpty())
        assertTrue("FGO速報まとめ" in blogNamesInMatomeList())
    }

    @Test
    fun tappingABlogNameOpensItsPage() {
        val (screen, rows) = openBlogs()
        rows[5].findViewById<TextView>(R.id.name).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("ガチャ記録帳", intent.getStringExtra("actionBarTitle"))
        assertEquals("https://personal-two.example/", intent.getStringExtra("url"))
    }

    @Test
    fun muteRulesMatchBlogIdAndType() {
        // Muting the same id and type twice stores two rows, not one. So the matome query returns
        // id 1 twice, and the null-type query returns all 3 rows.
        MuteBlogModel.mute(context, 1, "matome")
        MuteBlogModel.mute(context, 1, "matome")
        MuteBlogModel.mute(context, 2, "personal")
        assertEquals(listOf(1L, 1L), MuteBlogModel.find(context, "matome").map { it.blogId })
        assertEquals(3, MuteBlogModel.find(context, null).size)

        // Sets id and name on the given model in place. The model's class, matome or personal, is
        // what the presenter reports as blogType.
        val blog = { id: Long, kind: AbstractBlogModel -> kind.apply { this.id = id; name = "b$id" } }
        val rows = BlogsPresenter(Robolectric.buildActivity(BlogsActivity::class.java).get()).createBlogsForListView(
            context,
            listOf(listOf(blog(1, MatomeBlogModel()), blog(2, MatomeBlogModel())), listOf(blog(1, PersonalBlogModel()), blog(2, PersonalBlogModel()))),
            MuteBlogModel.find(context, null)
        )
        // The five rows are a header, matome 1 and 2, then personal 1 and 2. Only matome 1 and
        // personal 2 are muted, so they come out false. Matome 2 and personal 1 stay true even
        // though each shares an id with a muted blog.
        assertEquals(listOf(true, false, true, true, false), rows.map { it.switch })
        assertEquals(listOf("matome", "matome", "matome", "personal", "personal"), rows.map { it.blogType })

        // Subscribing deletes every row of that id and type, and only those.
        MuteBlogModel.subscribe(context, 1, "matome")
        assertEquals(listOf(2L to "personal"), MuteBlogModel.find(context, null).map { it.blogId to it.type })
    }
}
