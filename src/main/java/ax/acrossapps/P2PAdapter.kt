/*
 * Binds a list of Seqs records to rows of the trip layout in a RecyclerView, one row per record.
 * For each row, onBindViewHolder picks a set of parallel arrays from the record's area: codes,
 * line name strings, colours and, for some areas, drawables. It then uses the record's layer to
 * decide which parts of the row show: an option header, a walk marker, car and door info, platform
 * badges and exit info. Station and direction texts come from namec or boundc when the device
 * language is Chinese, and from namee or bounde otherwise. ViewHolder looks up every child view
 * once, when the row is inflated.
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
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * contacts is read by position and never changed here, and getItemCount follows its size.
 */
class P2PAdapter(private val contacts: ArrayList<Seqs>) :
    RecyclerView.Adapter<P2PAdapter.ViewHolder>() {
    var linepo = ""
    var linedes = arrayOf<Int>()
    /**
     * Indexed by a record's gway after toInt, so gway must be a digit string from 0 to 9; any
     * other number throws ArrayIndexOutOfBoundsException and a non-numeric string throws
     * NumberFormatException.
     */
    var moder = arrayOf(0, R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.w7, 0, R.drawable.w9);
    var model = arrayOf(0, R.drawable.l1, R.drawable.l2, R.drawable.l3, R.drawable.l4, R.drawable.l5, R.drawable.l6, R.drawable.w7, 0, R.drawable.w9);
    var liness = arrayOf<Int>()
    var lineplat = arrayOf<Int>()
    /**
     * Holds the drawables for the current bind. The when block sets it only for areas 0, 3, 4 and
     * 5, and only those areas read it, so a value left from an earlier row is never used for
     * another area.
     */
    var linecir = arrayOf<Int>()
    var alphabet = ""
    val numbers = "123456"
    var exitexp = arrayOf<String>()
    var modes = 1

    /**
     * Every row inflates R.layout.trip; the second parameter is the view type from
     * getItemViewType, which here equals the adapter position.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.trip, viewGroup, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // area is compared as a string, and a value outside "0" to "6" leaves all the local arrays
        // empty.
        val area = contacts[position].area
        // lines1, line, lines and linecir are parallel arrays: the index of a code in lines1 picks
        // the name string, colour and drawable at that same index, so an entry added to one must
        // go at the same place in the others.
        var lines1 = arrayOf<String>()
        var line = arrayOf<Int>()
        var lines = arrayOf<Int>()
        when (area) {
            "0" -> {
                lines1 = arrayOf("1", "2", "3", "4", "5", "7", "9", "A")
                lines =
                    arrayOf(R.color.sz1, R.color.sz2, R.color.sz3, R.color.sz4, R.color.sz5, R.color.sz7, R.color.sz9, R.color.sza)
                line =
                    arrayOf(R.string.line1, R.string.line2, R.string.line3, R.string.line4, R.string.line5, R.string.line7, R.string.line9, R.string.line11)
                linecir =
                    arrayOf(R.drawable.sz1, R.drawable.sz2, R.drawable.sz3, R.drawable.sz4, R.drawable.sz5, R.drawable.sz7, R.drawable.sz9, R.drawable.sza)
            }
            "1" -> {
                lines1 = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "13", "14", "21", "GF")
                lines = arrayOf<Int>(
                    R.color.gz1,
                    R.color.gz2,
                    R.color.gz3,
                    R.color.gz4,
                    R.color.gz5,
                    R.color.gz6,
                    R.color.gz7,
                    R.color.gz8,
                    R.color.gz9,
                    R.color.gzc,
                    R.color.gzd,
                    R.color.gzk,
                    R.color.gzz
                )
                line =
                    arrayOf(R.string.line1, R.string.line2, R.string.line3, R.string.line4, R.string.line5, R.string.line6, R.string.line7, R.string.line8, R.string.line9, R.string.line13, R.string.line14, R.string.line21, R.string.gzz)
            }
            "2" -> {
                lines1 = arrayOf("2")
                lines = arrayOf<Int>(
                    R.color.twl
                )
                line = arrayOf(R.string.line2)
            }
            "3" -> {
                lines1 = arrayOf("AEL", "TCL", "DIL", "ERL", "ISL", "KTL", "MOL", "TKL", "SIL", "TWL", "WRL")
                line = arrayOf(R.string.ael, R.string.tcl, R.string.dil, R.string.erl, R.string.isl, R.string.ktl, R.string.mol, R.string.tkl, R.string.sil, R.string.twl, R.string.wrl)
                lines =
                    arrayOf(R.color.ael, R.color.tcl, R.color.dil, R.color.erl, R.color.isl, R.color.ktl, R.color.mol, R.color.tkl, R.color.sil, R.color.twl, R.color.wrl)
                linecir =
                    arrayOf(R.drawable.ael, R.drawable.tcl, R.drawable.dil, R.drawable.erl, R.drawable.isl, R.drawable.ktl, R.drawable.mol, R.drawable.tkl, R.drawable.sil, R.drawable.twl, R.drawable.wrl)
            }
            "4" -> {
                lines1 = arrayOf("O", "R")
                lines = arrayOf<Int>(
                    R.color.kho,
                    R.color.khr
                )
                line = arrayOf(R.string.kho, R.string.khd)
                linecir = arrayOf(R.drawable.kho, R.drawable.khr)
            }
            "5" -> {
                lines1 = arrayOf("A", "G", "O", "R", "BL", "BR")
                line = arrayOf(R.string.twa, R.string.twg, R.string.two, R.string.twd, R.string.twu, R.string.tww)
                lines =
                    arrayOf(R.color.twa, R.color.twg, R.color.two, R.color.twd, R.color.twu, R.color.tww)
                linecir =
                    arrayOf(R.drawable.twa, R.drawable.twg, R.drawable.two, R.drawable.twd, R.drawable.twu, R.drawable.tww)
            }
            "6" -> {
                lines1 = arrayOf("T")
                line = arrayOf(R.string.mot)
                lines = arrayOf<Int>(
                    R.color.mot
                )
            }
        }
        // Even rows get the oriblue background and odd rows white; only odd rows load the white
        // door images into dl and dr through Picasso.
        if (position % 2 == 0) {
            holder.bg.setBackgroundResource(R.color.oriblue)
        } else {
            holder.bg.setBackgroundResource(R.color.white)

            Picasso.get().load(R.drawable.whiteleft).into(holder.dl)
            Picasso.get().load(R.drawable.whiteright).into(holder.dr)

        }
        // Layer "0" rows show only the layer0 header and hide everything else; bounde "2", for
        // example, gives "Option 2" or "方法 2".
        if (contacts[position].layer == "0") {
            holder.layer0.setVisibility(View.VISIBLE)
            holder.others.setVisibility(View.GONE)
            // language is "zh" for all Chinese locales, so every Chinese variant gets the
            // Chinese text.
            if (Locale.getDefault().language == "zh") {
                holder.layer0.setText("方法 " + contacts[position].bounde)
            } else {
                holder.layer0.setText("Option " + contacts[position].bounde)
            }
        } else {
            holder.layer0.setVisibility(View.GONE)
            holder.others.setVisibility(View.VISIBLE)
            // Layers 3, 4, 6 and 7 show the walk view; for other layers INVISIBLE hides it but
            // keeps its space in the layout, unlike GONE.
            if (contacts[position].layer == "3" || contacts[position].layer == "4" || contacts[position].layer == "6" || contacts[position].layer == "7") {
                holder.walk.setVisibility(View.VISIBLE)
            } else {
                holder.walk.setVisibility(View.INVISIBLE)
            }
            if (Locale.getDefault().language == "zh") {
                holder.station.setText(contacts[position].namec)
            } else {
                holder.station.setText(contacts[position].namee)
            }
            // Layers 2, 9 and 10 show door info. gcar gets a trailing dash before gdoor, so gcar
            // "3" and gdoor "2" read as "3-" and "2". A gside of "A" shows the left door image,
            // and any other value shows the right one.
            if (contacts[position].layer == "2" || contacts[position].layer == "9" || contacts[position].layer == "10") {
                holder.door.setVisibility(View.VISIBLE)
                holder.cars.setText(contacts[position].gcar + "-")
                holder.doors.setText(contacts[position].gdoor)
                Picasso.get().load(moder[contacts[position].gway.toInt()]).into(holder.ways)
                if (contacts[position].gside == "A") {
                    holder.dr.setVisibility(View.INVISIBLE)
                    holder.dl.setVisibility(View.VISIBLE)
                } else {
                    holder.dl.setVisibility(View.INVISIBLE)
                    holder.dr.setVisibility(View.VISIBLE)
                }
            } else {
                holder.door.setVisibility(View.GONE)
            }
            // Only layer 10 shows the same view.
            if (contacts[position].layer == "10") {
                holder.same.setVisibility(View.VISIBLE)
            } else {
                holder.same.setVisibility(View.GONE)
            }
            // Layers 7, 8 and 9 hide the platform badges and the platform block. Layer 9 also sets
            // the action text to alight and shows exitinfo only when exits is non-empty. Layers 7
            // and 8 leave action and exitinfo as the layout or an earlier bind left them.
            if (contacts[position].layer == "7" || contacts[position].layer == "8" || contacts[position].layer == "9") {
                holder.plata.setVisibility(View.GONE)
                holder.platb.setVisibility(View.GONE)
                holder.plat.setVisibility(View.GONE)
                if (contacts[position].layer == "9") {
                    holder.action.setText(R.string.alight)
                    if (contacts[position].exits != "") {
                        holder.exitname.setText(contacts[position].exits)
                        holder.exitinfo.setVisibility(View.VISIBLE)
                    } else {
                        holder.exitinfo.setVisibility(View.GONE)
                    }
                }
            } else {
                holder.plata.setVisibility(View.VISIBLE)
                // platb is shown only when plat2 is non-empty, but its text is set either way.
                if (contacts[position].plat2 != "") {
                    holder.platb.setVisibility(View.VISIBLE)
                } else {
                    holder.platb.setVisibility(View.GONE)
                }
                holder.plat.setVisibility(View.VISIBLE)
                holder.plata.setText(contacts[position].plat1)
                holder.platb.setText(contacts[position].plat2)
                if (Locale.getDefault().language == "zh") {
                    holder.towards.setText(contacts[position].boundc)
                } else {
                    holder.towards.setText(contacts[position].bounde)
                }
                // The record's lines code must appear in this area's lines1, since indexOf returns
                // -1 otherwise and line[n] then throws. For example, area "3" with lines "TCL"
                // gives n = 1, which selects R.string.tcl and R.drawable.tcl.
                val n = lines1.indexOf(contacts[position].lines)
                holder.lines.setText(line[n])
                // Areas with line drawables use them; the others are tinted with the line colour
                if (area == "0" || area == "3" || area == "4" || area == "5") {
                    holder.lines.setBackgroundResource(linecir[n])
                    holder.plata.setBackgroundResource(linecir[n])
                    holder.platb.setBackgroundResource(linecir[n])
                } else {
                    // lc holds a hex colour without the hash, so lc "FF8800" reaches parseColor as
                    // "#FF8800"; parseColor throws IllegalArgumentException on a string it cannot
                    // read.
                    holder.lines.setBackgroundColor(Color.parseColor("#" + contacts[position].lc));
                    holder.plata.setBackgroundColor(Color.parseColor("#" + contacts[position].lc));
                    holder.platb.setBackgroundColor(Color.parseColor("#" + contacts[position].lc));
                }
            }

        }
        holder.bg.setOnClickListener {

        }
    }

    /**
     * Returns the position as the id, so an item's id changes whenever its position in contacts
     * changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, and RecyclerView reuses holders only within a type,
     * so a holder is never shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Resolves all row views once at creation. itemView and v are the same root view, so both
     * kinds of lookup search the same hierarchy.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var station: TextView = itemView.findViewById(R.id.station)
        var cars: TextView = itemView.findViewById(R.id.car)
        var doors: TextView = itemView.findViewById(R.id.door)
        var ways: ImageView = itemView.findViewById(R.id.way)
        var lines: TextView = itemView.findViewById(R.id.line)
        var towards: TextView = itemView.findViewById(R.id.towards)
        var action: TextView = v.findViewById(R.id.action)
        var same: TextView = v.findViewById(R.id.same)
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val layer0: TextView = itemView.findViewById(R.id.layer0)
        val others: LinearLayout = v.findViewById(R.id.others)
        val walk: LinearLayout = v.findViewById(R.id.walk)
        val door: LinearLayout = v.findViewById(R.id.doorinfo)
        val plat: LinearLayout = v.findViewById(R.id.platinfo)
        val exitinfo: LinearLayout = v.findViewById(R.id.exitinfo)
        val exitname: TextView = v.findViewById(R.id.exitname)
        val plata: TextView = v.findViewById(R.id.plata)
        val platb: TextView = v.findViewById(R.id.platb)
        val dl: ImageView = v.findViewById(R.id.leftdoor)
        val dr: ImageView = v.findViewById(R.id.rightdoor)

    }

}
