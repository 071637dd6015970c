/*
 * Loads matome and personal blogs in parallel on IO threads, marks each one that appears in the
 * mute list, and passes one flat list to the activity view. The context given to the constructor
 * must also implement BlogsContract.ActivityView. The mute list is read first, then the list is
 * built on the main thread, and the progress bar is hidden before the adapter is set.
 */
package jp.talrevan.fgo.Blogs

import android.content.Context
import jp.talrevan.fgo.R
import jp.talrevan.fgo.classes.models.AbstractBlogModel
import jp.talrevan.fgo.classes.models.MatomeBlogModel
import jp.talrevan.fgo.classes.models.MuteBlogModel
import jp.talrevan.fgo.classes.models.PersonalBlogModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BlogsPresenter(context: Context) : BlogsContract.Presenter {
    /**
     * This cast throws ClassCastException at construction if the context is not an ActivityView.
     */
    val activityView = context as BlogsContract.ActivityView

    override fun showBlogList(context: Context) {
        activityView.showProgressBar()
        // Mutes are read synchronously on the calling thread, before the coroutine starts.
        val mutedBlogs = MuteBlogModel.find(context, null)
        CoroutineScope(Dispatchers.Main).launch {
            val modelsDeferred = async {
                // Both queries run concurrently on IO and are awaited in list order.
                val matomeBlogModels = async(Dispatchers.IO) { MatomeBlogModel.find(context) }
                val personalBlogModels = async(Dispatchers.IO) { PersonalBlogModel.find(context) }
                listOf(
                    matomeBlogModels.await() as List<AbstractBlogModel>,
                    personalBlogModels.await() as List<AbstractBlogModel>
                )
            }
            val models = modelsDeferred.await()
            // createBlogsForListView reads index 0 as matome and index 1 as personal, matching
            // this listOf order.
            val dataList = createBlogsForListView(context, models, mutedBlogs)
            activityView.hideProgressBar()
            activityView.setListViewAdapter(dataList)
        }
    }

    internal fun createBlogsForListView(context: Context, blogs: List<List<AbstractBlogModel>>, muteBlogs: MutableList<MuteBlogModel>): MutableList<Blog> {
        val title = context.resources.getString(R.string.matomeTitle)
        // The first row is a header with id 0 and an empty url.
        val resultList = mutableListOf<Blog>(
            Blog(0, title, "", "matome")
        )
        // マトメ部分
        for (matome in blogs[0]) {
            var flag = true
            for (mute in muteBlogs) {
                // A mute matches only on both id and type, so a mute (5, "personal") leaves matome
                // id 5 switched on.
                if (mute.blogId == matome.id && mute.type == "matome") flag = false
            }
            resultList.add(
                Blog(matome.id, matome.name, matome.url, "matome", flag)
            )
        }

        // 個人部分
        for (personal in blogs[1]) {
            var flag = true
            for (mute in muteBlogs) {
                if (mute.blogId == personal.id && mute.type == "personal") flag = false
            }
            resultList.add(
                Blog(personal.id, personal.name, personal.url, "personal", flag)
            )
        }
        return resultList
    }

    override fun modifySubscribeStatus(context: Context, id: Long, type: String, status: Boolean) {
        // A status of true subscribes and false mutes.
        if (status) {
            MuteBlogModel.subscribe(context, id, type)
        } else {
            MuteBlogModel.mute(context, id, type)
        }
    }

    inner class Blog(var id: Long = 0, var name: String = "", var url: String = "", var blogType: String = "", var switch: Boolean = true)
}
