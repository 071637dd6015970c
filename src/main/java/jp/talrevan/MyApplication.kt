/*
 * Initializes AdBlocker with the application context when the process starts.
 */
package jp.talrevan

import android.app.Application
import jp.talrevan.common.AdBlocker

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AdBlocker.init(this)
    }
}
