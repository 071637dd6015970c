/*
 * Handles bookmark and like storage for the detail screen and reports the bookmark state back
 * through ActivityView. Bookmark lookups and changes run on the calling thread, while saving likes
 * runs on the IO dispatcher.
 */
package jp.talrevan.fgo.PostDetail

import android.content.Context

import jp.talrevan.fgo.classes.models.AbstractPostModel
import jp.talrevan.fgo.classes.models.BookmarkModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostDetailPresenter(var activityView: PostDetailContract.ActivityView) :
    PostDetailContract.Presenter {
    // ブックマークを登録・解除してアイコンを切り替える
    override fun changeBookmark(context: Context, post: AbstractPostModel) {
        // The lookup uses the post's id and type. An existing bookmark is deleted, and a missing
        // one is added, so each call flips the state and shows a toast.
        val bookmark = BookmarkModel.findBy(context, post.id, post.type)

        if (bookmark != null) {
            BookmarkModel.deleteByPost(context, post)
            activityView.changeBookmarkIcon(false, true)
        } else {
            BookmarkModel.add(context, post)
            activityView.changeBookmarkIcon(true, true)
        }
    }

    // ブックマークの存在チェックをしてアイコン状態をセットする
    override fun setBookmarkIcon(context: Context, post: AbstractPostModel) {
        val bookmark = BookmarkModel.findBy(context, post.id, post.type)
        if (bookmark != null) {
            activityView.changeBookmarkIcon(true, false)
        } else {
            activityView.changeBookmarkIcon(false, false)
        }
    }

    // いいねを保存する
    override fun saveLikeCount(context: Context, post: AbstractPostModel, likeCount: Int) {
        // Each call makes a new scope that is not tied to the activity's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                // likeCount here is the number of new taps since the last save, not the total
                // shown on screen.
                post.plusLikeCount(context, likeCount)
            }
        }
    }
}
