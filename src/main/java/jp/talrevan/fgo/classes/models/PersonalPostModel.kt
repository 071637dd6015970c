/*
 * Loads pages of personal blog posts from the server and maps each JSON post to a
 * PersonalPostModel tagged "personal". The blog name is taken from the nested object under
 * PERSONAL_BLOG_JSON_KEY. Offline, find returns the text stored under cache_key, which is only
 * ever the last unfiltered first page fetched. An empty response text gives an empty list.
 * plusLikeCount posts a like count for this post's id to its countup endpoint and logs the
 * server's reply.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import java.io.Serializable
import jp.talrevan.common.APIModel
import jp.talrevan.common.Device
import jp.talrevan.fgo.Parameters
import org.json.JSONObject

class PersonalPostModel : AbstractPostModel(), Serializable {

    override fun createModel(jsonObject: JSONObject): PersonalPostModel {
        val model = PersonalPostModel()
        model.id = jsonObject.getLong("id")
        model.title = jsonObject.getString("title")
        model.name = jsonObject.getJSONObject(Parameters.PERSONAL_BLOG_JSON_KEY).getString("name")
        model.url = jsonObject.getString("url")
        model.published = jsonObject.getString("published")
        model.type = "personal"
        model.likeCount = jsonObject.getInt("like_count")
        // A JSON null reads back as the text "null", so image keeps its default in that case.
        if (jsonObject.getString("image") != "null") {
            model.image = jsonObject.getString("image")
        }
        return model
    }

    companion object {
        val cache_key = "personalPost"
        fun find(context: Context, page: Int = 1, query: Map<String, String>?): List<PersonalPostModel> {
            // "page" goes in first, so a "page" key in query replaces it. The cache check below
            // uses the value sent.
            var params = mutableMapOf("page" to "$page")
            if (query != null) {
                for ((key, value) in query) {
                    params[key] = value
                }
            }
            val model = PersonalPostModel()
            // For example, find(context, 1, mapOf("published" to "2")) sends page 1, but the
            // result is not cached because a published filter is present.
            val text = if (Device.isNetworkAvailable(context)) {
                val t = model.getResource(Parameters.PERSONAL_POSTS + "list/", params)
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
    override fun plusLikeCount(context: Context, likeCount: Int) {
        val res = postResource(Parameters.PERSONAL_POSTS + this.id + "/countup/", mapOf("like" to "$likeCount"))
        Log.d("likeCountPost", res)
    }


}
