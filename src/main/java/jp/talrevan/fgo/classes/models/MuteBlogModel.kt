/*
 * Keeps the user's muted blogs in the local mute_blogs table, one row per blog id and type. mute
 * adds a row, subscribe deletes the matching rows to undo it, and find reads the rows back as
 * models. Each call opens its own database through MyDbOpenHelper and closes it before returning,
 * so no connection is held between calls.
 */
package jp.talrevan.fgo.classes.models

import android.content.Context
import android.util.Log
import jp.talrevan.fgo.classes.MyDbOpenHelper

class MuteBlogModel(var blogId: Long, var type: String) {
    companion object {
        fun mute(context: Context, blogId: Long, type: String) {
            val connection = MyDbOpenHelper(context).writableDatabase
            connection.execSQL("INSERT INTO mute_blogs ( blogId, type) values (?, ?)", arrayOf<Any>(blogId, type))
            connection.close()
        }
        fun subscribe(context: Context, blogId: Long, type: String) {
            val con = MyDbOpenHelper(context).writableDatabase
            // Deletes every row with this id and type, so a blog muted twice is unmuted by one
            // call.
            con.execSQL("delete from mute_blogs where blogId = ? and type = ?", arrayOf(blogId, type))
            con.close()
        }

        fun find(context: Context, type: String?): MutableList<MuteBlogModel> {
            val con = MyDbOpenHelper(context).readableDatabase
            // A null type selects every row of any type; otherwise only rows of that type are
            // returned.
            val command = if (type == null) "select * from mute_blogs" else "select * from mute_blogs where type = ?"
            val cursor = if (type == null) con.rawQuery(command, null) else con.rawQuery(command, arrayOf(type))
            val list:MutableList<MuteBlogModel> = mutableListOf()
            while (cursor.moveToNext()) {
                val blogId: Long = cursor.getLong(cursor.getColumnIndex("blogId"))
                val type: String = cursor.getString(cursor.getColumnIndex("type"))
                val model = MuteBlogModel(blogId, type)
                Log.d("find result", "${model.blogId}")
                Log.d("find result", model.type)
                list.add(model)
            }
            // Both are closed once the rows are read, before the list is returned.
            cursor.close()
            con.close()
            return list
        }
    }
}
