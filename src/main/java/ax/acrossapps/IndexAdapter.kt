/*
 * Binds each Indexs entry to a district cell. The label follows the device language, and the
 * district number picks the image, background color and an extra icon. Tapping the cell starts
 * Districtss with that district.
 */
package ax.acrossapps

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.util.Locale

class IndexAdapter(private val contacts: ArrayList<Indexs>) : RecyclerView.Adapter<IndexAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.districtcell, viewGroup, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = contacts.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When the default locale's language is "zh" the cell shows dc; every other language shows
        // de.
        if(Locale.getDefault().language=="zh") {
            holder.districtcode.setText(contacts[position].dc)
        }else{
            holder.districtcode.setText(contacts[position].de)
        }
        // Both arrays are indexed by the district parsed to Int, so district "3" takes the fourth
        // image and color. A non-numeric id or a value outside 0..6 throws while binding.
        val imageres = arrayOf(
            R.drawable.szr,
            R.drawable.gzr,
            R.drawable.dgr,
            R.drawable.mtr,
            R.drawable.ksr,
            R.drawable.twr,
            R.drawable.mor
        )
        val colorres = arrayOf(
            R.color.szr,
            R.color.gzr,
            R.color.dgr,
            R.color.mtr,
            R.color.ael,
            R.color.twr,
            R.color.mor

        )
        Picasso.get()
            .load(imageres[contacts[position].district.toInt()])
            .into(holder.rail)
        holder.bg.setBackgroundResource(colorres[contacts[position].district.toInt()])
        // p2p is made visible only for districts 1, 2 and 6 and is never hidden here. The
        // per-position view type keeps a holder from carrying it to another row.
        if (contacts[position].district.toInt()==1||
            contacts[position].district.toInt()==2||
            contacts[position].district.toInt()==6){
            holder.p2p.visibility = View.VISIBLE
        }
        // The listener captures position and sends the district string as extra "x" with request
        // code 10. The cast means this adapter only works when hosted by Index.
        holder.bg.setOnClickListener {
            val intent = Intent(it.context  , Districtss::class.java)
            intent.putExtra("x", contacts[position].district)
            (it.context as Index).startActivityForResult(intent, 10)
        }


    }
    /**
     * Returning the position gives every row its own view type, so a holder is only recycled for
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The item id is simply the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()

    }
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val districtcode: TextView = v.findViewById(R.id.districtcode)
        val rail: ImageView = v.findViewById(R.id.rail)
        val p2p: ImageView = v.findViewById(R.id.p2p)
    }
}
