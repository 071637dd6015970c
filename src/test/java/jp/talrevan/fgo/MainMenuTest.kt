/*
 * Drives MainActivity's options menu through Robolectric and follows each started intent into the
 * screen it names. launchMain waits for the first posts page before any menu click. The back-press
 * test checks both answers of the exit dialog.
 */
package jp.talrevan.fgo

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.ListView
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import jp.talrevan.fgo.Others.CommonWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The pages and licences of MainActivity's menu, and the exit confirmation. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun menuPagesOpenInTheWebView() {
        val main = launchMain()
        // Maps each menu item to the action bar title and URL the web view screen must show. Two
        // pages are app assets loaded by file URL, and the loop below checks that each has a
        // heading.
        val expected = mapOf(
            R.id.privacy to ("プライバシーポリシー" to Parameters.privacy_url),
            R.id.inquiry to ("お問い合わせ" to Parameters.inquiry_url),
            R.id.terms to ("利用規約" to "file:///android_asset/terms.html"),
            R.id.app_info to ("アプリ情報" to "file:///android_asset/app_info.html"),
        )
        // nextStartedActivity hands intents out in order, so each one is read right after its own
        // click.
        for ((item, page) in expected) {
            shadowOf(main).clickMenuItem(item)
            val intent = shadowOf(main).nextStartedActivity
            val screen = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
            assertEquals(page.first, screen.supportActionBar!!.title)
            assertEquals(page.second, shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
        for (asset in listOf("terms.html", "app_info.html")) {
            assertTrue(main.assets.open(asset).bufferedReader().readText().contains("<h1>"))
        }
    }

    @Test
    fun licencesScreenListsTheLibraries() {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.oss)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OssLicensesMenuActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, intent).setup().get()
        // The licences screen sets a bare ListView as its content, so it is the first child of the
        // content frame.
        val list = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertTrue(list.adapter.count >= 5)
        // Each entry is a line of the licences asset with its tab turned into a line break, so the
        // first entry holds the licence name.
        assertTrue(list.adapter.getItem(0).toString().contains("Apache License 2.0"))
    }

    @Test
    fun backAsksBeforeClosing() {
        val main = launchMain()
        // The first back press only raises the dialog. The negative button closes it, and the
        // activity keeps running.
        main.onBackPressed()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { !dialog.isShowing }
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // The second press raises a new dialog, so the wait skips the dismissed one before the
        // positive button finishes the activity.
        idleUntil { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { main.isFinishing }
    }
}
