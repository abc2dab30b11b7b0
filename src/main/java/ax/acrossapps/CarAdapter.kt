/*
 * Binds each Cars entry to an inflated carcell row: it tints the background by line code, picks
 * direction labels by device language, and shows one image per car up to twelve, marking the car
 * whose index equals car. Each shown car gets a tap toast with its chain number and its position
 * from both ends, and the unused car slots are hidden.
 */
package ax.acrossapps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.util.Locale

class CarAdapter(private val contacts: ArrayList<Cars>)
    : RecyclerView.Adapter<CarAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val view : View = LayoutInflater.from(viewGroup.context).inflate(R.layout.carcell, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contentview = contacts[position]

        // line_c and color_c are parallel: the code at index i takes the color at index i, so both
        // arrays must keep the same order and length.
        val line_c = arrayOf("AEL", "TCL", "DIL", "ERL", "ISL", "KTL", "MOL", "TKL", "SIL", "TWL", "WRL")
        val color_c = arrayOf(
            R.color.ael, R.color.tcl, R.color.dil, R.color.erl, R.color.isl, R.color.ktl, R.color.mol,
            R.color.tkl, R.color.sil, R.color.twl, R.color.wrl
        )
        // The toast reads chain[i] for every shown car, so chain needs at least total
        // comma-separated entries.
        val chain = contentview.chain.split(",")
        // An unmatched line leaves the background unchanged.
        for (i in line_c.indices) {
            if (contentview.line == line_c[i]) {
                holder.bg.setBackgroundResource(color_c[i])
            }
        }

        // A "zh" language uses the c-suffixed direction fields, and any other language uses the
        // e-suffixed ones.
        if (Locale.getDefault().language.equals("zh")) {
            holder.dir_up.text = contentview.dirac
            holder.dir_down.text = contentview.dirbc
        } else {
            holder.dir_up.text = contentview.dirae
            holder.dir_down.text = contentview.dirbe
        }
        val car_c = arrayOf(holder.car01, holder.car02, holder.car03, holder.car04, holder.car05, holder.car06, holder.car07, holder.car08, holder.car09, holder.car10, holder.car11, holder.car12)
        // total and car are parsed on every bind, so a non-numeric value throws
        // NumberFormatException, and a total above 12 runs past car_c.
        if(contentview.total.toInt() > 0) {
            for (i in 0..contentview.total.toInt()-1) {
                car_c[i].visibility = View.VISIBLE
                // car is a zero-based index into the shown cars.
                if(contentview.car.toInt() == i) {
                    Picasso.get().load(R.drawable.carnow).into(car_c[i])
                } else {
                    Picasso.get().load(R.drawable.carxis).into(car_c[i])
                }
                // With total 8, tapping i=2 shows Car 3 towards dirbe and Car 6 towards dirae; the
                // toast always uses the e-suffixed fields.
                car_c[i].setOnClickListener { view -> Toast.makeText(view.context, "Car No." + chain[i] + "\n" +
                        "towards " + contentview.dirbe + ": Car " + (i+1) + "\n" +
                        "towards " + contentview.dirae + ": Car " + (contentview.total.toInt()-i), Toast.LENGTH_SHORT).show() }
            }
        }
        // With total 8, car09 to car12 are hidden, and with total 0 all twelve are hidden.
        if(contentview.total.toInt() < 12) {
            for (i in contentview.total.toInt()..11) {
                car_c[i].visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a row view is never reused for another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)

        val dir_up: TextView = v.findViewById(R.id.dir_up)
        val dir_down: TextView = v.findViewById(R.id.dir_down)

        val car01: ImageView = v.findViewById(R.id.car01)
        val car02: ImageView = v.findViewById(R.id.car02)
        val car03: ImageView = v.findViewById(R.id.car03)
        val car04: ImageView = v.findViewById(R.id.car04)
        val car05: ImageView = v.findViewById(R.id.car05)
        val car06: ImageView = v.findViewById(R.id.car06)
        val car07: ImageView = v.findViewById(R.id.car07)
        val car08: ImageView = v.findViewById(R.id.car08)
        val car09: ImageView = v.findViewById(R.id.car09)
        val car10: ImageView = v.findViewById(R.id.car10)
        val car11: ImageView = v.findViewById(R.id.car11)
        val car12: ImageView = v.findViewById(R.id.car12)
    }
}
