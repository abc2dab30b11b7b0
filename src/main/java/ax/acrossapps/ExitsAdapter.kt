/*
 * Binds a list of Exits rows to RecyclerView cells, choosing per row between a bus layout and a
 * subway layout. Taps on a row are passed to the hosting P2P activity, to buses for bus rows and
 * to trip for the rest.
 */
package ax.acrossapps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ExitsAdapter(private val contacts: ArrayList<Exits>): RecyclerView.Adapter<ExitsAdapter.ViewHolder>() {
    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val exit: TextView = v.findViewById(R.id.exit)
        val sc: TextView = v.findViewById(R.id.sc)
        val bus: LinearLayout = v.findViewById(R.id.bus)
        val subway: LinearLayout = v.findViewById(R.id.subway)
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                viewGroup.context
            ).inflate(R.layout.exitcell, viewGroup, false)
        )
    }
    override fun getItemCount() = contacts.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val x = contacts[position]
        // Only rows with an empty exit and area "3" take the bus layout; exit and sc texts are not
        // set in this branch.
        if (x.exit=="" && x.area=="3") {
            holder.subway.visibility = View.GONE; holder.bus.visibility = View.VISIBLE
            // No click listener is attached when froms is empty, so such rows do nothing on tap.
            if (x.froms != "") holder.bg.setOnClickListener {
                (it.context as P2P).buses(x.sc,x.froms,x.tos)
            }
        } else {
            holder.subway.visibility = View.VISIBLE; holder.bus.visibility = View.GONE
            holder.exit.text = x.exit
            holder.sc.text = x.sc
            // Area must parse as an integer or toInt throws on tap, and the view's context must be
            // a P2P.
            if (x.froms != "") holder.bg.setOnClickListener {
                (it.context as P2P).trip(x.area.toInt(),x.froms,x.tos,x.exit)
            }
        }
    }
    override fun getItemId(position: Int) = position.toLong()
    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int) = position
}
