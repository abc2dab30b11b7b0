/*
 * Binds each Lines entry to a line cell. The name resource becomes the label, and its color
 * resource is the background of both the label and the clock icon. A tap calls Districtss.runasync
 * with the entry's district key and line code. As in IndexAdapter, every position has its own view
 * type.
 */
package ax.acrossapps

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LinesAdapter(private val contacts: ArrayList<Lines>) : RecyclerView.Adapter<LinesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): LinesAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.linecell, viewGroup, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = contacts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // linename is a string resource id, so setText(Int) loads the text from resources.
        holder.des.setText(contacts[position].linename)
        holder.des.setBackgroundResource(contacts[position].linecolor)
        holder.clock.setBackgroundResource(contacts[position].linecolor)
        // The clock icon is shown only for these five line codes and set to GONE for all others,
        // so each bind sets it explicitly.
        if (contacts[position].linecode=="TCL"||
            contacts[position].linecode=="AEL"||
            contacts[position].linecode=="WRL"||
            contacts[position].linecode=="TKL"||
            contacts[position].linecode=="TML"){
            holder.clock.visibility = View.VISIBLE
        }else{
            holder.clock.visibility = View.GONE
        }
        // The check reads the text already resolved from the resource, so either "All" or "全部"
        // gets black text; every other label is white.
        if(holder.des.text=="All"||holder.des.text=="全部"){
            holder.des.setTextColor(Color.BLACK)
        }else{
            holder.des.setTextColor(Color.WHITE)
        }
        // The cast requires the cell to be hosted by Districtss; the captured position picks the
        // entry passed on.
        holder.bg.setOnClickListener {
            (it.context as Districtss).runasync(contacts[position].x, contacts[position].linecode)
        }


    }
    /**
     * Using the position as the view type keeps holders from being shared between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()

    }
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val des: TextView = v.findViewById(R.id.des)
        val clock : ImageView = v.findViewById(R.id.clock)
    }
}
