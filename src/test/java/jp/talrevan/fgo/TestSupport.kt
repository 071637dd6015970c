package jp.talrevan.fgo

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ApiServer
import jp.talrevan.fgo.Posts.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The API stand-in, started once per test JVM. */
fun startApi() = ApiServer.ensureStarted()

/**
 * The presenters fetch on Dispatchers.IO and come back to the main looper, so the main looper is
 * run until [done] holds.
 */
fun idleUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
        Thread.sleep(10)
    }
}

/** MainActivity launched as the app starts it, once its first page of matome posts has loaded. */
fun launchMain(): MainActivity {
    startApi()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleUntil { main.postsList(0)?.adapter != null }
    return main
}

/** The list on page [page] of MainActivity's pager, once that page's view exists. */
fun MainActivity.postsList(page: Int): RecyclerView? =
    mMyFragmentPagerAdapter.getItem(page).view?.findViewById(R.id.recyclerView)

/**
 * Each card as the list's adapter binds it: "title | blog name | date", with "画像" when it shows
 * an image, or just the "next" label.
 */
fun RecyclerView.cardTexts(): List<String> {
    val adapter = adapter ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position)
        listOf(R.id.title, R.id.name, R.id.published)
            .map { holder.itemView.findViewById<TextView>(it) }
            .filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }
            .joinToString(" | ") { it.text } +
            (if (holder.itemView.findViewById<ImageView>(R.id.imageView).visibility == View.VISIBLE) " | 画像" else "")
    }
}

/** Taps the card at [position] as a user would, scrolling it into the laid-out rows first. */
fun RecyclerView.tapCard(position: Int) {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
