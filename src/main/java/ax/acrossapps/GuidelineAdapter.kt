/*
 * Adapter that shows each Guides entry as a numbered cell, with its one-based position as the
 * number and its des as the text.
 */
package ax.acrossapps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class GuidelineAdapter(private val contacts: ArrayList<Guides>): RecyclerView.Adapter<GuidelineAdapter.ViewHolder>() {
    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.num)
        val des: TextView = v.findViewById(R.id.des)
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(
                        viewGroup.context
                ).inflate(R.layout.guidecell, viewGroup, false))
    }
    override fun getItemCount() = contacts.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Numbers start at one: position 0 shows "1" and position 4 shows "5".
        holder.num.text = ((position+1).toString())
        holder.des.text = (contacts[position].des)
    }
    override fun getItemId(position: Int) = position.toLong()
    /**
     * Using the position as view type gives every row its own type, so no holder is shared between
     * rows.
     */
    override fun getItemViewType(position: Int) = position
}
