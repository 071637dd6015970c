/*
 * Defines the calls between the post-list fragments and their presenter. The presenter loads a
 * first page of personal or matome posts, or a later page, from a page number, page size and
 * optional filter query. Views take the first page through setListViewAdapter and later pages
 * through showNextPage, with a flag saying whether more pages remain, and show or hide a progress
 * bar around loads.
 */
package jp.talrevan.fgo.Posts

import android.content.Context
import jp.talrevan.fgo.classes.models.MatomePostModel
import jp.talrevan.fgo.classes.models.PersonalPostModel

interface PostsContract {
    interface ActivityView

    interface PersonalPostFragmentView {
        fun setListViewAdapter(personalPostModel: List<PersonalPostModel>, isNextPage: Boolean)
    }

    interface MatomePostFragmentView {
        fun setListViewAdapter(matomePostModel: List<MatomePostModel>, isNextPage: Boolean)
    }

    interface CommonPostFragmentView {
        fun <T> showNextPage(models: List<T>, isNextPage: Boolean)
        fun doDateSearch(date: String)
        fun showProgressBar()
        fun hideProgressBar()
    }

    interface Presenter {
        fun showPersonalPostsList(context: Context, page: Int, limit: Int, query: MutableMap<String, String>?, withProgression: Boolean)
        fun showMatomePostsList(context: Context, page: Int, limit: Int, query: MutableMap<String, String>?, withProgression: Boolean)
        fun nextPersonalPageLoad(context: Context, nextPage: Int, limit: Int, query: MutableMap<String, String>?)
        fun nextMatomePageLoad(context: Context, nextPage: Int, limit: Int, query: MutableMap<String, String>?)
    }
}
