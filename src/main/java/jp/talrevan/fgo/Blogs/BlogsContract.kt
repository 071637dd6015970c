/*
 * Defines how the blogs screen and its presenter talk: loading the list, changing subscriptions,
 * showing progress.
 */
package jp.talrevan.fgo.Blogs

import android.content.Context

interface BlogsContract {

    interface Presenter {

        fun showBlogList(context: Context)

        fun modifySubscribeStatus(context: Context, id: Long, type: String, status: Boolean){}
    }

    interface ActivityView{
        fun setListViewAdapter(blogs: List<BlogsPresenter.Blog>)
        fun showProgressBar()
        fun hideProgressBar()
    }

}
