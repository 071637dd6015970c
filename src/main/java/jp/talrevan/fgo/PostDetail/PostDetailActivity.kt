/*
 * Shows one post's page in a WebView, lets the user add likes with a floating button and toggles a
 * bookmark from the action bar menu. onCreate reads the post model from the intent, restores the
 * running like total and wires the like button. Each tap raises both likeCount, the shown total,
 * and likePlus, the taps not yet saved. onPause passes likePlus to the presenter and resets it.
 * The back key returns position and the total to the caller, and menu events go to the presenter,
 * which calls back into changeBookmarkIcon.
 */
package jp.talrevan.fgo.PostDetail

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

import jp.talrevan.common.UIParts
import jp.talrevan.fgo.R
import jp.talrevan.fgo.classes.models.AbstractPostModel

class PostDetailActivity : AppCompatActivity(), PostDetailContract.ActivityView {

    /**
     * Assigned only in onCreateOptionsMenu, so changeBookmarkIcon throws if it is called before
     * the menu is built.
     */
    lateinit var menuItem: MenuItem
    lateinit var postDetailPresenter: PostDetailPresenter
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var model : AbstractPostModel
    /**
     * likeCount is the total on screen; likePlus counts the taps since the last pause and is what
     * gets saved.
     */
    var likeCount = 0
    var likePlus = 0
    var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Presenterの作成
        postDetailPresenter = PostDetailPresenter(this)
        // インテントからモデルを得る
        // Callers must put an AbstractPostModel under "postModel"; without it the cast throws and
        // the screen cannot open.
        model = intent.getSerializableExtra("postModel") as AbstractPostModel
        supportActionBar?.title = model.title
        // モデルのタイプが "gone" か、呼び出し元が likeCountHidden を渡したなら「いいね」を表示しない
        if (model.type == "gone" || intent.getBooleanExtra("likeCountHidden", false)) {
            val likeCountLabel: TextView = findViewById(R.id.likeCountLabel)
            likeCountLabel.visibility = View.GONE

            val likeLabel: TextView = findViewById(R.id.like_label)
            likeLabel.visibility = View.GONE

            val floatingActionButton: FloatingActionButton = findViewById(R.id.floatingActionButton)
            floatingActionButton.hide()
        }
        // Not used on this screen; it is only handed back to the caller on back.
        position = intent.getIntExtra("position", 0)
        // After a restart such as a rotation, the saved total keeps the taps already made.
        likeCount = savedInstanceState?.getInt("likeCount") ?: model.likeCount

        //いいね数の更新
        val likeCountLabel: TextView = findViewById(R.id.likeCountLabel)
        likeCountLabel.text = likeCount.toString()
        // Runs after the label is filled, so the first tap adds to the restored or model total.
        setLikeIncrement()

        // WebViewにセットする
        val webView: WebView = findViewById(R.id.webView)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        val cacheDir: String = applicationContext.cacheDir.absolutePath
        UIParts.setupWebView(this, webView, progressBar, cacheDir)
        // Loads only after setupWebView, so the page opens with those settings and the progress
        // bar in place.
        findViewById<WebView>(R.id.webView).loadUrl(model.url)
    }

    // いいねを増やす
    private fun setLikeIncrement() {
        // いいねカウンター
        val floatingActionButton = findViewById<FloatingActionButton>(R.id.floatingActionButton)
        floatingActionButton.setOnClickListener {
            // Example: with model.likeCount 10 and three taps, likeCount becomes 13 and likePlus
            // 3, and the next pause saves 3.
            likePlus ++
            likeCount ++
            findViewById<TextView>(R.id.likeCountLabel).text = likeCount.toString()
        }
    }

    // 画面切り替わり時に「いいね」を保存する
    override fun onPause() {
        // Skips the presenter call when there were no taps since the last pause.
        if (likePlus > 0) {
            postDetailPresenter.saveLikeCount(this, model, likePlus)
        }
        // Reset here so that a later pause does not save the same taps again.
        likePlus = 0
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onCreate reads, so the tapped total survives a restart.
        outState.putInt("likeCount", likeCount)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            val intent = Intent().apply {
                putExtra("position", position)
                putExtra("likeCount", likeCount)
            }
            // The result carries position and the current likeCount even though it is sent as
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // ブックマーク状態に応じてアイコンを切り替える
    override fun changeBookmarkIcon(bookmarked: Boolean, toast: Boolean) {
        // toast is false when setting the first icon and true when the user toggles the bookmark.
        if (bookmarked) {
            menuItem.setIcon(android.R.drawable.btn_star_big_on); // 星印をつける
            if (toast) {
                val notice = Toast.makeText(this, "お気に入りに登録しました", Toast.LENGTH_SHORT)
                notice.setGravity(Gravity.TOP, 0, 20)
                notice.show()
            }
        } else {
            menuItem.setIcon(android.R.drawable.btn_star_big_off); // 星印をはずす
            if (toast) {
                val notice = Toast.makeText(this, "お気に入りを解除しました", Toast.LENGTH_SHORT)
                notice.setGravity(Gravity.TOP, 0, 20)
                notice.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.blog_item, menu)
        // menuItem must be set before the next line, because setBookmarkIcon calls back into
        // changeBookmarkIcon, which uses it.
        menuItem = menu!!.findItem(R.id.bookmark)
        // ブックマークアイコンの設定
        postDetailPresenter.setBookmarkIcon(this, model)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.bookmark) { // ブックマークアイコンが押された
                postDetailPresenter.changeBookmark(this, model)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
