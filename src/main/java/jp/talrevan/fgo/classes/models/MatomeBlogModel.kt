/*
 * Fetches the list of matome blogs from the server and turns the JSON reply into MatomeBlogModel
 * objects. find returns an empty list, never null, when the device is offline or the reply is an
 * empty string. Otherwise APIModel.stringToModels parses the reply.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import jp.talrevan.common.Device
import jp.talrevan.fgo.Parameters
import org.json.JSONObject
import java.io.Serializable

class MatomeBlogModel : AbstractBlogModel(), Serializable {

    companion object{
        fun find(context: Context):List<MatomeBlogModel> {

            //インターネットには接続できないなら
            if(!Device.isNetworkAvailable(context)) return emptyList()

            val model = MatomeBlogModel()
            val response = model.getResource(Parameters.MATOME_BLOGS + "list/")

            Log.d("HTTP GET RESPONSE", response)

            //HTTP失敗なら
            if(response == "") return emptyList()

            return model.stringToModels(response)
        }
    }

    /**
     * org.json getLong and getString throw JSONException when id, name or url is missing; type is
     * always set to "matome" whatever the JSON holds.
     */
    override fun createModel(jsonObject: JSONObject): MatomeBlogModel {
        val model = MatomeBlogModel()
        model.id = jsonObject.getLong("id")
        model.name = jsonObject.getString("name")
        model.url = jsonObject.getString("url")
        model.type = "matome"
        return model
    }
}
