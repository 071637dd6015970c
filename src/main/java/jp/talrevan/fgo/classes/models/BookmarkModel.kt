/*
 * Saves, removes and reads bookmarked posts in the bookmarks table through MyDbOpenHelper. Each
 * call opens its own database and closes it before returning, so no handle is shared between
 * calls. A post is matched by the pair of postId and type. Reading builds a MatomePostModel when
 * the stored type is "matome" and a PersonalPostModel for any other value. Only the saved columns
 * are filled in, so likeCount and image keep the values a new object starts with.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import jp.talrevan.fgo.classes.MyDbOpenHelper

class BookmarkModel {

    companion object {

        /**
         * Each call inserts a new row without looking for an existing one. Adding the same post
         * twice leaves two rows: findBy then returns whichever row the cursor gives first, and
         * deleteByPost removes both.
         */
        fun add(context: Context, post: AbstractPostModel) {

            val db = MyDbOpenHelper(context).writableDatabase

            // Values are bound as arguments, not joined into the SQL text. The NOT NULL columns
            // publishDate, url and type accept the empty strings these fields start with.
            db.execSQL("INSERT INTO bookmarks (" +
                    " postId, title, name, publishDate, url, type" +
                    ") values (?, ?, ?, ?, ?, ?)",
                arrayOf(
                    post.id,
                    post.title,
                    post.name,
                    post.published,
                    post.url,
                    post.type
                )
            )
            db.close()

        }

        fun deleteByPost(context: Context, post: AbstractPostModel) {

            val db = MyDbOpenHelper(context).writableDatabase

            // postId is bound as text. SQLite applies the column's integer affinity before
            // comparing, so the text "42" matches the stored 42.
            db.execSQL(
                "DELETE FROM bookmarks where postId = ? and type = ?",
                arrayOf(
                    post.id.toString(),
                    post.type
                )
            )
            db.close()

        }

        /**
         * Returns the first matching row only, or null when none match. The cursor and the
         * database are closed on both paths.
         */
        fun findBy(context: Context, id: Long, type: String): AbstractPostModel? {

            val db = MyDbOpenHelper(context).readableDatabase

            val cursor = db.rawQuery("select * from bookmarks where postId = ? and type = ?", arrayOf(id.toString(), type))

            var model: AbstractPostModel
            if (cursor.moveToNext()) {
                val postId = cursor.getLong(cursor.getColumnIndex("postId"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val publishDate = cursor.getString(cursor.getColumnIndex("publishDate"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                val type = cursor.getString(cursor.getColumnIndex("type"))

                model = if(type == "matome") {
                    MatomePostModel()
                } else {
                    PersonalPostModel()
                }
                model.id = postId
                model.title = title
                model.name = name
                model.published = publishDate
                model.url = url
                model.type = type
                cursor.close()
                db.close()

                Log.d("id", postId.toString())
                Log.d("type", type)
                Log.d("url", url)

            } else {
                cursor.close()
                db.close()
                return null
            }
            return model
        }

        //ブックマーク全て
        fun findAll(context: Context): MutableList<AbstractPostModel> {

            val models = mutableListOf<AbstractPostModel>()
            val db = MyDbOpenHelper(context).readableDatabase
            // Newest bookmarks come first because _id grows with each insert; for example, rows
            // with _id 1, 2 and 3 come back as 3, 2, 1.
            val cursor = db.rawQuery("select * from bookmarks order by _id desc", null)

            // Each pass of the loop creates a new model, so the list never holds the same object
            // twice.
            var model: AbstractPostModel
            while (cursor.moveToNext()) {

                val postId = cursor.getLong(cursor.getColumnIndex("postId"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val publishDate = cursor.getString(cursor.getColumnIndex("publishDate"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                val type = cursor.getString(cursor.getColumnIndex("type"))

                model = if(type == "matome") {
                    MatomePostModel()
                } else {
                    PersonalPostModel()
                }
                model.id = postId
                model.title = title
                model.name = name
                model.published = publishDate
                model.url = url
                model.type = type

                Log.d("id", postId.toString())
                Log.d("type", type)
                Log.d("url", url)

                models.add(model)
            }

            // An empty table gives an empty list, not null.
            cursor.close()
            db.close()
            return models
        }

    }

}
