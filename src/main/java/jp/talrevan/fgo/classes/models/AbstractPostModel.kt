/*
 * Shared serializable fields for one post, with image null when there is none; each concrete
 * subclass must implement plusLikeCount.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import jp.talrevan.common.APIModel
import java.io.Serializable

abstract class AbstractPostModel : APIModel(), Serializable {

    var id = 0L
    var title = ""
    var likeCount = 0
    var name = ""
    var url = ""
    var image:String? = null
    var published = ""
    var type = ""

    abstract fun plusLikeCount(context: Context, likeCount: Int)

}
