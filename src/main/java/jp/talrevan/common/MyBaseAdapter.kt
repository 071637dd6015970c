/*
 * Generic ListView adapter that holds the model list and hands every row's view to a ViewCreator
 * callback. When isNext is true the count includes one extra row after the models, which
 * createView must build for position AllModels.size.
 */
package jp.talrevan.common

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class MyBaseAdapter<T>(var viewCreator: ViewCreator, models: List<T>, var isNext: Boolean) : BaseAdapter() {

    var AllModels: List<T> = models

    // アダプタが管理するアイテム数を返す
    override fun getCount(): Int {
        Log.d("models.size", AllModels.size.toString())

        if (isNext) {
            // With 10 models the positions run 0–10, and getItem(10) would be out of range.
            return AllModels.size + 1
        }

        return AllModels.size
    }


    // 引数positionの位置にある アイテムを返す
    override fun getItem(position: Int): T {
        return AllModels[position]
    }

    // このアダプタが管理するviewの生成を行う。
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return viewCreator.createView(position, convertView)
    }

    /**
     * Setting the flag does not redraw the list by itself; notifyDataSetChanged must be called
     * afterwards.
     */
    fun isNext(boolean: Boolean) {
        isNext = boolean
    }

    // 引数positionの位置にある アイテムのID を返す
    // getItemIdとは、DB上のIDカラムのIDではなく、ListViewの何番目かのIDである。
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface ViewCreator {
        fun createView(position: Int, convertView: View?): View
    }
}
