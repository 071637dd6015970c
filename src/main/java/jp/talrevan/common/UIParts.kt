/*
 * Reusable UI helpers: an alert dialog fragment whose title, message and button labels come from
 * its arguments bundle, a date picker factory that falls back to today's date, and a shared
 * WebView setup. setupWebView turns on caching, file access, JavaScript and DOM storage. It
 * switches to cache-first loading when Device reports no network. It installs a client that shows
 * the given progress bar while a page loads and answers any request AdBlocker flags with an empty
 * resource.
 */
package jp.talrevan.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class UIParts {

    /**
     * 自作のDialogFragment
     */
    class MyDialogFragment : DialogFragment() {

        /**
         * onCreateDialog reads both listeners once, when it builds the buttons, so they must be
         * assigned before the dialog is created; they are not in the arguments bundle, so a
         * fragment rebuilt by the system has them null.
         */
        var onPositiveListener: DialogInterface.OnClickListener? = null
        var onNegativeListener: DialogInterface.OnClickListener? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // context!! throws if the fragment is not attached; texts are read from the keys
            // title, message, positiveButtonLabel and negativeButtonLabel, and are null when
            // arguments are absent.
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(arguments?.getString("title"))
                    .setMessage(arguments?.getString("message"))
                    .setPositiveButton(arguments?.getString("positiveButtonLabel"),onPositiveListener)
                    .setNegativeButton(arguments?.getString("negativeButtonLabel"),onNegativeListener)
            return builder.create()
        }
    }

    companion object {
        /**
         * Each of setYear, setMonth and setDay falls back on its own to the current calendar field
         * when null. Month is zero-based as in Calendar, so setMonth = 11 selects December, and
         * the callback receives the month on the same scale.
         */
        fun mDatePickerDialog(context: Context, setYear: Int?, setMonth: Int?, setDay: Int?,
                              callback: (view: View, year: Int, month: Int, day: Int) -> Unit): DatePickerDialog {

            val mCalendar = Calendar.getInstance()
            return DatePickerDialog(
                    context,
                    DatePickerDialog.OnDateSetListener { view, year, month, day ->
                        callback(view, year, month, day)
                    },
                    setYear ?: mCalendar.get(Calendar.YEAR),
                    setMonth ?: mCalendar.get(Calendar.MONTH),
                    setDay ?: mCalendar.get(Calendar.DATE)
            )
        }

        /**
         * WebViewの共通設定
         */
        fun setupWebView(context: Context,webView: WebView, progressBar: ProgressBar, absolutePath: String): WebView {
            // apply changes the passed instance in place, and that same instance is returned at
            // the end.
            webView.apply {
                settings.setAppCachePath(absolutePath) //キャッシュパス指定
                settings.allowFileAccess = true
                settings.setAppCacheEnabled(true) //キャッシュを有効化
                settings.javaScriptEnabled = true //JavaScriptを有効にする
                settings.domStorageEnabled = true //HTML5 DOM Storageを有効にする
                // LOAD_DEFAULT is set first so that a WebView set up earlier while offline goes
                // back to normal loading; the check below overrides it only when there is no
                // network.
                settings.cacheMode = WebSettings.LOAD_DEFAULT //通常の挙動

                //オフライン時にキャッシュ使う
                if (!Device.isNetworkAvailable(context)) {
                    // Offline, cached copies are used even if expired, and the network is tried
                    // only for resources not in the cache.
                    settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                }

                webViewClient = object : WebViewClient() {

                    private val loadedUrls: MutableMap<String, Boolean> = LinkedHashMap()

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        progressBar.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        // INVISIBLE rather than GONE keeps the bar's layout space, so the page
                        // does not shift when loading ends.
                        progressBar.visibility = View.INVISIBLE
                        super.onPageFinished(view, url)
                    }

                    //広告ブロッカー
                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                        // Called on a WebView background thread for every resource, not just
                        // top-level pages; a null request or a non-ad URL falls through to the
                        // default handling, which loads normally.
                        return if (request != null && AdBlocker.isAd(request.url.toString())) {
                            AdBlocker.createEmptyResource()
                        } else super.shouldInterceptRequest(view, request)
                    }
                }
            }
            return webView
        }

    }
}
