/*
 * Binds each Doors record to an inflated alightcell row in a RecyclerView, filling in a line
 * badge, door label, exit markers, side indicators and interchange badges. onBindViewHolder first
 * picks a district's lookup tables (line keys, colours, drawables, names and exit labels) and
 * stores them in adapter fields. It then reads the record's line key, door, way, side, near, exit
 * and change values against those tables. ViewHolder looks up every child view once so the bind
 * step only sets content and visibility. Because each bind overwrites the shared table fields,
 * they only hold the tables of the row bound last.
 */
package ax.acrossapps

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.util.Locale

class StationAdapter(private val contacts: ArrayList<Doors>): RecyclerView.Adapter<StationAdapter.ViewHolder>() {
    /**
     * linepo maps a line key character to an index that is used in liness, linedes and lineplat.
     * In every district branch the string and the three arrays have equal length and the same
     * order, and a new line must be added at the same position in all four.
     */
    var linepo = ""
    var linedes = arrayOf<Int>()
    var liness = arrayOf<Int>()
    var lineplat = arrayOf<Int>()
    /**
     * alphabet lists the exit key characters in slot order: character i is matched against the
     * record's near and exit strings, drives exits[i] and shows exitexp[i] as its label. It holds
     * at most 32 characters, the number of exit views.
     */
    var alphabet = ""
    val numbers = "123456"
    var exitexp = arrayOf<String>()
    /**
     * Indexed by the way value. Indexes 7 and 9 use w7 and w9. The index positions must line
     * up with the when branches on way.
     */
    var moder = arrayOf<Int>(0, R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4 , R.drawable.r5, R.drawable.r6, R.drawable.w7, 0, R.drawable.w9)
    /**
     * Left-side counterpart of moder with the same indexing by way, read when the left indicator
     * is shown.
     */
    var model = arrayOf<Int>(0, R.drawable.l1, R.drawable.l2, R.drawable.l3, R.drawable.l4 , R.drawable.l5, R.drawable.l6, R.drawable.w7, 0, R.drawable.w9)


    /**
     * Every row uses the same layout; the view type argument is ignored here even though
     * getItemViewType returns the position.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val cellForRow = LayoutInflater.from(viewGroup.context).inflate(R.layout.alightcell, viewGroup, false)
        return ViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Tables are chosen before any lookup because lineIndex and the exit loop read the fields this
     * branch sets. For districts 0 and 1, style 1 selects 32 numbered exit slots and shows the
     * extra table rows rowd and rowe, while any other style uses 16 lettered slots and hides those
     * rows.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (contacts[position].district == 0) {
            linepo = "1234579A"
            liness = arrayOf(R.color.sz1,R.color.sz2,R.color.sz3,R.color.sz4,R.color.sz5,R.color.sz7,R.color.sz9,R.color.sza)
            lineplat = arrayOf(R.drawable.sz1,R.drawable.sz2,R.drawable.sz3,R.drawable.sz4,R.drawable.sz5,R.drawable.sz7,R.drawable.sz9,R.drawable.sza)
            linedes = arrayOf(R.string.line1,R.string.line2,R.string.line3,R.string.line4,R.string.line5, R.string.line7, R.string.line9,R.string.line11)
            if (contacts[position].style == 1) {
                alphabet = "1234567890ABCDEFGHIJKLMNOPQRSTUV"
                exitexp = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32")
                holder.rowd.visibility = View.VISIBLE
                holder.rowe.visibility  = View.VISIBLE
            } else {
                alphabet = "ABCDEFGHJKLMNPRS"
                exitexp = arrayOf("A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","S")
                holder.rowd.visibility = View.GONE
                holder.rowe.visibility  = View.GONE
            }
        } else if (contacts[position].district == 1) {
            linepo = "0123456789CDKZ"
            liness = arrayOf(R.color.gzapm,R.color.gz1,R.color.gz2,R.color.gz3,R.color.gz4,R.color.gz5,R.color.gz6,R.color.gz7,R.color.gz8,R.color.gz9,R.color.gzc,R.color.gzd,R.color.gzk,R.color.gzz)
            lineplat = arrayOf(R.drawable.gzapm,R.drawable.gz1,R.drawable.gz2,R.drawable.gz3,R.drawable.gz4,R.drawable.gz5,R.drawable.gz6,R.drawable.gz7,R.drawable.gz8,R.drawable.gz9,R.drawable.gzc,R.drawable.gzd,R.drawable.gzk,R.drawable.gzz)
            linedes = arrayOf(R.string.lineapm,R.string.line1,R.string.line2,R.string.line3,R.string.line4,R.string.line5,R.string.line6,R.string.line7,R.string.line8, R.string.line9,R.string.line13,R.string.line14,R.string.line21,R.string.gzz)
            if (contacts[position].style == 1) {
                alphabet = "1234567890ABCDEFGHIJKLMNOPQRSTUV"
                exitexp = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32")
                holder.rowd.visibility = View.VISIBLE
                holder.rowe.visibility  = View.VISIBLE
            } else {
                alphabet = "ABCDEFGHJKLMNPRS"
                exitexp = arrayOf("A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","S")
                holder.rowd.visibility = View.GONE
                holder.rowe.visibility  = View.GONE
            }
            // Only in district 1 do plat values "1", "7" and "Z" switch the badge and destination
            // text to black. No branch sets the colour back, so it stays black on a reused holder.
            if (contacts[position].plat == "1" || contacts[position].plat == "7" || contacts[position].plat == "Z") {
                holder.plat.setTextColor(Color.BLACK)
                holder.dest.setTextColor(Color.BLACK)
            }
        } else if (contacts[position].district == 2 || contacts[position].district ==3) {
            alphabet = "12ABCDEFGHJKLMNPRS"
            linepo = "2ACDEIKMOSTW"
            linedes = arrayOf(R.string.twl,R.string.ael,R.string.tcl,R.string.dil,R.string.erl,R.string.isl,R.string.ktl,R.string.tml,R.string.tkl,R.string.sil,R.string.twl,R.string.wrl)
            liness = arrayOf(R.color.twl,R.color.ael,R.color.tcl,R.color.dil,R.color.erl,R.color.isl,R.color.ktl,R.color.tml,R.color.tkl,R.color.sil,R.color.twl,R.color.wrl)
            lineplat = arrayOf(R.drawable.twl,R.drawable.ael,R.drawable.tcl,R.drawable.dil,R.drawable.erl,R.drawable.isl,R.drawable.ktl,R.drawable.tml,R.drawable.tkl,R.drawable.sil,R.drawable.twl,R.drawable.wrl)
            exitexp = arrayOf("1","2","A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","S")
        } else if (contacts[position].district == 4) {
            alphabet = "ABCDEFGHIJKLMNOP"
            linepo = "OR"
            liness = arrayOf(R.color.kho,R.color.khr)
            linedes = arrayOf(R.string.kho,R.string.khd)
            lineplat = arrayOf(R.drawable.kho,R.drawable.khr)
            exitexp = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16")
        } else if (contacts[position].district == 5) {
            alphabet = "ABCDEFGHIJKLMNOP"
            linepo = "AGORUWY"
            linedes = arrayOf(R.string.twa,R.string.twg,R.string.two,R.string.twd,R.string.twu,R.string.tww,R.string.twy)
            liness = arrayOf(R.color.twa,R.color.twg,R.color.two,R.color.twd,R.color.twu,R.color.tww,R.color.twy)
            lineplat = arrayOf(R.drawable.twa,R.drawable.twg,R.drawable.two,R.drawable.twd,R.drawable.twu,R.drawable.tww,R.drawable.twy)
            exitexp = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16")
        } else if (contacts[position].district == 6) {
            alphabet = "ABCD"
            linepo = "T"
            linedes = arrayOf(R.string.mot)
            liness = arrayOf(R.color.mot)
            lineplat = arrayOf(R.drawable.mot)
            exitexp = arrayOf("A","B","C","D")
        } else {
            alphabet = "ABCDEFGHJKLMNPRS"
            linepo = "ACDEIKMOSTW"
            linedes = arrayOf(R.string.ael,R.string.tcl,R.string.dil,R.string.erl,R.string.isl,R.string.ktl,R.string.tml,R.string.tkl,R.string.sil,R.string.twl,R.string.wrl)
            liness = arrayOf(R.color.ael,R.color.tcl,R.color.dil,R.color.erl,R.color.isl,R.color.ktl,R.color.tml,R.color.tkl,R.color.sil,R.color.twl,R.color.wrl)
            lineplat = arrayOf(R.drawable.ael,R.drawable.tcl,R.drawable.dil,R.drawable.erl,R.drawable.isl,R.drawable.ktl,R.drawable.tml, R.drawable.tkl,R.drawable.sil,R.drawable.twl,R.drawable.wrl)
            exitexp = arrayOf("A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","S","T")
        }
        // Worked example: district 1 with lc "C" gives index 10 in "0123456789CDKZ", so the arrows
        // get R.color.gzc and the badge gets R.string.line13 and R.drawable.gzc. The lookup is
        // case-sensitive, so the key must match the letters in linepo exactly.
        val lineIndex = linepo.indexOf(contacts[position].lc)
        // The line colour is set as the arrow background, and the Picasso images loaded below are
        // drawn on top of it.
        holder.arrowl.setBackgroundResource(liness[lineIndex])
        holder.arrowr.setBackgroundResource(liness[lineIndex])
        // An empty plat hides the whole badge row, and plat and dest keep whatever the holder
        // showed before.
        if (contacts[position].plat != "") {
            holder.plat.setText(linedes[lineIndex])
            holder.plat.setBackgroundResource(lineplat[lineIndex])
            // A device language of "zh" shows the dirc direction text with a Chinese prefix. Every
            // other language shows dire after "towards".
            if (Locale.getDefault().language == "zh") {holder.dest.text = " 往 ${contacts[position].dirc}"} else {holder.dest.text = " towards ${contacts[position].dire}"}
            holder.dest.setBackgroundResource(liness[lineIndex])
        } else {
            holder.platrow.visibility = View.GONE
        }
        // way is both the when key for the colour scheme and the index into model and moder, so it
        // must fall in 0..9. Values 1–2 get the pale scheme, 3–4 the blue one, and everything else
        // white.
        val way = contacts[position].way.toInt()
        when(way) {
            1,2 -> {
                holder.bg.setBackgroundColor(Color.parseColor("#FACD89"))
                Picasso.get().load(R.drawable.paleleft).into(holder.arrowl)
                Picasso.get().load(R.drawable.paleright).into(holder.arrowr)
            }
            3,4 -> {
                holder.bg.setBackgroundResource(R.color.oriblue)
                Picasso.get().load(R.drawable.blueleft).into(holder.arrowl)
                Picasso.get().load(R.drawable.blueright).into(holder.arrowr)
            }
            else -> {
                holder.bg.setBackgroundColor(Color.WHITE)
                Picasso.get().load(R.drawable.whiteleft).into(holder.arrowl)
                Picasso.get().load(R.drawable.whiteright).into(holder.arrowr)

            }
        }
        // District 1 shows the door string unchanged. Elsewhere a dash is inserted after two
        // characters when the string has three, and after one character otherwise. For example
        // "123" becomes "12-3" and "45" becomes "4-5". A door shorter than one character would
        // make substring(1) fail.
        if (contacts[position].door.length == 3) {
            if (contacts[position].district == 1) {
                holder.doorr.text = contacts[position].door
                holder.doorl.text = contacts[position].door
            } else {
                holder.doorr.text = "${contacts[position].door.substring(0,2)}-${contacts[position].door.substring(2)}"
                holder.doorl.text = "${contacts[position].door.substring(0,2)}-${contacts[position].door.substring(2)}"
            }
        } else {
            if (contacts[position].district == 1) {
                holder.doorr.text = contacts[position].door
                holder.doorl.text = contacts[position].door
            } else {
                holder.doorr.text = "${contacts[position].door.substring(0,1)}-${contacts[position].door.substring(1)}"
                holder.doorl.text = "${contacts[position].door.substring(0,1)}-${contacts[position].door.substring(1)}"
            }
        }
        // The exits array order has to match alphabet, so that slot i of alphabet addresses
        // exits[i]. The others array holds the six interchange badge views in display order.
        val others = arrayOf(holder.plat1,holder.plat2,holder.plat3,holder.plat4,holder.plat5,holder.plat6)
        val exits= arrayOf(holder.exita,holder.exitb,holder.exitc,holder.exitd,holder.exite,holder.exitf ,holder.exitg,holder.exith,holder.exitj,holder.exitk,holder.exitl,holder.exitm,holder.exitn ,holder.exitp,holder.exitr,holder.exits,holder.exits1,holder.exits2,holder.exits3,holder.exits4 ,holder.exits5,holder.exits6,holder.exits7,holder.exits8,holder.exits9,holder.exits10,holder.exits11,holder.exits12 ,holder.exits13,holder.exits14,holder.exits15,holder.exits16)
        // near wins over exit: a key present in both gets the black filled style. Keys found in
        // neither leave the view INVISIBLE, so it keeps its grid space. For example, with style 1
        // the key "0" sits at index 9 and displays as "10", and "A" at index 10 displays as "11".
        // xit becomes visible as soon as any slot is shown, and nothing here hides it again.
        for (i in alphabet.indices) {
            // The false argument makes the match case-sensitive.
            if (contacts[position].near.contains(alphabet.substring(i, i + 1), false)) {
                exits[i].setBackgroundColor(Color.BLACK)
                exits[i].text = exitexp[i]
                exits[i].setTextColor(Color.WHITE)
                exits[i].visibility = View.VISIBLE
                holder.xit.visibility = View.VISIBLE
            } else if (contacts[position].exit.contains(alphabet.substring(i, i + 1), false)) {
                exits[i].setTextColor(Color.BLACK)
                exits[i].text = exitexp[i]
                exits[i].visibility = View.VISIBLE
                holder.xit.visibility = View.VISIBLE
            } else {
                exits[i].visibility = View.INVISIBLE
            }
        }
        // Sides "1"/"A" show only the left indicator with model[way], and "2"/"B" show only the
        // right one with moder[way]. Any other value, including empty, shows both images and the
        // either label.
        if (contacts[position].side == "1" || contacts[position].side == "A") {
            holder.lefts.visibility = View.VISIBLE
            holder.rights.visibility = View.INVISIBLE
            holder.either.visibility = View.GONE
            Picasso.get().load(model[way]).into(holder.wayl)
        } else if (contacts[position].side == "2" || contacts[position].side == "B") {
            holder.lefts.visibility = View.INVISIBLE
            holder.rights.visibility = View.VISIBLE
            Picasso.get().load(moder[way]).into(holder.wayr)
            holder.either.visibility = View.GONE
        } else {
            holder.lefts.visibility = View.VISIBLE
            holder.rights.visibility = View.VISIBLE
            Picasso.get().load(model[way]).into(holder.wayl)
            Picasso.get().load(moder[way]).into(holder.wayr)
            holder.either.visibility = View.VISIBLE
        }
        // change is a comma-separated list of entries. The codes "00", "CZ" and "CY" drive the tcl
        // and ael labels. Any other entry is a line key character followed by badge text, placed
        // in others[i2]. For example, in district 1 the entry "K21" gives the text "21" on
        // R.drawable.gzk. The slot index is the entry's position in the list, so a special code
        // still takes up an others slot and leaves it unchanged.
        if (contacts[position].change != "") {
            val split = contacts[position].change.split(",").toTypedArray()
            for (i2 in split.indices) {
                // "00" shows tcl as the APM badge in gzapm colour and hides ael. "CZ" only makes
                // both labels visible with their current content. "CY" recolours tcl with the isl
                // colour and leaves ael as it was.
                if (split[i2] == "00") {
                    holder.tcl.visibility = View.VISIBLE
                    holder.ael.visibility = View.GONE
                    holder.tcl.text = "APM綫"
                    holder.tcl.setBackgroundResource(R.color.gzapm)
                } else if (split[i2] == "CZ") {
                    holder.tcl.visibility = View.VISIBLE
                    holder.ael.visibility = View.VISIBLE
                } else if (split[i2] == "CY") {
                    holder.tcl.visibility = View.VISIBLE
                    holder.tcl.setBackgroundResource(R.color.isl)
                    holder.tcl.text = "港島綫"
                } else {
                    // Each plain entry needs at least one character after its key, or the badge
                    // text is empty. There can be at most six such entries, the size of others.
                    others[i2].text = split[i2].substring(1)
                    others[i2].visibility = View.VISIBLE
                    val changeIndex = linepo.indexOf(split[i2].substring(0, 1))
                    // changeIndex comes from the first character only. It must be a key in this
                    // district's linepo, or the lookup gives -1.
                    others[i2].setBackgroundResource(lineplat[changeIndex])
                    others[i2].setTextColor(Color.WHITE)
                }
            }
            // Hide the unused interchange slots up to the fourth one
            for (i3 in split.size until 4) {
                others[i3].visibility = View.INVISIBLE
            }
        }
        holder.bg.setOnClickListener(View.OnClickListener {
        })
    }


    /**
     * The id is simply the adapter position, so it identifies a row only while the list order
     * stays unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position as the view type gives every row its own type. RecyclerView therefore
     * reuses a holder only for the same position, so visibility and colour changes that bind does
     * not reset do not spread to other rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Holds the cell's child views, each found once by id when the holder is created. The exit
     * fields run from exita through exits16, 32 views in total, and are read in that order by the
     * exits array in onBindViewHolder.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val platrow: LinearLayout = v.findViewById(R.id.platrow)
        val lefts: LinearLayout = v.findViewById(R.id.lefts)
        val rights: LinearLayout = v.findViewById(R.id.rights)
        val rowd: TableRow = v.findViewById(R.id.rowd)
        val rowe: TableRow = v.findViewById(R.id.rowe)
        val xit: ImageView = v.findViewById(R.id.xit)
        val arrowl: ImageView = v.findViewById(R.id.arrowl)
        val arrowr: ImageView = v.findViewById(R.id.arrowr)
        val wayl: ImageView = v.findViewById(R.id.wayl)
        val wayr: ImageView = v.findViewById(R.id.wayr)
        val plat: TextView = v.findViewById(R.id.plat)
        val dest: TextView = v.findViewById(R.id.dest)
        val doorl: TextView = v.findViewById(R.id.doorl)
        val doorr: TextView = v.findViewById(R.id.doorr)
        val tcl: TextView = v.findViewById(R.id.tcl)
        val ael: TextView = v.findViewById(R.id.ael)
        val exita: TextView = v.findViewById(R.id.exita)
        val exitb: TextView = v.findViewById(R.id.exitb)
        val exitc: TextView = v.findViewById(R.id.exitc)
        val exitd: TextView = v.findViewById(R.id.exitd)
        val exite: TextView = v.findViewById(R.id.exite)
        val exitf: TextView = v.findViewById(R.id.exitf)
        val exitg: TextView = v.findViewById(R.id.exitg)
        val exith: TextView = v.findViewById(R.id.exith)
        val exitj: TextView = v.findViewById(R.id.exitj)
        val exitk: TextView = v.findViewById(R.id.exitk)
        val exitl: TextView = v.findViewById(R.id.exitl)
        val exitm: TextView = v.findViewById(R.id.exitm)
        val exitn: TextView = v.findViewById(R.id.exitn)
        val exitp: TextView = v.findViewById(R.id.exitp)
        val exitr: TextView = v.findViewById(R.id.exitr)
        val exits: TextView = v.findViewById(R.id.exits)
        val exits1: TextView = v.findViewById(R.id.exits1)
        val exits2: TextView = v.findViewById(R.id.exits2)
        val exits3: TextView = v.findViewById(R.id.exits3)
        val exits4: TextView = v.findViewById(R.id.exits4)
        val exits5: TextView = v.findViewById(R.id.exits5)
        val exits6: TextView = v.findViewById(R.id.exits6)
        val exits7: TextView = v.findViewById(R.id.exits7)
        val exits8: TextView = v.findViewById(R.id.exits8)
        val exits9: TextView = v.findViewById(R.id.exits9)
        val exits10: TextView = v.findViewById(R.id.exits10)
        val exits11: TextView = v.findViewById(R.id.exits11)
        val exits12: TextView = v.findViewById(R.id.exits12)
        val exits13: TextView = v.findViewById(R.id.exits13)
        val exits14: TextView = v.findViewById(R.id.exits14)
        val exits15: TextView = v.findViewById(R.id.exits15)
        val exits16: TextView = v.findViewById(R.id.exits16)
        val plat1: TextView = v.findViewById(R.id.plat1)
        val plat2: TextView = v.findViewById(R.id.plat2)
        val plat3: TextView = v.findViewById(R.id.plat3)
        val plat4: TextView = v.findViewById(R.id.plat4)
        val plat5: TextView = v.findViewById(R.id.plat5)
        val plat6: TextView = v.findViewById(R.id.plat6)
        /**
         * The eitherside view is shown only when the side value matches neither the left nor the
         * right codes.
         */
        val either: TextView = v.findViewById(R.id.eitherside)
    }
}
