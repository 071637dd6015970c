/*
 * Shows a paged, pull-to-refresh list of personal posts, loaded through a PostsPresenter that
 * calls back into this fragment. onViewCreated requests page 1, and the presenter answers with
 * setListViewAdapter, which installs the list and adapter; later pages go through showNextPage,
 * which appends to that same list. A click past the last post loads the next page, and any other
 * click opens the detail screen, whose result writes a like count back. An active date search is
 * resent as the "published" query on refresh and paging.
 */
package jp.talrevan.fgo.Posts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.talrevan.fgo.PostDetail.PostDetailActivity
import jp.talrevan.fgo.R
import jp.talrevan.fgo.classes.adapters.PersonalPostsAdapter
import jp.talrevan.fgo.classes.models.AbstractPostModel
import jp.talrevan.fgo.classes.models.PersonalPostModel

class PersonalPostsFragment : Fragment(), PostsContract.PersonalPostFragmentView, PostsContract.CommonPostFragmentView,
        PersonalPostsAdapter.onCardViewItemClick {

    /**
     * Matched in onActivityResult so that only results from the detail screen started in onClick
     * are handled.
     */
    val REQUEST_CODE = 2

    lateinit var mPostsPresenter: PostsPresenter
    var searchDate: String? = null
    /**
     * Assigned only in setListViewAdapter, so that call must come before onClick, showNextPage or
     * onActivityResult read it.
     */
    lateinit var mPersonalPostModels: MutableList<AbstractPostModel>
    lateinit var mPersonalPostsAdapter: PersonalPostsAdapter

    var limit = 20
    /**
     * Page numbers start at 1; search and refresh reset this, and it grows by one before each
     * next-page load.
     */
    var currentPage = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View? {
        return inflater.inflate(R.layout.fragment_personal_posts, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recycleView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recycleView.layoutManager = layoutManager

        val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        layout.setOnRefreshListener { doRefresh() }

        mPostsPresenter = PostsPresenter(this)
        // First load uses an empty filter and true for withProgression.
        mPostsPresenter.showPersonalPostsList(context!!, currentPage, limit, mutableMapOf(), true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            // Position and like count come back as extras and default to 0 when missing.
            val position = data?.getIntExtra("position", 0)
            val likeCount = data?.getIntExtra("likeCount", 0)
            mPersonalPostModels[position!!].likeCount = likeCount!!
        }
    }

    override fun setListViewAdapter(personalPostModel: List<PersonalPostModel>, isNextPage: Boolean) {
        // The cast reuses the presenter's list object rather than copying it, so showNextPage's
        // addAll extends this same list.
        mPersonalPostModels = personalPostModel as MutableList<AbstractPostModel>
        mPersonalPostsAdapter = PersonalPostsAdapter(context!!, mPersonalPostModels, isNextPage)
        mPersonalPostsAdapter.mListener = this
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mPersonalPostsAdapter
    }

    override fun onClick(position: Int) {
        // Positions at or past the list size belong to the extra card below the posts; with 20
        // posts, position 20 loads page currentPage+1 using the current date filter.
        if (position >= mPersonalPostModels.size) {
            // 一番下の次の項目へのCardViewクリック
            Log.d("CardView", "next label click")
            currentPage ++
            mPostsPresenter.nextPersonalPageLoad(context!!, currentPage, limit, makeQuery())
        } else {
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra("postModel", mPersonalPostModels[position])
            // Sent so the result can name which model gets the new like count.
            intent.putExtra("position", position)
            startActivityForResult(intent, REQUEST_CODE)
        }
    }
    override fun <T> showNextPage(personalPostModels: List<T>, isNext: Boolean) {
        mPersonalPostModels.addAll(personalPostModels as MutableList<AbstractPostModel>)
        Log.d("mPersonalPostModels", mPersonalPostModels.size.toString())
        // Passes along whether more pages exist, then redraws the whole list.
        mPersonalPostsAdapter.isNext = isNext
        mPersonalPostsAdapter.notifyDataSetChanged()
    }

    override fun doDateSearch(date: String) {
        Log.d("Search String", date)
        searchDate = date
        currentPage = 1
        mPostsPresenter = PostsPresenter(this)
        // A new search restarts at page 1 with the date as the published filter.
        mPostsPresenter.showPersonalPostsList(context!!, currentPage, limit, mutableMapOf("published" to date), true)
    }

    override fun showProgressBar() {
        val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE

        // Hiding also stops the swipe spinner, so both progress-bar loads and swipe refreshes end
        // here.
        val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        layout.isRefreshing = false
    }

    /**
     * Returns {"published": searchDate} during a date search, otherwise an empty map.
     */
    private fun makeQuery() : MutableMap<String, String> {
        val query = LinkedHashMap<String, String>()
        if (searchDate != null) {
            query["published"] = searchDate!!
        }
        return query
    }

    private fun doRefresh() {
        currentPage = 1
        val query = LinkedHashMap<String, String>()
        if (searchDate != null) {
            query["published"] = searchDate!!
        }
        // Same filter as makeQuery, but false for withProgression.
        mPostsPresenter.showPersonalPostsList(context!!, currentPage, limit, query, false)
    }

    companion object {

        @JvmStatic
        fun newInstance(): PersonalPostsFragment {
            val fragment = PersonalPostsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
