/*
 * Holds the four views of one post row, found once when the holder is created so that
 * PersonalPostsAdapter can rebind them on reuse.
 */
package jp.talrevan.fgo.classes.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.talrevan.fgo.R

class PersonalPostsHolder(item_view: View) : RecyclerView.ViewHolder(item_view) {
    val title: TextView = item_view.findViewById(R.id.title)
    val name: TextView = item_view.findViewById(R.id.name)
    val published: TextView = item_view.findViewById(R.id.published)
    val image: ImageView = item_view.findViewById(R.id.imageView)
}
