/*
 * Base for models built from JSON API responses. Subclasses supply createModel, and the shared
 * helpers fetch text over HTTPS, then parse it as a JSON object or array and convert each object
 * into a model. makeURL builds URLs from a domain, a path and optional query pairs. Responses can
 * be stored in default shared preferences under a key the caller chooses and read back later.
 */
package jp.talrevan.common

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import java.text.SimpleDateFormat
import jp.talrevan.fgo.Parameters
import org.json.JSONArray
import org.json.JSONObject

abstract class APIModel {
    abstract fun createModel(jsonObject: JSONObject): APIModel

    /**
     * APIからリソースを文字列で取得する
     */
    fun getResource(
        actionContext: String,
        queryStrings: Map<String, String>? = null,
        domain: String = Parameters.api_domain_url
    ): String {
        val url: String = makeURL(actionContext, queryStrings, domain)
        Log.d("HTTP GET URL", url)
        return getHttpResource(url)
    }

    /**
     * APIへPOSTしてレスポンスを文字列で取得する
     */
    fun postResource(
        actionContext: String,
        params: Map<String, String>,
        domain: String = Parameters.api_domain_url
    ): String {
        val url = makeURL(actionContext, null, domain)
        Log.d("HTTP POST URL", url)
        return postHttpResource(url, params)
    }

    fun <T> stringToModels(apiResponseJson: String): List<T> {
        val list: MutableList<T> = mutableListOf<T>()
        val jsonArray = JSONArray(apiResponseJson)
        // An empty array gives the range 0..-1, so the loop does not run and an empty list is
        // returned.
        for (i in 0..(jsonArray.length() - 1)) {
            val jsonObject = jsonArray.getJSONObject(i)
            list.add(createModel(jsonObject) as T)
        }
        return list
    }

    fun <T> stringToModel(apiResponseJson: String) = createModel(JSONObject(apiResponseJson)) as T

    companion object {
        fun makeURL(
            actionContext: String,
            queryStrings: Map<String, String>? = null,
            domain: String = Parameters.api_domain_url
        ): String {
            var queryStringsStr = ""

            queryStrings?.forEach { entry ->
                queryStringsStr += "&" + entry.key + "=" + entry.value
            }
            // For {a=1, b=2} the loop builds "&a=1&b=2", and here the first & is swapped for ? to
            // give "?a=1&b=2".
            queryStringsStr = when (queryStringsStr.isNotEmpty()) {
                true -> "?${queryStringsStr.substring(1)}"
                else -> queryStringsStr
            }
            // The domain and actionContext are joined directly, so any separating slash must be in
            // one of them.
            return domain + actionContext + queryStringsStr
        }

        fun getCache(context: Context, key: String): String {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing key returns the default given here.
            val json = pref.getString(key, "")
            Log.d("API Cache", json)
            return json
        }

        fun createCache(context: Context, key: String, value: String) {
            Log.d("createCache", key + ":" + value)
            val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()
            pref.putString(key, value)
            // apply writes in the background, so getCache sees the value at once, but it may reach
            // disk later.
            pref.apply()
        }

        /**
         * APIから帰ってくる文字列を時刻(String)に変換する
         */
        fun toDateTimeString(value: String, format: String): String {
            // The input must match this pattern, with milliseconds and a numeric zone, or parse
            // throws; the result is formatted in the default time zone.
            val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val date = f.parse(value)
            return SimpleDateFormat(format).format(date)
        }
    }
}
