// Stand-in for the open-source licences screen of Google's oss-licenses library (not served by any
// registry here): lists each library the app ships with and its licence, read from the app's
// asset oss_licenses.txt (lines of "library<TAB>licence").
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entries = assets.open("oss_licenses.txt").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.map { it.replace("\t", "\n") }.toList()
        }
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        setContentView(listView)
    }
}
