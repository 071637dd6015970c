/*
 * Screen listing blogs with a per-blog subscription switch. onCreate builds a BlogsPresenter and
 * asks it to show the list. setListViewAdapter, one of the BlogsContract.ActivityView methods,
 * stores the blogs and attaches a MyBaseAdapter. createView, the MyBaseAdapter.ViewCreator method,
 * binds each row. Tapping a name opens the blog's URL in CommonWebViewActivity, and flipping a
 * switch sends the new state to the presenter.
 */
package jp.talrevan.fgo.Blogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import jp.talrevan.common.MyBaseAdapter
import jp.talrevan.fgo.Others.CommonWebViewActivity
import jp.talrevan.fgo.R

class BlogsActivity : AppCompatActivity(), MyBaseAdapter.ViewCreator, BlogsContract.ActivityView {


    lateinit var blogPresenter : BlogsPresenter


    /**
     * createView indexes this by position, so it must be assigned by setListViewAdapter before any
     * row is drawn.
     */
    lateinit var blogModels:List<BlogsPresenter.Blog>

    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blogs)
        val context:Context = this
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        supportActionBar?.title = resources.getString(R.string.blogs)


        blogPresenter = BlogsPresenter(context)

        blogPresenter.showBlogList(context)

    }

    override fun setListViewAdapter(blogs: List<BlogsPresenter.Blog>) {

        this.blogModels = blogs
        val listView:ListView = findViewById(R.id.listView )
        // A new adapter is built on each call, so a repeated load replaces the whole list rather
        // than merging into it.
        listView.adapter = MyBaseAdapter( this,blogModels,false)

    }

    override fun createView(position: Int, convertView: View?): View {

        var convertView = convertView

        if (convertView == null) {
            // Inflating with a null parent drops the root layout's own width and height
            // parameters.
            convertView = layoutInflater.inflate(R.layout.activity_blogs_item, null)
            convertView.tag = ViewHolder(convertView)

        }
        // The tag holds a ViewHolder because row views are either made in the branch above or
        // recycled from it.
        val holder = (convertView!!.tag) as ViewHolder
        val blog: BlogsPresenter.Blog = blogModels[position]

        //タイトル
        holder.name.textSize = 16.0f
        holder.name.text = blog.name
        // The URL is kept on the holder and read when the name is tapped; since each bind resets
        // both the URL and the listener, the two always belong to the same blog.
        holder.url = blog.url //URLだけは別でセット

        //クリック処理
        if (blog.id != 0L) {
            setBlogNameOnClickListener(holder, blog)
        } else {
            // Rows with id 0L drop the click handler a recycled row may carry, and their switch is
            // hidden below.
            holder.name.setOnClickListener(null)
        }

        //ブログ購読切替
        holder.switch.visibility = View.VISIBLE
        if (blog.id == 0L) holder.switch.visibility = View.GONE
        // The switch's off and on texts carry the blog type and id into the listener, which parses
        // textOn back to a Long; for example id 42 is stored as "42" and read back as 42L.
        holder.switch.textOff = blog.blogType
        holder.switch.textOn = blog.id.toString()
        // The recycled row's old listener is removed first, so setting isChecked calls no listener.
        holder.switch.setOnCheckedChangeListener(null)
        // Restoring the state from blog.switch makes a recycled row show this blog's state, not
        // the previous one's.
        holder.switch.isChecked = blog.switch

        //ブログ購読切替のみ
        holder.switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(button: CompoundButton?, switch: Boolean) {
                val swi = button as Switch

                Log.d("change", switch.toString()) //変更後の値
                Log.d("type", swi.textOff.toString()) //ブログタイプ
                Log.d("id", swi.textOn.toString()) //ブログのID
                // The model is updated so the row shows the same state when it is scrolled away
                // and bound again.
                blog.switch = switch

                // this@BlogsActivity passes the activity as Context, not the anonymous listener.
                blogPresenter.modifySubscribeStatus(this@BlogsActivity ,swi.textOn.toString().toLong(), swi.textOff.toString(), swi.isChecked)
            }
        })
        return convertView
    }


    private fun setBlogNameOnClickListener(holder: ViewHolder, blog: BlogsPresenter.Blog) {

        holder.name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.d("click blog", holder.url)
                val intent = Intent(this@BlogsActivity,  CommonWebViewActivity::class.java)
                intent.putExtra("actionBarTitle", blog.name)
                intent.putExtra("url", holder.url)
                startActivity(intent)
            }
        })
    }


    /**
     * ViewをViewHolderにすることで再利用
     */
    inner class ViewHolder(val itemView: View) {

        val name = itemView.findViewById<TextView>(R.id.name)
        val switch = itemView.findViewById<Switch>(R.id.disableSwitch)

        //URLも指定したい
        var url = ""
    }

    override fun showProgressBar() {
        // The bar is looked up on each call; the layout must contain R.id.progressBar.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }
    override fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

}
