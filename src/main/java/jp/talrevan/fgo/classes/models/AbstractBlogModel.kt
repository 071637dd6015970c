/*
 * Shared fields for blog records: numeric id, name, url and type.
 */
package jp.talrevan.fgo.classes.models

import jp.talrevan.common.APIModel

abstract class AbstractBlogModel : APIModel() {

    var id = 0L
    var name = ""
    var url = ""
    var type = ""

}
