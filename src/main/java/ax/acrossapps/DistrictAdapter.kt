/*
 * Shows a list of stations, each row with its names, coloured line badges and, on rail lines, a
 * timetable of platforms and times for two directions. A tap on the timetable starts an AsyncTask.
 * Its onPreExecute clears the shared adapter fields and puts "Loading..." in the row,
 * doInBackground calls schedule, and schedule enqueues an OkHttp request whose callback parses the
 * JSON with Gson and fills those fields. onPostExecute calls delays, which two seconds later
 * copies the fields into a new Stations at that position and rebinds it. Taps on the row body open
 * the Stationss activity, or a dialog of options, through the hosting Districtss activity.
 */
package ax.acrossapps

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The adapter replaces elements of the list it is given, so the caller holding the same ArrayList
 * sees the rebuilt Stations objects.
 */
class DistrictAdapter(private val contacts: ArrayList<Stations>) :
        RecyclerView.Adapter<DistrictAdapter.ViewHolder>() {
    /**
     * Gson target for the schedule response; only data is read, and its Result keeps one station's
     * trains.
     */
    class MTR {
        var data: Result? = null
        class Result{
            // Every "LINE-STATION" key of the schedule response is read into the same field
            @SerializedName(value = "rs", alternate = ["TKL-NOP","TKL-QUB","TKL-YAT","TKL-TIK","TKL-TKO","TKL-HAH","TKL-LHP","TKL-POA",
                "TCL-HOK","TCL-KOW","TCL-OLY","TCL-NAC","TCL-LAK","TCL-TSY","TCL-SUN","TCL-TUC","AEL-HOK","AEL-KOW","AEL-TSY","AEL-AIR","AEL-AWE",
                "WRL-HUH","WRL-ETS","WRL-AUS","WRL-NAC","WRL-MEF","WRL-TWW","WRL-KSR","WRL-YUL","WRL-LOP","WRL-TIS","WRL-SIH","WRL-TUM", "TML-WKS","TML-MOS","TML-HEO",
            "TML-TSH","TML-SHM","TML-CIO","TML-STW","TML-CKT","TML-TAW","TML-HIK","TML-DIH","TML-KAT","TML-SUW","TML-TKW","TML-HOM","TML-HUH","TML-ETS","TML-AUS",
            "TML-NAC","TML-MEF","TML-TWW","TML-KSR","TML-YUL","TML-LOP","TML-TIS","TML-SIH","TML-TUM"])
            /**
             * Stays null when the data object has none of the listed keys.
             */
            var rs: rstop? = null
            class rstop {
                /**
                 * UP fills the plat1-3 and time1-3 slots and DOWN the plata-c and timea-c slots;
                 * Ups and Downs have the same shape.
                 */
                var UP: Array<Ups>? = null
                var DOWN: Array<Downs>? = null
                /**
                 * Gson builds these through the no-argument constructor, so a field missing from
                 * the JSON keeps its empty-string default.
                 */
                class Ups {var plat: String = ""; var time: String = ""; var dest: String = ""}
                class Downs {var plat: String = ""; var time: String = ""; var dest: String = ""}
            }
        }
    }

    /**
     * One set of fetched values is shared by all rows. A tap on a row's timetable empties it, and
     * a row rebuilt in delays takes whatever the responses wrote into it since.
     */
    @Volatile var aplata: String = ""; @Volatile var aplatb: String = ""; @Volatile var aplatc: String = ""; @Volatile var aplat1 : String = ""; @Volatile var aplat2 : String = ""; @Volatile var aplat3 : String = ""
    /**
     * Times are stored as HH:mm, five characters, once schedule has cut them.
     */
    @Volatile var atime1: String = ""; @Volatile var atime2: String = ""; @Volatile var atime3: String = ""; @Volatile var atimea: String = ""; @Volatile var atimeb: String = ""; @Volatile var atimec: String = ""
    /**
     * The view type argument is ignored; every row inflates the same stationcell layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DistrictAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.stationcell, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int { return contacts.size }
    /**
     * Caches the row's views: the numbered plat and time views are the UP slots, the lettered ones
     * the DOWN slots, and toa and tob hold the two direction labels.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bg: LinearLayout = v.findViewById(R.id.bg)
        val sc: TextView = v.findViewById(R.id.sc)
        val se: TextView = v.findViewById(R.id.se)
        val lines1: TextView = v.findViewById(R.id.lines1)
        val lines2: TextView = v.findViewById(R.id.lines2)
        val lines3: TextView = v.findViewById(R.id.lines3)
        val lines4: TextView = v.findViewById(R.id.lines4)
        val railrow: TableLayout = v.findViewById(R.id.railrow)
        val rowup0: TableRow = v.findViewById(R.id.rowup0)
        val rowup1: TableRow = v.findViewById(R.id.rowup1)
        val rowdown0: TableRow = v.findViewById(R.id.rowdown0)
        val rowdown1: TableRow = v.findViewById(R.id.rowdown1)
        val plat1: TextView = v.findViewById(R.id.plat1)
        val plat2: TextView = v.findViewById(R.id.plat2)
        val plat3: TextView = v.findViewById(R.id.plat3)
        val plata: TextView = v.findViewById(R.id.plata)
        val platb: TextView = v.findViewById(R.id.platb)
        val platc: TextView = v.findViewById(R.id.platc)
        val time1: TextView = v.findViewById(R.id.time1)
        val time2: TextView = v.findViewById(R.id.time2)
        val time3: TextView = v.findViewById(R.id.time3)
        val timea: TextView = v.findViewById(R.id.timea)
        val timeb: TextView = v.findViewById(R.id.timeb)
        val timec: TextView = v.findViewById(R.id.timec)
        val toa: TextView = v.findViewById(R.id.toa)
        val tob: TextView = v.findViewById(R.id.tob)
    }
    /**
     * "UP" writes aplat1-3 and atime1-3 and "DOWN" writes aplata-c and atimea-c, for array
     * indexes 0 to 2. An entry with an empty time leaves the earlier value in place, and a dir
     * other than "UP" or "DOWN" changes nothing.
     * The callback runs on an OkHttp thread, not the main thread.
     */
    fun schedule(position: Int, line: String, station: String, dir: String){
        // line and sta are appended as query parameters without encoding, so the codes must
        // already be URL-safe.
        val request = Request.Builder().url("https://rt.data.gov.hk/v1/transport/mtr/getSchedule.php?line=" + line + "&sta=" + station).build()
        // A new OkHttpClient is built for each call to schedule.
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            // A failed request is only logged; the fields keep the values cleared in onPreExecute,
            // so the later rebuild shows empty slots.
            override fun onFailure(call: Call, e: IOException) { Log.e("查詢失敗", e.toString()) }
            override fun onResponse(call: Call, response: Response) {
                when {
                    // Only status 200 is parsed. Any non-2xx code goes to the next branch, and
                    // other 2xx codes such as 204 reach the else branch.
                    response.code() == 200 -> {
                        // string() reads and consumes the body, and a missing or empty body, or
                        // an answer with no data (an error status), ends the callback with nothing
                        // changed.
                        val body = response.body()?.string() ?: return
                        val gson = Gson()
                        val mtr = gson.fromJson(body, MTR::class.java)
                        val rs = mtr?.data ?: return
                        // Only the first three trains are kept; the time is cut to HH:mm
                        when{
                            dir == "UP" -> {
                                if (rs.rs!!.UP != null){
                                    // All indices are walked, but the when below has no else, so
                                    // entries from index 3 on are skipped.
                                    for (i in rs.rs!!.UP!!.indices){
                                        if (rs.rs!!.UP!![i].time.isNotEmpty()) {
                                            when (i) {
                                                // For a time laid out as yyyy-MM-dd HH:mm:ss, index
                                                // 10 is the space, so characters 11 to 15 give
                                                // HH:mm; a non-empty time shorter than 16 characters
                                                // throws StringIndexOutOfBoundsException on this
                                                // thread.
                                                0 -> { aplat1 = rs.rs!!.UP!![i].plat; atime1 = rs.rs!!.UP!![i].time.substring(11, 16) }
                                                1 -> { aplat2 = rs.rs!!.UP!![i].plat; atime2 = rs.rs!!.UP!![i].time.substring(11, 16) }
                                                2 -> { aplat3 = rs.rs!!.UP!![i].plat; atime3 = rs.rs!!.UP!![i].time.substring(11, 16) }
                                            }
                                        }
                                    }
                                }
                            }
                            dir == "DOWN" -> {
                                if (rs.rs!!.DOWN != null) {
                                    for (i in rs.rs!!.DOWN!!.indices){
                                        if(rs.rs!!.DOWN!![i].time.isNotEmpty()) {
                                            when (i) {
                                                // Same slot mapping as UP, into the lettered fields:
                                                // index 0 goes to aplata and atimea, 1 to the b
                                                // fields, and 2 to the c fields.
                                                0 -> { aplata = rs.rs!!.DOWN!![i].plat; atimea = rs.rs!!.DOWN!![i].time.substring(11, 16) }
                                                1 -> { aplatb = rs.rs!!.DOWN!![i].plat; atimeb = rs.rs!!.DOWN!![i].time.substring(11, 16) }
                                                2 -> { aplatc = rs.rs!!.DOWN!![i].plat; atimec = rs.rs!!.DOWN!![i].time.substring(11, 16) }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Error responses are closed here after logging, since their body is never
                    // read.
                    !response.isSuccessful -> { Log.e("伺服器錯誤", response.code().toString() + " " + response.message()); response.close() }
                    else -> { Log.e("其他錯誤", response.code().toString() + " " + response.message()); response.close() }
}}})}
    // Rebuilds the row with the fetched platforms and times after two seconds
    fun delays(position: Int) {
        // schedule only enqueues the request and returns, so this waits 2000 ms for the response. The
        // no-argument Handler posts to the calling thread's Looper, which is the main thread when
        // called from onPostExecute. A response that arrives after the 2000 ms is not shown by
        // this rebuild.
        Handler().postDelayed({
            // The new Stations keeps every descriptive field of the old one and puts the shared
            // values in the order plat1-3, time1-3, plata-c, timea-c, which is the order
            // onBindViewHolder reads them back in.
            contacts[position] = Stations(position,
                    contacts[position].district,contacts[position].codes,contacts[position].cg,contacts[position].sc,
                    contacts[position].se, contacts[position].lines, contacts[position].line, contacts[position].dir,
                    contacts[position].stop, aplat1, aplat2, aplat3, atime1, atime2, atime3, aplata, aplatb, aplatc, atimea, atimeb, atimec)
            // notifyItemChanged makes RecyclerView call onBindViewHolder again for this position,
            // which draws the new values.
            notifyItemChanged(position)}, 2000)
    }

    private fun runAsyncTask(position: Int) {
        // Local AsyncTask class, so each tap on a timetable creates and runs a fresh task for the
        // captured position.
        @SuppressLint("StaticFieldLeak")
        class MyAsyncTask : AsyncTask<Void, Void, Boolean>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // The row and the shared values are cleared, and "Loading..." goes into the
                // time2 slot until delays rebuilds it.
                aplat1 = ""; aplat2 = ""; aplat3 = ""; aplata = ""; aplatb = ""; aplatc = ""
                atime1 = ""; atime2 = ""; atime3 = ""; atimea = ""; atimeb = ""; atimec = ""
                // Fills the time2 slot with "Loading..." and leaves every other slot blank, so the
                // placeholder shows in the middle of the first direction's times until delays
                // replaces the row.
                contacts[position] = Stations(position,
                        contacts[position].district,contacts[position].codes,contacts[position].cg,contacts[position].sc,
                        contacts[position].se, contacts[position].lines, contacts[position].line, contacts[position].dir,
                        contacts[position].stop, "", "", "", "", "Loading...", "", "", "", "", "", "", "")
                notifyItemChanged(position)}
            /**
             * schedule only enqueues the request, so this returns almost at once, and the response
             * is handled later on an OkHttp thread.
             */
            override fun doInBackground(vararg params: Void): Boolean? {
                schedule(position, contacts[position].line, contacts[position].stop, contacts[position].dir)
                return true}
            /**
             * atime1 was cleared in onPreExecute, so unless an UP response with a time has already
             * come back, a second rebuild is posted, also 2000 ms out. A DOWN row never writes
             * atime1, so for it both posts always happen.
             */
            override fun onPostExecute(result: Boolean?) {
                delays(position)
                if (atime1 == "") { delays(position) }}}
        MyAsyncTask().execute()}
    /**
     * Binds one row from contacts[position]. Colours come from lines split on "|" and names from
     * cg split on ",". For example, lines "RRGGBB|RRGGBB" gives two badges, and lines3 and lines4
     * are set to GONE.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.sc.text = contacts[position].sc
        holder.se.text = contacts[position].se
        val colors = contacts[position].lines.split("|")
        val names = contacts[position].cg.split(",")
        // Each colour segment must be hex that Color.parseColor accepts once "#" is prefixed,
        // otherwise it throws IllegalArgumentException.
        holder.lines1.setBackgroundColor(Color.parseColor("#" + colors[0]))
            // Names are shown for every district except "0" and "3". When shown, cg must have at
            // least as many entries as lines has colours, or the indexing throws.
            if (contacts[position].district != "0" && contacts[position].district != "3"){ holder.lines1.text = names[0] }
        if (colors.size > 1){
            holder.lines2.setBackgroundColor(Color.parseColor("#" + colors[1]))
                if (contacts[position].district != "0" && contacts[position].district != "3"){ holder.lines2.text = names[1] }
        }else{ holder.lines2.visibility = View.GONE }
        if (colors.size > 2){
            holder.lines3.setBackgroundColor(Color.parseColor("#" + colors[2]))
                if (contacts[position].district != "0" && contacts[position].district != "3"){ holder.lines3.text = names[2] }
        }else{ holder.lines3.visibility = View.GONE }
        if (colors.size > 3){
            holder.lines4.setBackgroundColor(Color.parseColor("#" + colors[3]))
                if (contacts[position].district != "0" && contacts[position].district != "3"){ holder.lines4.text = names[3] }
        }else{ holder.lines4.visibility = View.GONE }

        // Even positions get a white background and odd ones a light blue one.
        if (position % 2 == 0) { holder.bg.setBackgroundColor(Color.parseColor("#FFFFFF"))
        } else {holder.bg.setBackgroundColor(Color.parseColor("#DDEEFF"))}
        // These four arrays line up by index: 0 to 2 are the UP views and values, 3 to 5 the DOWN
        // ones.
        val plat = arrayOf(holder.plat1, holder.plat2, holder.plat3, holder.plata, holder.platb, holder.platc)
        val platx = arrayOf(contacts[position].plat1, contacts[position].plat2, contacts[position].plat3, contacts[position].plata, contacts[position].platb, contacts[position].platc)
        val time = arrayOf(holder.time1, holder.time2, holder.time3, holder.timea, holder.timeb, holder.timec)
        val timex = arrayOf(contacts[position].time1, contacts[position].time2, contacts[position].time3, contacts[position].timea, contacts[position].timeb, contacts[position].timec)
        // Position 0 shows only the UP rows and every other position shows both directions. The
        // line branches below can then switch a terminus to DOWN only.
        if (position == 0){
            holder.rowup0.visibility = View.VISIBLE
            holder.rowup1.visibility = View.VISIBLE
            holder.rowdown0.visibility = View.GONE
            holder.rowdown1.visibility = View.GONE
        }else{
            holder.rowup0.visibility = View.VISIBLE
            holder.rowup1.visibility = View.VISIBLE
            holder.rowdown0.visibility = View.VISIBLE
            holder.rowdown1.visibility = View.VISIBLE
        }
        when{
            contacts[position].line == "TCL" -> {
                holder.railrow.visibility = View.VISIBLE
                // Any "null" substring in the stored text is removed, so a slot holding the text
                // "null" shows blank.
                for (i in plat.indices){plat[i].setBackgroundResource(R.drawable.tcl); plat[i].text = platx[i].replace("null", ""); time[i].text = timex[i].replace("null", "")}
                holder.toa.setText(R.string.tcl_up); holder.tob.setText(R.string.tcl_down)
                // At TUC only the DOWN rows stay visible, overriding the position-based choice
                // above; the other line branches do the same for their listed stations.
                if (contacts[position].codes == "TUC"){ holder.rowup0.visibility = View.GONE; holder.rowup1.visibility = View.GONE; holder.rowdown0.visibility = View.VISIBLE; holder.rowdown1.visibility = View.VISIBLE }}
            contacts[position].line == "AEL" -> {
                holder.railrow.visibility = View.VISIBLE
                for (i in plat.indices){plat[i].setBackgroundResource(R.drawable.ael); plat[i].text = platx[i].replace("null", ""); time[i].text = timex[i].replace("null", "")}
                holder.toa.setText(R.string.ael_up); holder.tob.setText(R.string.ael_down)
                if (contacts[position].codes == "AWE"){ holder.rowup0.visibility = View.GONE; holder.rowup1.visibility = View.GONE; holder.rowdown0.visibility = View.VISIBLE; holder.rowdown1.visibility = View.VISIBLE }}
            contacts[position].line == "TKL" -> {
                holder.railrow.visibility = View.VISIBLE
                for (i in plat.indices){plat[i].setBackgroundResource(R.drawable.tkl); plat[i].text = platx[i].replace("null", ""); time[i].text = timex[i].replace("null", "")}
                holder.toa.setText(R.string.tkl_up); holder.tob.setText(R.string.tkl_down)
                if (contacts[position].codes == "LHP" || contacts[position].codes == "POA"){ holder.rowup0.visibility = View.GONE; holder.rowup1.visibility = View.GONE; holder.rowdown0.visibility = View.VISIBLE; holder.rowdown1.visibility = View.VISIBLE }}
            contacts[position].line == "WRL" -> {
                holder.railrow.visibility = View.VISIBLE
                for (i in plat.indices){plat[i].setBackgroundResource(R.drawable.wrl); plat[i].text = platx[i].replace("null", ""); time[i].text = timex[i].replace("null", "")}
                holder.toa.setText(R.string.wrl_up); holder.tob.setText(R.string.wrl_down)
                if (contacts[position].codes == "TUM") { holder.rowup0.visibility = View.GONE; holder.rowup1.visibility = View.GONE; holder.rowdown0.visibility = View.VISIBLE; holder.rowdown1.visibility = View.VISIBLE }}
            contacts[position].line == "TML" -> {
                holder.railrow.visibility = View.VISIBLE
                for (i in plat.indices){plat[i].setBackgroundResource(R.drawable.tml); plat[i].text = platx[i].replace("null", ""); time[i].text = timex[i].replace("null", "")}
                holder.toa.setText(R.string.tml_up); holder.tob.setText(R.string.tml_down)
                if (contacts[position].codes == "TUM") { holder.rowup0.visibility = View.GONE; holder.rowup1.visibility = View.GONE; holder.rowdown0.visibility = View.VISIBLE; holder.rowdown1.visibility = View.VISIBLE }}
            else -> holder.railrow.visibility = View.GONE
        }
        // The listener keeps the position from bind time; a tap clears and refetches this row's
        // times.
        holder.railrow.setOnClickListener { runAsyncTask(position) }
        holder.bg.setOnClickListener {
            val c = it.context
            // Districts "1", "2", "3" and "6" open Stationss directly, and any other district
            // first shows the options dialog. The context is cast to Districtss, so the adapter
            // only works inside that activity, and results come back with request code 20.
            if (contacts[position].district == "2" || contacts[position].district == "6" || contacts[position].district == "1" || contacts[position].district == "3"){
            val bridge = Intent(c, Stationss::class.java)
            bridge.putExtra("x", contacts[position].district)
            bridge.putExtra("codes", contacts[position].codes)
            bridge.putExtra("sc", contacts[position].sc)
            bridge.putExtra("se", contacts[position].se)
            (c as Districtss).startActivityForResult(bridge,20)
            }else{
                val opt = c.resources.getStringArray(R.array.options)
                val alert = AlertDialog.Builder(c)
                alert.setTitle(contacts[position].sc + "\n" + contacts[position].se)
                // Options 0 and 1 go to setp2p with the chosen index, and any later option opens
                // Stationss the same way as the direct path.
                alert.setItems(opt){_, i ->
                    when (i){
                        0, 1 -> (c as Districtss).setp2p(i, contacts[position].sc, contacts[position].se, contacts[position].codes)
                        else ->{ val bridge = Intent(c, Stationss::class.java)
                            bridge.putExtra("x", contacts[position].district)
                            bridge.putExtra("codes", contacts[position].codes)
                            bridge.putExtra("sc", contacts[position].sc)
                            bridge.putExtra("se", contacts[position].se)
                            (c as Districtss).startActivityForResult(bridge,20)
                        }
                    }
                }
                alert.show()
            }
        }
        // A long press opens Stationss for any district. Returning true consumes the event, so the
        // click listener does not also fire.
        holder.bg.setOnLongClickListener {
            val c = it.context
            val bridge = Intent(c, Stationss::class.java)
            bridge.putExtra("x", contacts[position].district)
            bridge.putExtra("codes", contacts[position].codes)
            bridge.putExtra("sc", contacts[position].sc)
            bridge.putExtra("se", contacts[position].se)
            (c as Districtss).startActivityForResult(bridge,20)
            true
        }
    }
    /**
     * Item ids equal positions, so a moved item would not keep its id.
     */
    override fun getItemId(position: Int): Long { return position.toLong() }
    /**
     * Every position is its own view type, so RecyclerView reuses a holder only for the same
     * position. The GONE states set in onBindViewHolder therefore never carry over to another
     * station.
     */
    override fun getItemViewType(position: Int): Int { return position }
}
