/*
 * Lists posts in a RecyclerView and can add one trailing cell that asks for more. When isNext is
 * true, getItemCount adds one extra position. onBindViewHolder treats any position at or past
 * AllModels.size as that cell, hiding the date and image and showing the nextCellLabel string. A
 * tap on any card, post or extra cell, is passed to mListener as an adapter position.
 */
package jp.talrevan.fgo.classes.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import jp.talrevan.common.APIModel
import jp.talrevan.fgo.R
import jp.talrevan.fgo.classes.models.AbstractPostModel

class PersonalPostsAdapter(
    val context: Context,
    var AllModels: List<AbstractPostModel>,
    var isNext: Boolean
) :
    RecyclerView.Adapter<PersonalPostsHolder>() {

    interface onCardViewItemClick {
        fun onClick(position: Int)
    }

    /**
     * Must be assigned before the first card tap, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mListener: PersonalPostsAdapter.onCardViewItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalPostsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_personal_posts_item, parent, false)
        val holder = PersonalPostsHolder(view)

        holder.itemView.findViewById<CardView>(R.id.cardView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // The position is read when the tap happens, not when the holder is made, because
                // a holder is reused for different rows.
                val position: Int = holder.adapterPosition
                Log.d("taped", position.toString())
                mListener.onClick(position)
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: PersonalPostsHolder, position: Int) {
        if(position >= AllModels.size) {
            //ボタンを表示
            holder.published.visibility = View.GONE
            holder.image.visibility = View.GONE
            holder.name.text = ""
            holder.title.text = context.resources.getString(R.string.nextCellLabel)
            return
        }

        // Visibility is set again on every bind because a recycled holder may last have shown the
        // extra cell or a post with no image.
        holder.published.visibility = View.VISIBLE

        val model = AllModels[position]
        holder.title.text = model.title
        holder.name.text = model.name
        holder.published.text = APIModel.toDateTimeString(model.published, "M/d H:mm")

        holder.image.visibility = View.GONE

        if (model.image == null || model.image == "") return
        holder.image.visibility = View.VISIBLE

        Glide.with(context)
            .load(model.image)
            .fitCenter()
            .into(holder.image)
    }

    override fun getItemCount(): Int {
        val plus = if(this.isNext) 1 else 0
        Log.d("isNext", this.isNext.toString())
        Log.d("plus", plus.toString())

        Log.d("AllModels.size", AllModels.size.toString())

        // For example, 20 models with isNext true give 21 rows, and row 20 is the extra cell.
        return AllModels.size + plus
    }
}
