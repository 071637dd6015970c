/*
 * Shows a paged list of posts with pull-to-refresh, a date filter and a detail screen for each
 * post. onViewCreated creates the presenter and requests page 1. setListViewAdapter replaces the
 * list and adapter, and showNextPage appends to that same list. The list and adapter are lateinit
 * and assigned only in setListViewAdapter, so onClick, showNextPage and onActivityResult need it
 * to have run first. currentPage and searchDate are shared by refresh, search and paging, so every
 * later request keeps the current filter.
 */
package jp.talrevan.fgo.Posts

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
import jp.talrevan.fgo.classes.models.MatomePostModel

class MatomePostsFragment : Fragment(), PostsContract.MatomePostFragmentView,
    PostsContract.CommonPostFragmentView, PersonalPostsAdapter.onCardViewItemClick {

    /**
     * The same list object is handed to the adapter, so additions made in showNextPage show up in
     * the adapter without a new adapter.
     */
    lateinit var mMatomePostModels: MutableList<AbstractPostModel>
    /**
     * Null means no filter. When set, makeQuery and doRefresh send it under the "published" key.
     */
    var searchDate: String? = null
    lateinit var mPostsPresenter: PostsPresenter
    val REQUEST_CODE = 2
    var limit = 20
    /**
     * Starts at 1. doDateSearch and doRefresh reset it to 1, and each tap on the next-page item
     * adds one.
     */
    var currentPage = 1
    lateinit var mMatomePostsAdapter: PersonalPostsAdapter

    companion object {
        @JvmStatic
        fun newInstance(): MatomePostsFragment {
            return MatomePostsFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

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

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val refreshLayout: SwipeRefreshLayout =
            requireView().findViewById(R.id.swipe_refresh_layout)
        refreshLayout.setOnRefreshListener {
            doRefresh()
        }

        mPostsPresenter = PostsPresenter(this)
        Log.d("showMatomePostsList", "ready")
        // First load, sent with an empty query map, so no date filter applies.
        mPostsPresenter.showMatomePostsList(context!!, currentPage, limit, mutableMapOf(), true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            // The detail screen returns the tapped post's position and its like count. Here the
            // count is copied into the stored model at that position.
            val position = data?.getIntExtra("position", 0)
            val likeCount = data?.getIntExtra("likeCount", 0)
            val postModel = mMatomePostModels[position!!]
            postModel.likeCount = likeCount!!
        }
    }

    override fun setListViewAdapter(matomePostModel: List<MatomePostModel>, isNextPage: Boolean) {
        // The cast keeps the caller's list object, so later appends go into it directly.
        mMatomePostModels = matomePostModel as MutableList<AbstractPostModel>
        mMatomePostsAdapter = PersonalPostsAdapter(context!!, mMatomePostModels, isNextPage)
        mMatomePostsAdapter.mListener = this
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = mMatomePostsAdapter
    }

    override fun onClick(position: Int) {
        // A position past the last post is the "next page" item
        if (position >= mMatomePostModels.size) {
            Log.d("CardView", "next label click")
            // The page number goes up before the request, so the first tap asks for page 2 of 20
            // items with the current filter.
            currentPage++
            mPostsPresenter.nextMatomePageLoad(context!!, currentPage, limit, makeQuery())
        } else {
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra("postModel", mMatomePostModels[position])
            intent.putExtra("position", position)
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun <T> showNextPage(matomePostModels: List<T>, isNext: Boolean) {
        // The new items are appended after the existing ones. isNext tells the adapter whether
        // more pages remain, and notifyDataSetChanged redraws every row.
        mMatomePostModels.addAll(matomePostModels as Collection<AbstractPostModel>)
        Log.d("mMatomePostModels", mMatomePostModels.size.toString())
        mMatomePostsAdapter.isNext = isNext
        mMatomePostsAdapter.notifyDataSetChanged()
    }

    override fun doDateSearch(date: String) {
        Log.d("Search String", date)
        searchDate = date
        currentPage = 1
        // A new date search replaces the presenter and starts again from page 1 with the
        // "published" filter.
        mPostsPresenter = PostsPresenter(this)
        mPostsPresenter.showMatomePostsList(
            context!!,
            currentPage,
            limit,
            mutableMapOf("published" to date),
            true
        )
    }

    override fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        val refreshLayout: SwipeRefreshLayout =
            requireView().findViewById(R.id.swipe_refresh_layout)
        // This also stops the swipe-refresh spinner, so it ends both a normal load and a
        // pull-to-refresh.
        refreshLayout.isRefreshing = false
    }

    private fun makeQuery(): MutableMap<String, String> {
        val queries = mutableMapOf<String, String>()
        if (searchDate != null) {
            queries["published"] = searchDate!!
        }

        return queries
    }

    private fun doRefresh() {
        currentPage = 1
        // Builds the same map as makeQuery, so a refresh keeps the active date filter while going
        // back to page 1.
        val queries = mutableMapOf<String, String>()
        if (searchDate != null) {
            queries["published"] = searchDate!!
        }
        mPostsPresenter.showMatomePostsList(context!!, currentPage, limit, queries, false)
    }
}
