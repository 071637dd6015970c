/*
 * Creates the local SQLite schema. The mute_blogs table keeps blogs by numeric blogId and type.
 * The bookmarks table keeps a copy of each saved post, which BookmarkModel reads back into post
 * models. Both tables get an auto-increment _id and a created_at that SQLite fills with the
 * current time.
 */
package jp.talrevan.fgo.classes

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import jp.talrevan.fgo.Parameters

val DB_NAME = Parameters.DB_NAME
val DB_VERSION = 1

class MyDbOpenHelper (context: Context)
    : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION){

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, so edits here do
     * not reach databases that already exist.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        Log.d("MyDbOpenHelper","onCreate")
        db?.execSQL("CREATE TABLE mute_blogs (" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "blogId BIGINT NOT NULL," +
                "type TEXT," +
                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP) "
        )

        db?.execSQL("CREATE TABLE bookmarks (" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "postId BIGINT NOT NULL," +
                "title TEXT," +
                "name TEXT," +
                "publishDate TIMESTAMP NOT NULL," +
                "url TEXT NOT NULL," +
                "type TEXT NOT NULL," +
                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP) "
        )
    }
}
