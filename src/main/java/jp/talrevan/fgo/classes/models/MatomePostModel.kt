/*
 * Loads pages of matome posts from the server and turns each JSON post object into a
 * MatomePostModel tagged "matome". When the device is offline, find falls back to the text cached
 * under cache_key, which holds only the last unfiltered first page fetched. Offline paging or
 * filtering therefore still yields that same page. An empty response text, online or cached, gives
 * an empty list. plusLikeCount sends a like count for this post's id to the post's countup
 * endpoint.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import java.io.Serializable
import jp.talrevan.common.APIModel
import jp.talrevan.common.Device
import jp.talrevan.fgo.Parameters
import org.json.JSONObject

class MatomePostModel : AbstractPostModel(), Serializable {
    companion object {
        /**
         * Cache key shared by the write and the read in find. PersonalPostModel uses its own key,
         * so the two lists keep separate offline copies.
         */
        val cache_key = "matomePost"
        fun find(context: Context, page: Int = 1, query: Map<String, String>?): List<MatomePostModel> {
            // "page" is put first, so a "page" entry in query overrides it. Caching follows the
            // value sent.
            var params = mutableMapOf("page" to "$page")
            if (query != null) {
                for ((key, value) in query) {
                    params[key] = value
                }
            }
            val model = MatomePostModel()
            val text = if (Device.isNetworkAvailable(context)) {
                val t = model.getResource(Parameters.MATOME_POSTS + "list/", params)
                // only the unfiltered first page is cached for offline use, and a failed request
                // keeps the earlier copy
                if (params["page"] == "1" && params["published"] == null && t != "") {
                    APIModel.createCache(context, cache_key, t)
                }
                t
            } else {
                APIModel.getCache(context, cache_key)
            }

            Log.d("HTTP GET RESPONSE", text)
            return if (text == "") listOf() else model.stringToModels(text)
        }
    }
    override fun createModel(jsonObject: JSONObject): MatomePostModel {
        val model = MatomePostModel()
        model.id = jsonObject.getLong("id")
        model.title = jsonObject.getString("title")
        model.name = jsonObject.getJSONObject(Parameters.MATOME_BLOG_JSON_KEY).getString("name")
        model.url = jsonObject.getString("url")
        model.published = jsonObject.getString("published")
        model.likeCount = jsonObject.getInt("like_count")
        // For a JSON null, getString yields the text "null", so in that case image is left at its
        // default.
        if (jsonObject.getString("image") != "null") {
            model.image = jsonObject.getString("image")
        }
        model.type = "matome"
        return model
    }

    override fun plusLikeCount(context: Context, likeCount: Int) {
        postResource(Parameters.MATOME_POSTS + this.id + "/countup/", mapOf("like" to "$likeCount"))
    }
}
