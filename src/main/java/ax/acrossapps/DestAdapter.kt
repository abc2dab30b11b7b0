package ax.acrossapps

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * The destination list that Stationss shows first for Hong Kong stations: one row per Dest.
 */
class DestAdapter(private val contacts: ArrayList<Dest>) : RecyclerView.Adapter<DestAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.destcell, viewGroup, false))
    }

    override fun getItemCount() = contacts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dest = contacts[position]
        holder.route.text = dest.rt
        // bg and tx hold hex colours without the leading '#', as in BusAdapter.
        holder.route.setBackgroundColor(Color.parseColor("#" + dest.bg))
        holder.route.setTextColor(Color.parseColor("#" + dest.tx))
        if (Locale.getDefault().language == "zh") {
            holder.dest.text = dest.destc
            holder.des.text = dest.dc
        } else {
            holder.dest.text = dest.deste
            holder.des.text = dest.de
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val route: TextView = v.findViewById(R.id.route)
        val dest: TextView = v.findViewById(R.id.dest)
        val des: TextView = v.findViewById(R.id.des)
    }
}
