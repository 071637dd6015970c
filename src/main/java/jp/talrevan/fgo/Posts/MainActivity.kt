/*
 * Hosts a two-page pager of post lists and handles the options menu and the back key. onCreate
 * builds the presenter first and then the pager adapter, and the order of the adapter's fragment
 * list fixes each page's index. Picking a date formats it and hands it to the fragment of the page
 * now showing, then remembers the choice for the next picker. Other menu items open activities,
 * passing a title and a URL to the shared web view screen. Back asks for confirmation before the
 * normal back handling runs.
 */
package jp.talrevan.fgo.Posts

import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.analytics.FirebaseAnalytics

import jp.talrevan.common.MyFragmentPagerAdapter
import jp.talrevan.common.UIParts
import jp.talrevan.fgo.Blogs.BlogsActivity
import jp.talrevan.fgo.Bookmarks.BookmarksActivity
import jp.talrevan.fgo.Others.CommonWebViewActivity
import jp.talrevan.fgo.Parameters
import jp.talrevan.fgo.R

class MainActivity : AppCompatActivity() ,PostsContract.ActivityView{
    private lateinit var firebaseAnalytics : FirebaseAnalytics
    lateinit var mMyFragmentPagerAdapter : MyFragmentPagerAdapter
    /**
     * Last date picked in the search dialog, passed back to the picker so it opens there next
     * time; null until the first pick. searchMonth keeps the picker's zero-based month.
     */
    var searchYear : Int?=null
    var searchMonth : Int?=null
    var searchDay : Int?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        mPostsPresenter = PostsPresenter(this)
        //タブのレイアウトの設定
        showTabLayout()
    }
    //オプションメニューの設定
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_item,menu)
        return super.onCreateOptionsMenu(menu)
    }
    //オプションが選択されたときの挙動
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == R.id.date_search){
            UIParts.mDatePickerDialog(this,searchYear,searchMonth,searchDay) { view, year, month, day ->
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                // The page is resolved when the date is picked, so the search goes only to the
                // list the user is looking at then.
                val currentItem = viewPager.currentItem
                val mPostsFragmentView = mMyFragmentPagerAdapter.getItem(currentItem) as PostsContract.CommonPostFragmentView
                // Picker months are zero-based, hence month+1. Each field is zero-padded to a
                // fixed eight-digit yyyyMMdd string: month index 2 and day 7 become "03" and "07".
                val bakedSearchDate = String.format("%04d%02d%02d",year,month+1,day)
                mPostsFragmentView.doDateSearch(bakedSearchDate) //リストの再構成を行う
                // Stored inside the callback, so these values change only when a date is actually
                // picked.
                searchYear = year
                searchMonth = month
                searchDay = day
            }.show()
        }else if(item?.itemId == R.id.blogs) {
            startActivity(Intent(this, BlogsActivity::class.java))
        }else if(item?.itemId == R.id.bookmarks){
            startActivity(Intent(this,BookmarksActivity::class.java))
        }else if(item?.itemId == R.id.privacy){
            // The web view screen reads its action bar title and page URL from these two extras.
            // Privacy and inquiry pages come from Parameters, while terms and app info are bundled
            // asset files.
            val intent = Intent(this,CommonWebViewActivity::class.java)
            intent.putExtra("actionBarTitle",this.resources.getString(R.string.privacy))
            intent.putExtra("url", Parameters.privacy_url)
            this.startActivity(intent)
        }else if(item?.itemId == R.id.inquiry){
            val intent = Intent(this,CommonWebViewActivity::class.java)
            intent.putExtra("actionBarTitle",this.resources.getString(R.string.inquiry))
            intent.putExtra("url", Parameters.inquiry_url)
            this.startActivity(intent)
        }else if(item?.itemId == R.id.terms){
            val intent = Intent(this,CommonWebViewActivity::class.java)
            intent.putExtra("actionBarTitle",this.resources.getString(R.string.terms))
            intent.putExtra("url", "file:///android_asset/terms.html")
            this.startActivity(intent)
        }else if(item?.itemId == R.id.app_info){
            val intent = Intent(this,CommonWebViewActivity::class.java)
            intent.putExtra("actionBarTitle",this.resources.getString(R.string.app_info))
            intent.putExtra("url", "file:///android_asset/app_info.html")
            this.startActivity(intent)
        }else if(item?.itemId == R.id.oss){
            startActivity(
                Intent(this, OssLicensesMenuActivity::class.java)
            )
        }
        // Every branch, unmatched items included, falls through to here, so the result is always
        // the superclass's.
        return super.onOptionsItemSelected(item)
    }
    //バックキーが押されたときの動作
    override fun onBackPressed() {
        val dialogFragment = UIParts.MyDialogFragment()
        val args = Bundle().apply {
            this.putString("title","アプリケーションを終了しますか？")
            this.putString("positiveButtonLabel","OK")
            this.putString("negativeButtonLabel","キャンセル")
        }
        dialogFragment.arguments = args
        // super.onBackPressed runs only from the positive listener, so cancelling the dialog
        // leaves the activity open.
        dialogFragment.onPositiveListener =
            DialogInterface.OnClickListener { dialog,which -> super.onBackPressed() }
        dialogFragment.show(supportFragmentManager,"test")
    }

    /**
     * Assigned in onCreate before the tabs are built; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var mPostsPresenter : PostsPresenter

    //タブレイアウトの設定
    private fun showTabLayout() {
        mMyFragmentPagerAdapter = createAdapter()
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.setAdapter(mMyFragmentPagerAdapter)
    }
    //タブアダプターの作成
    private fun createAdapter(): MyFragmentPagerAdapter {
        val adapter = MyFragmentPagerAdapter(supportFragmentManager)
        // List order fixes page indexes, with MatomePostsFragment at 0 and PersonalPostsFragment
        // at 1, and the date search looks up its fragment by viewPager.currentItem.
        adapter.fragmentList = listOf(
            MatomePostsFragment.newInstance(),
            PersonalPostsFragment.newInstance()
        )
        return adapter
    }
}
