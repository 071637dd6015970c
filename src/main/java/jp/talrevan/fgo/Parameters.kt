/*
 * Holds app-wide strings in companion-object properties: the database name, the API base URL, list
 * path segments, JSON keys for the blog lists and the privacy and inquiry page URLs. All are set
 * in the companion's init block. The JSON keys have public setters; every other property has a
 * private setter.
 */
package jp.talrevan.fgo

class Parameters {

    /*companion objectはシングルトンのため、一度呼ばれたらアプリの終わりまで生存する
    object->インスタンス化されシングルトンになる*/
    companion object {

        var api_domain_url : String = ""
            private set

        //DBの名前
        var DB_NAME : String = ""
            private set

        /**
         * Path segments end in a slash.
         */
        var MATOME_BLOGS : String = ""
            private set

        var PERSONAL_BLOGS : String =""
            private set

        var MATOME_POSTS : String =""
            private set

        var PERSONAL_POSTS : String =""
            private set

        /**
         * Unlike the other properties, the two JSON keys have a public setter, so any code can
         * change them at runtime.
         */
        var MATOME_BLOG_JSON_KEY : String =""

        var PERSONAL_BLOG_JSON_KEY : String =""

        var privacy_url : String =""
            private set

        var  inquiry_url : String =""
            private set


        /**
         * Runs once, when the companion is first initialised and before any property can be read,
         * so callers see the assigned values, not the initial ones.
         */
        init {

            DB_NAME = "FGODB"
            MATOME_BLOGS = "fgo_matome_blogs/"
            MATOME_POSTS = "fgo_matome_posts/"
            PERSONAL_BLOGS ="fgo_personal_blogs/"
            PERSONAL_POSTS ="fgo_personal_posts/"
            api_domain_url = "https://app-server.example/"
            inquiry_url = "https://inquiry-form.example/"
            privacy_url = "https://app-server.example/privacy.html"

             api_domain_url="https://app-server.example/"
             DB_NAME="FGODB"
             MATOME_BLOGS="fgo_matome_blogs/"
             PERSONAL_BLOGS="fgo_personal_blogs/"
             MATOME_POSTS="fgo_matome_posts/"
             PERSONAL_POSTS="fgo_personal_posts/"
             MATOME_BLOG_JSON_KEY ="fgo_matome_blog"
             PERSONAL_BLOG_JSON_KEY ="fgo_personal_blog"
             privacy_url = "https://app-server.example/privacy.html"
            inquiry_url = "https://inquiry-form.example/"
        }

    }

}
