/*
 * Shows the user's bookmarked posts in a list and reloads them from BookmarkModel each time the
 * screen resumes. The loaded posts list is the shared state here: the row creator, the tap
 * listener, the long-press listener and the delete callback all read it by list position. A tap
 * opens PostDetailActivity for that post. A long press asks for confirmation, then deletes the
 * bookmark from storage and removes it from the list on screen.
 */
package jp.talrevan.fgo.Bookmarks

import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import jp.talrevan.common.APIModel
import jp.talrevan.common.MyBaseAdapter
import jp.talrevan.common.UIParts
import jp.talrevan.fgo.PostDetail.PostDetailActivity
import jp.talrevan.fgo.Posts.CommonPostsListViewHolder
import jp.talrevan.fgo.R
import jp.talrevan.fgo.classes.models.AbstractPostModel
import jp.talrevan.fgo.classes.models.BookmarkModel

class BookmarksActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Replaced on every showBookmark call; each position used by the adapter and the listeners
     * indexes into this list.
     */
    lateinit var posts: List<AbstractPostModel>
    lateinit var adapter: MyBaseAdapter<AbstractPostModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        supportActionBar?.title = resources.getString(R.string.bookmarks)
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than in onCreate means bookmarks changed while another activity was
        // in front show up on return.
        showBookmark()
    }

    private fun showBookmark() {

        this.posts = BookmarkModel.findAll(this)
        setOnItemClickListener()
        setOnItemLongClickListener()
        // The adapter is built last and wraps the list just loaded, so each resume shows a fresh
        // adapter over fresh data.
        setAdapter()

    }

    private fun setAdapter() {
        var creator: MyBaseAdapter.ViewCreator = object : MyBaseAdapter.ViewCreator {
            override fun createView(position: Int, convertView: View?): View {
                var convertView = convertView
                // convertViewは使いまわしされている可能性があるのでnullの時だけ新しく作る
                if (null == convertView) {
                    // Each new row keeps its view holder in the tag, so a recycled row skips the
                    // view lookups.
                    convertView = layoutInflater.inflate(R.layout.activity_bookmark_item, null)
                    convertView.tag = CommonPostsListViewHolder(convertView)
                }
                val holder = convertView.tag as CommonPostsListViewHolder

                // Viewの中身を設定していく
                holder.title.text = posts[position].title
                holder.blogName.text = posts[position].name
                // The pattern gives month and day without leading zeros and a 24-hour time, e.g. 5
                // March at 21:07 becomes "3/5 21:07".
                holder.published.text = APIModel.toDateTimeString(posts[position].published, "M/d H:mm")
                return convertView
            }
        }
        adapter = MyBaseAdapter<AbstractPostModel>(creator, posts, false)
        findViewById<ListView>(R.id.bookmarkListView).adapter = adapter
    }

    private fun setOnItemClickListener() {
        findViewById<ListView>(R.id.bookmarkListView).setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent(this@BookmarksActivity, PostDetailActivity::class.java)
                Log.d("sendObject::", posts[position].toString())
                // PostDetailActivity must read these exact keys; the detail screen gets the whole
                // post object, not just an id.
                intent.putExtra("postModel", posts[position])
                intent.putExtra("likeCountHidden", true)
                startActivity(intent)
            }
        })
    }

    private fun setOnItemLongClickListener() {
        findViewById<ListView>(R.id.bookmarkListView).setOnItemLongClickListener(object: AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                val fragment: UIParts.MyDialogFragment = UIParts.MyDialogFragment()
                val bundle = Bundle()

                bundle.putString("title", "お気に入り")
                bundle.putString("message", "お気に入り解除しますか？")
                bundle.putString("positiveButtonLabel", "OK")
                bundle.putString("negativeButtonLabel", "キャンセル")
                fragment.arguments = bundle
                // The callback captures the long-pressed position, and posts is read only when OK
                // is tapped.
                fragment.onPositiveListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, id: Int) {
                        try {
                            // A failed delete throws IllegalArgumentException, which is swallowed
                            // here, so the row below is removed from the screen either way.
                            BookmarkModel.deleteByPost(fragment.context!!, posts[position])
                        } catch (ex: IllegalArgumentException) {}
                        (posts as MutableList<AbstractPostModel>).removeAt(position)
                        adapter.notifyDataSetChanged()
                        val toast = Toast.makeText(fragment.context!!, "お気に入り解除しました", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }
                fragment.show(supportFragmentManager, "test")

                // Returning true consumes the long press, so the item click listener does not also
                // open the post.
                return true
            }
        })
    }



}
