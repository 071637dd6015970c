/*
 * Loads paged lists of two kinds of posts, "matome" and personal, and hands them to the fragment
 * views. Each load reads the muted blog ids of that kind and writes them into the caller's query
 * map under "mutes". It then fetches the page on the IO dispatcher inside a coroutine started on
 * the main dispatcher, and trims it with pagingData, which sets the shared isNextPage flag that is
 * passed on to the view. First-page loads also warm a WebView cache for each post's url. The
 * constructor used decides which view fields are set, and reading a lateinit field that was never
 * assigned throws, so only methods whose views were set can run.
 */
package jp.talrevan.fgo.Posts

import android.content.Context
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import jp.talrevan.common.Device
import jp.talrevan.fgo.classes.models.MatomePostModel
import jp.talrevan.fgo.classes.models.MuteBlogModel
import jp.talrevan.fgo.classes.models.PersonalPostModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostsPresenter : PostsContract.Presenter {


    lateinit var activityView: PostsContract.ActivityView
    lateinit var commonPostFragment: PostsContract.CommonPostFragmentView
    lateinit var matomePostFragmentView: PostsContract.MatomePostFragmentView
    lateinit var personalPostFragmentView: PostsContract.PersonalPostFragmentView
    /**
     * Cleared at the start of every load and set to true only when a fetched page holds more rows
     * than the limit.
     */
    private var isNextPage: Boolean = false


    constructor(activityView: PostsContract.ActivityView) {
        this.activityView = activityView
    }

    /**
     * Both fragment constructors store the same object in commonPostFragment and in the view field
     * for its type, so progress-bar and next-page calls can go through the shared interface.
     */
    constructor(matomePostFragment: MatomePostsFragment) {
        this.matomePostFragmentView = matomePostFragment
        this.commonPostFragment = matomePostFragment
    }

    constructor(personalPostFragment: PersonalPostsFragment) {
        this.personalPostFragmentView = personalPostFragment
        this.commonPostFragment = personalPostFragment
    }

    fun isNextPage(): Boolean {
        return isNextPage
    }

    fun setNextPage(isNextPage: Boolean) {
        this.isNextPage = isNextPage
    }

    // Drops the extra item fetched beyond the limit and flags that another page exists
    fun <T> pagingData(postModels: MutableList<T>, limit: Int): List<T> {
        // Example: with limit 20 and 21 rows returned, the flag becomes true and the 21st row is
        // removed, leaving 20. With 20 rows or fewer, the list comes back untouched and the flag
        // is left as it was, so callers clear it first.
        if (postModels.size > limit) {
            isNextPage = true
            postModels.removeAt(postModels.size - 1)
        }
        return postModels
    }

    override fun showMatomePostsList(context: Context, page: Int, limit: Int, query: MutableMap<String, String>?, withProgression: Boolean) {
        Log.d("showMatomePostsList", "go")
        // Must be reset here because pagingData can only set the flag to true, never back to
        // false.
        isNextPage = false

        if (withProgression) {
            this.commonPostFragment.showProgressBar()
        }

        // The ids go into the caller's own map, so they travel to find with the rest of the query.
        // With a null query they are dropped. Spaces are stripped because joinToString separates
        // ids with ", ", so ids 3 and 7 become "3,7".
        val mutesQuery = muteBlogList(context, "matome")
        if (mutesQuery != null)  {
            Log.d("mutes blog", mutesQuery)
            if (query != null) {
                query["mutes"] = mutesQuery.replace(" ", "")
            }
        }

        // The fetch runs on an IO thread. The view updates that follow run back on the main thread
        // in order: set the adapter, warm the cache, then hide the progress bar.
        CoroutineScope(Dispatchers.Main).launch {
            val matomePostModels = withContext(Dispatchers.IO) {
                MatomePostModel.find(context, page, query)
            }
            val postModels = pagingData(matomePostModels as MutableList<MatomePostModel>, limit)
            this@PostsPresenter.matomePostFragmentView.setListViewAdapter(postModels, isNextPage)
            createWebViewCache(context, postModels)
            this@PostsPresenter.commonPostFragment.hideProgressBar()
        }
    }

    private fun muteBlogList(context: Context, type: String) :String? {
        val muteBlogIds = MuteBlogModel.find(context, type).joinToString { it.blogId.toString() }
        // Gives null when no blogs of this type are muted, so callers add no "mutes" entry.
        return if (muteBlogIds == "") null else muteBlogIds
    }

    /**
     * Unlike the first-page load, this always shows the progress bar, appends rows through
     * showNextPage instead of resetting the adapter, and skips the WebView cache.
     */
    override fun nextMatomePageLoad(context: Context, nextPage: Int, limit: Int, query: MutableMap<String, String>?) {
        this.commonPostFragment.showProgressBar()

        val mutesQuery = muteBlogList(context, "matome")
        if (mutesQuery != null)  {
            Log.d("mutes blog", mutesQuery)
            if (query != null) {
                query["mutes"] = mutesQuery.replace(" ", "")
            }
        }

        this@PostsPresenter.isNextPage = false

        CoroutineScope(Dispatchers.Main).launch {
            val matomePostModels = withContext(Dispatchers.IO) {
                MatomePostModel.find(context, nextPage, query)
            }
            val postModels = pagingData(matomePostModels as MutableList<MatomePostModel>, limit)
            this@PostsPresenter.commonPostFragment.showNextPage(postModels, isNextPage)
            this@PostsPresenter.commonPostFragment.hideProgressBar()
        }
    }

    /**
     * Same flow as showMatomePostsList, but it uses the "personal" mute list and PersonalPostModel
     * rows.
     */
    override fun showPersonalPostsList(context: Context, page: Int, limit: Int, query: MutableMap<String, String>?, withProgression: Boolean) {

        isNextPage = false

        if (withProgression) {
            this.commonPostFragment.showProgressBar()
        }

        val mutesQuery = muteBlogList(context, "personal")
        if (mutesQuery != null)  {
            Log.d("mutes blog", mutesQuery)
            if (query != null) {
                query["mutes"] = mutesQuery.replace(" ", "")
            }
        }

        CoroutineScope(Dispatchers.Main).launch {
            val personalPostModels = withContext(Dispatchers.IO) {
                PersonalPostModel.find(context, page, query)
            }
            val postModels = pagingData(personalPostModels as MutableList<PersonalPostModel>, limit)
            Log.d("isNextPage", "${isNextPage}")
            this@PostsPresenter.personalPostFragmentView.setListViewAdapter(postModels, isNextPage)
            createWebViewCache(context, postModels)
            this@PostsPresenter.commonPostFragment.hideProgressBar()
        }
    }

    override fun nextPersonalPageLoad(context: Context, nextPage: Int, limit: Int, query: MutableMap<String, String>?) {
        this.commonPostFragment.showProgressBar()
        val mutesQuery = muteBlogList(context, "personal")
        if (mutesQuery != null )  {
            Log.d("mutes blog", mutesQuery)
            if (query != null) {
                query["mutes"] = mutesQuery.replace(" ", "")
            }
        }

        this@PostsPresenter.isNextPage = false
        CoroutineScope(Dispatchers.Main).launch {
            val personalPostModel = withContext(Dispatchers.IO) {
                PersonalPostModel.find(context, nextPage, query)
            }
            val postModel = pagingData(personalPostModel as MutableList<PersonalPostModel>, limit)
            Log.d("personalPostModel", "${postModel.size}")
            this@PostsPresenter.commonPostFragment.showNextPage(postModel, isNextPage)
            this@PostsPresenter.commonPostFragment.hideProgressBar()
        }
    }

    /**
     * Does nothing when the device is offline. For each post it creates a WebView whose app cache
     * lives in the application cache directory and loads the url with LOAD_CACHE_ELSE_NETWORK, so
     * a cached copy is used when one exists. Posts of any other type get an empty url.
     */
    private fun <T> createWebViewCache(context: Context, postModels: List<T>) {
        if (!Device.isNetworkAvailable(context)) return
        for (postModel in postModels) {
            val url = when (postModel) {
                is MatomePostModel -> postModel.url
                is PersonalPostModel -> postModel.url
                else -> ""
            }
            val webView = WebView(context)
            webView.settings.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
            webView.settings.allowFileAccess = true
            webView.settings.setAppCacheEnabled(true)
            webView.settings.javaScriptEnabled = true
            webView.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            webView.loadUrl(url)
        }
    }
}
