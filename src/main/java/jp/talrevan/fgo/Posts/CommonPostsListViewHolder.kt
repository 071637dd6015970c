/*
 * Looks up a post row's title, blog name and publish-date text views once, so callers can fill
 * them without repeated lookups.
 */
package jp.talrevan.fgo.Posts

import android.view.View
import android.widget.TextView

import jp.talrevan.fgo.R

class CommonPostsListViewHolder(view: View) {
    val title: TextView
    val blogName: TextView
    val published: TextView
    init {
        title = view.findViewById(R.id.postTitle)
        blogName = view.findViewById(R.id.blogName)
        published = view.findViewById(R.id.postPublishDate)
    }
}
