/*
 * Fetches the list of personal blogs from the server and builds a PersonalBlogModel from each JSON
 * object, with id, name, url and type "personal".
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import java.io.Serializable
import jp.talrevan.common.Device
import jp.talrevan.fgo.Parameters
import org.json.JSONObject

class PersonalBlogModel: AbstractBlogModel(), Serializable {
    companion object {
        fun find(context: Context): List<PersonalBlogModel> {
            // Unlike the post lists, there is no cache here, so offline the result is always an
            // empty list.
            if (!Device.isNetworkAvailable(context)) {
                return listOf()
            }
            val model = PersonalBlogModel()
            val text = model.getResource(Parameters.PERSONAL_BLOGS + "list/")
            Log.d("HTTP GET RESPONSE", text)
            // An empty response text also gives an empty list.
            return if (text == "") listOf() else model.stringToModels(text)
        }
    }

    override fun createModel(jsonObject: JSONObject): PersonalBlogModel {
        val model = PersonalBlogModel()
        model.id = jsonObject.getLong("id")
        model.name = jsonObject.getString("name")
        model.url = jsonObject.getString("url")
        model.type = "personal"
        return model
    }
}
