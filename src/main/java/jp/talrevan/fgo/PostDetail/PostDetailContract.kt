/*
 * Defines both sides of the post detail screen: the view only updates the bookmark star, while the
 * presenter looks up and toggles bookmarks and saves likes.
 */
package jp.talrevan.fgo.PostDetail

import android.content.Context

import jp.talrevan.fgo.classes.models.AbstractPostModel

interface PostDetailContract {
    interface ActivityView {
        fun changeBookmarkIcon(bookmarked: Boolean, toast: Boolean)
    }

    interface Presenter {
        fun setBookmarkIcon(context: Context, post: AbstractPostModel)
        fun changeBookmark(context: Context, post: AbstractPostModel)
        fun saveLikeCount(context: Context, post: AbstractPostModel, likeCount: Int)
    }
}
