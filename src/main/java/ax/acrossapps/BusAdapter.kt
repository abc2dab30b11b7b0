/*
 * Shows a list of bus routes and, when a row is tapped, fetches live arrival times for that row.
 * onBindViewHolder fills each row from its Bus and attaches a tap handler. The tap goes to
 * runAsyncTask, which picks one of four fetch methods by the row's mode. Each fetch method
 * enqueues OkHttp requests whose callbacks write HH:mm strings into six @Volatile fields that
 * every row shares. About 2.5 s after the tap, delays() copies whatever those fields hold into a
 * new Bus for that row and asks RecyclerView to redraw it.
 */
package ax.acrossapps

import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The adapter writes new Bus objects straight into contacts at a given index, so the list the
 * caller passed in changes along with it.
 */
class BusAdapter(private val contacts: ArrayList<Bus>) : RecyclerView.Adapter<BusAdapter.ViewHolder>() {

    /**
     * Scratch slots shared by every row. A tap empties them, network callbacks write them, and
     * delays() copies them into the tapped row. atime1..3 take the times from kmbArrivals,
     * jointArrivals (first request) and nlbArrivals; atimea..c take the times from citybusArrivals
     * and jointArrivals (second request).
     */
    @Volatile var atime1 : String =""
    @Volatile var atime2 : String =""
    @Volatile var atime3 : String =""
    @Volatile var atimea : String =""
    @Volatile var atimeb : String =""
    @Volatile var atimec : String =""

    /**
     * Looks up each view once, when the holder is created, so the stationbus layout must contain
     * every id listed here.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val bg: LinearLayout = v.findViewById(R.id.bg)
        val fromstation: TextView = v.findViewById(R.id.fromstation)
        val exit: TextView = v.findViewById(R.id.exit)
        val route: TextView = v.findViewById(R.id.route)
        val dest: TextView = v.findViewById(R.id.dest)
        val stop: TextView = v.findViewById(R.id.stop)
        val time1: TextView = v.findViewById(R.id.time1)
        val time2: TextView = v.findViewById(R.id.time2)
        val time3: TextView = v.findViewById(R.id.time3)
        val timea: TextView = v.findViewById(R.id.timea)
        val timeb: TextView = v.findViewById(R.id.timeb)
        val timec: TextView = v.findViewById(R.id.timec)
        val bstop: TextView = v.findViewById(R.id.bstop)

    }

    /**
     * The second parameter is really the view type, which getItemViewType sets equal to the
     * adapter position. It is not read here; every row inflates the same layout, and attachToRoot
     * is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.stationbus, viewGroup, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Runs again after every notifyItemChanged, which is how refreshed times from delays() reach
     * the screen.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bus: Bus = contacts.get(position)

        // Rows alternate in colour: positions 0, 2, 4… get oriblue and 1, 3, 5… get white.
        if((position % 2) == 0){
            holder.bg.setBackgroundResource(R.color.oriblue)
        }
        else {
            holder.bg.setBackgroundResource(R.color.white)
        }

        // Index k of v is paired with index k of s. For example, holder.time1 (index 4) shows
        // bus.time1, and holder.timea (index 7) shows bus.timea.
        val v : Array<TextView> = arrayOf(holder.fromstation,holder.exit,holder.route,holder.dest,holder.time1,holder.time2,holder.time3,holder.timea,holder.timeb,holder.timec)
        val s : Array<String> = arrayOf(bus.from,bus.exit,bus.route,bus.dest,bus.time1,bus.time2,bus.time3,bus.timea,bus.timeb,bus.timec)
        var i=0
        // bus.back and bus.color are hex digits without a leading '#'. Color.parseColor throws
        // IllegalArgumentException if the joined string is not a colour it can read.
        holder.route.setBackgroundColor(Color.parseColor("#"+bus.back))
        holder.route.setTextColor(Color.parseColor("#"+bus.color))

        // Fills each view of v from s in step. Both arrays must stay the same length and list
        // matching fields in the same order.
        while(i++<v.size) v[i-1].setText(s[i-1])

        // A non-empty bstop means the row has separate boarding and alighting stops. Both are
        // labelled in Chinese when the device language is "zh" and in English otherwise. An empty
        // bstop hides that view and shows the stop name with no label.
        if (bus.bstop !=""){
            if(Locale.getDefault().language=="zh"){
                holder.stop.setText("上車站："+bus.stop)
                holder.bstop.setText("落車站："+bus.bstop)
                holder.bstop.setVisibility(View.VISIBLE)
            }
            else{
                holder.stop.setText("Board: "+bus.stop)
                holder.bstop.setText("Alight: "+bus.bstop)
                holder.bstop.setVisibility(View.VISIBLE)
            }
        }
        else{
            holder.bstop.setVisibility(View.GONE)
            holder.stop.setText(bus.stop)
        }

        // The listener captures the position the row had when it was bound. A tap therefore always
        // refreshes that index of contacts.
        holder.bg.setOnClickListener{
            runAsyncTask(position)
        }
    }

    /**
     * Fetches up to three arrival times for one stop with a GET request and writes them into
     * atime1..atime3. It returns as soon as the request is queued; the slots change later, on an
     * OkHttp worker thread.
     */
    fun kmbArrivals(route: String?, bound : String, svtype : String, stop : String, seq : String): Unit {

        // Only the lang parameter depends on locale: "tc" for Chinese, "en" otherwise. The route,
        // bound, service type, stop and sequence go into the query string as given.
        val url = if(Locale.getDefault().language=="zh") "http://etav3.kmb.hk/?action=geteta&route=${route}&bound=${bound}&serviceType=${svtype}&stop=${stop}&stop_seq=${seq}&lang=tc" else "http://etav3.kmb.hk/?action=geteta&route=${route}&bound=${bound}&serviceType=${svtype}&stop=${stop}&stop_seq=${seq}&lang=en"

        val request = Request.Builder()
            .url(url)
            .build()

        val client = OkHttpClient()

        // enqueue runs the callback on an OkHttp background thread, not on the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 is parsed. Any other non-2xx status is logged as a server error,
                // and any other 2xx status is logged under a separate tag. In both of those cases
                // the slots keep whatever they held.
                if (response.code() == 200) {
                    val responseData = response.body()?.string()
                    if (responseData == null) {
                        return
                    }
                    val gson = Gson()
                    // If Gson yields null, for example for an empty body, the callback returns
                    // without touching any slot.
                    val kmb: P2P.KMB = gson.fromJson<P2P.KMB>(responseData, P2P.KMB::class.java) ?: return

                    Log.e("Now","http://etav3.kmb.hk/?action=geteta&route=${route}&bound=${bound}&serviceType=${svtype}&stop=${stop}&stop_seq=${seq}&lang=tc")

                    // If the parsed object has no response list, nothing is written, and the slots
                    // stay as onPreExecute left them.
                    if (kmb.response !=null){
                    if(kmb.response!!.size>0) {
                        var i = 0
                        do {
                            // Entry i fills slot i only when its t text starts with a digit, and
                            // the slot takes t's first five characters. For example, a t starting
                            // "14:05" gives "14:05". An entry starting with a non-digit leaves its
                            // slot unchanged, and entries past index 2 are ignored.
                            if (kmb.response!![i].t.length > 0 && "0123456789".contains(kmb.response!![i].t.substring(0, 1))) {
                                when (i) {
                                    0-> atime1 = kmb.response!![i].t.substring(0, 5)
                                    1-> atime2 = kmb.response!![i].t.substring(0, 5)
                                    2-> atime3 = kmb.response!![i].t.substring(0, 5)
                                }
                            }
                        } while (++i < kmb.response!!.size)
                    }
                    // Blanks the slots that have no entry. With two entries, i starts at 2, so
                    // only atime3 is cleared; with none, all three are cleared.
                    if (kmb.response!!.size<3) {
                        var i = kmb.response!!.size
                        do {
                            when (i) {
                                0-> atime1 = ""
                                1-> atime2 = ""
                                2-> atime3 = ""
                            }
                        } while (++i < 3)
                    }
                    }
                } else if (!response.isSuccessful) {
                    Log.e("伺服器錯誤", response.code().toString() + " " + response.message())
                    response.close()
                } else {
                    Log.e("其他錯誤", response.code().toString() + " " + response.message())
                    response.close()
                }
            }
        })
    }

    /**
     * Fetches arrival times for one stop on a route and writes them into atimea..atimec. co
     * becomes a path segment, and stop gets the prefix "00". Like kmbArrivals, it returns before
     * any reply arrives.
     */
    fun citybusArrivals(route: String, co : String, stop : String,  seq2 : String): Unit {

        val url = "https://rt.data.gov.hk/v1/transport/citybus-nwfb/eta/${co}/00${stop}/${route}/"

        val request = Request.Builder()
            .url(url)
            .build()

        val client = OkHttpClient()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    val responseData = response.body()?.string()
                    if (responseData == null) {
                        return
                    }
                    val gson = Gson()
                    val nwst: P2P.NWST = gson.fromJson<P2P.NWST>(responseData, P2P.NWST::class.java) ?: return

                    // Logs every eta and handles entries in list order, so entry i can only fill
                    // slot i. Entries with an empty eta are skipped, and entries past index 2 are
                    // ignored.
                    if (nwst.data.size > 0){
                        var i = 0
                        do {
                            Log.e("2-"+route,nwst.data.get(i).eta)
                            if (nwst.data.get(i).eta.length > 0){
                            // df reads the eta with a numeric zone suffix. df2 prints only hour
                            // and minute in the device's default time zone. For example, an eta
                            // with time 14:05:30 in a zone matching the device becomes "14:05".
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
                            val df2 = SimpleDateFormat("HH:mm")
                            when (i) {
                                // An entry counts only if its seq equals seq2, or if seq2 is the
                                // string "777", which lets every entry through. If entry 0 has a
                                // different seq, atimea keeps its previous value; it does not take
                                // a later entry's time.
                                0 -> if ((nwst.data.get(i).seq == seq2 || seq2 == "777") && nwst.data.get(i).eta != ""){
                                    val dd = df.parse(nwst.data.get(i).eta)
                                    atimea = df2.format(dd)
                                }
                                1 -> if ((nwst.data.get(i).seq == seq2 || seq2 == "777") && nwst.data.get(i).eta != ""){
                                    val dd = df.parse(nwst.data.get(i).eta)
                                    atimeb = df2.format(dd)
                                }
                                2 -> if ((nwst.data.get(i).seq == seq2 || seq2 == "777") && nwst.data.get(i).eta != ""){
                                    val dd = df.parse(nwst.data.get(i).eta)
                                    atimec = df2.format(dd)
                                }
                            }
                        }
                        } while (++i < nwst.data.size)
                    }
                    // Blanks atimea..atimec past the number of entries, in the same way as the
                    // fill step in kmbArrivals.
                    if (nwst.data.size<3) {
                        var i = nwst.data.size
                        do {
                            when (i) {
                                0-> atimea = ""
                                1-> atimeb = ""
                                2-> atimec = ""
                            }
                        } while (++i < 3)
                    }
                } else if (!response.isSuccessful) {
                    Log.e("伺服器錯誤", response.code().toString() + " " + response.message())
                    response.close()
                } else {
                    Log.e("其他錯誤", response.code().toString() + " " + response.message())
                    response.close()
                }
            }
        })
    }

    /**
     * Fills both sets of slots for one row. The first request uses stop1 and seq1 and fills
     * atime1..atime3; the second uses stop2, seq2 and co and fills atimea..atimec. Both legs share
     * the same route.
     */
    fun jointArrivals(route : String?, bound1 : String, svtype : String, stop1 : String, stop2 : String, seq1 : String, seq2 : String, co : String): Unit {
        val url = if(Locale.getDefault().language=="zh") "http://etav3.kmb.hk/?action=geteta&route=${route}&bound=${bound1}&serviceType=${svtype}&stop=${stop1}&stop_seq=${seq1}&lang=tc" else "http://etav3.kmb.hk/?action=geteta&route=${route}&bound=${bound1}&serviceType=${svtype}&stop=${stop1}&stop_seq=${seq1}&lang=en"

        val request = Request.Builder()
            .url(url)
            .build()

        val client = OkHttpClient()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // Everything below, including the second request, runs only for status 200 with a
                // body that Gson parsed to a non-null object. If the first request fails in any
                // way, the second is never sent, and atimea..atimec stay empty.
                if (response.code() == 200) {
                    val responseData = response.body()?.string()
                    if (responseData == null) {
                        return
                    }
                    val gson = Gson()
                    val kmb: P2P.KMB = gson.fromJson<P2P.KMB>(responseData, P2P.KMB::class.java) ?: return
                    // This block repeats the parsing in kmbArrivals: digit-led t values fill
                    // atime1..atime3 by index, and the missing tail is blanked.
                    if (kmb.response !=null){
                        if(kmb.response!!.size>0) {
                            var i = 0
                            do {
                                if (kmb.response!![i].t.length > 0 && "0123456789".contains(kmb.response!![i].t.substring(0, 1))) {

                                    when (i) {
                                        0-> atime1 = kmb.response!![i].t.substring(0, 5)
                                        1-> atime2 = kmb.response!![i].t.substring(0, 5)
                                        2-> atime3 = kmb.response!![i].t.substring(0, 5)
                                    }
                                }
                            } while (++i < kmb.response!!.size)
                        }
                        if (kmb.response!!.size<3) {
                            var i = kmb.response!!.size
                            do {
                                when (i) {
                                    0-> atime1 = ""
                                    1-> atime2 = ""
                                    2-> atime3 = ""
                                }
                            } while (++i < 3)
                        }
                    }

                    // This request is enqueued only from inside the first callback, so the second
                    // leg always starts after the first reply has been handled. Its time counts
                    // against the same 2.5 s wait in delays().
                    val url = "https://rt.data.gov.hk/v1/transport/citybus-nwfb/eta/${co}/00${stop2}/${route}/"

                    val request2 = Request.Builder()
                        .url(url)
                        .build()

                    val client2 = OkHttpClient()

                    client2.newCall(request2).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Log.e("查詢失敗", e.toString())
                        }

                        override fun onResponse(call: Call, response: Response) {
                            if (response.code() == 200) {
                                val responseData = response.body()?.string()
                                if (responseData == null) {
                                    return
                                }
                                val gson = Gson()
                                val nwst: P2P.NWST = gson.fromJson<P2P.NWST>(responseData, P2P.NWST::class.java) ?: return

                                // Applies the same seq2 filter and index-to-slot mapping as
                                // citybusArrivals, with "777" accepting every seq.
                                if (nwst.data.size > 0) {
                                    var i = 0
                                    do {
                                        if (nwst.data.get(i).eta.length > 0) {
                                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
                                            val df2 = SimpleDateFormat("HH:mm")
                                            Log.e("3-"+route,nwst.data.get(i).eta)
                                            when (i) {
                                                0 -> if ((nwst.data.get(i).seq == seq2 || seq2 == "777") && nwst.data.get(i).eta != "") {
                                                    val dd = df.parse(nwst.data.get(i).eta)
                                                    atimea = df2.format(dd)
                                                }
                                                1 -> if ((nwst.data.get(i).seq == seq2|| seq2 == "777") && nwst.data.get(i).eta != "") {
                                                    val dd = df.parse(nwst.data.get(i).eta)
                                                    atimeb = df2.format(dd)
                                                }
                                                2 -> if ((nwst.data.get(i).seq == seq2|| seq2 == "777") && nwst.data.get(i).eta != "") {
                                                    val dd = df.parse(nwst.data.get(i).eta)
                                                    atimec = df2.format(dd)
                                                }
                                            }
                                        }
                                    } while (++i < nwst.data.size)
                                }
                                if (nwst.data.size<3) {
                                    var i = nwst.data.size
                                    do {
                                        when (i) {
                                            0-> atimea = ""
                                            1-> atimeb = ""
                                            2-> atimec = ""
                                        }
                                    } while (++i < 3)
                                }
                            } else if (!response.isSuccessful) {
                                Log.e("伺服器錯誤", response.code().toString() + " " + response.message())
                                response.close()
                            } else {
                                Log.e("其他錯誤", response.code().toString() + " " + response.message())
                                response.close()
                            }
                        }
                    })

                } else if (!response.isSuccessful) {
                    Log.e("伺服器錯誤", response.code().toString() + " " + response.message())
                    response.close()
                } else {
                    Log.e("其他錯誤", response.code().toString() + " " + response.message())
                    response.close()
                }
            }
        })
    }

    /**
     * Fetches up to three arrivals with a JSON POST and writes them into atime1..atime3, the same
     * slots kmbArrivals uses. Here bound is sent as the routeId.
     */
    fun nlbArrivals(bound : String, stop : String): Unit {
        val language = if(Locale.getDefault().language=="zh") "zh" else "en"

        // bound and stop must be decimal integers. Otherwise toInt throws NumberFormatException
        // here, before any request is made. language is sent as "zh" or "en".
        val body = RequestBody.create(MediaType.parse("application/json"), "{\"routeId\": ${bound.toInt()},\"stopId\": ${stop.toInt()},\"language\": \"${language}\"}")

        val request = Request.Builder()
            .url("https://rt.data.gov.hk/v1/transport/nlb/stop.php?action=estimatedArrivals")
            .post(body)
            .build()

        val client = OkHttpClient()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    val responseData = response.body()?.string()
                    if (responseData == null) {
                        return
                    }
                    val gson = Gson()
                    val nlb: P2P.NLB = gson.fromJson<P2P.NLB>(responseData, P2P.NLB::class.java) ?: return

                    // Unlike the other fetchers, this one does no check on the text. Each of the
                    // first three estimatedArrivalTime values is parsed as "yyyy-MM-dd HH:mm:ss"
                    // and stored as HH:mm, so a time of 09:30:00 becomes "09:30".
                    if(nlb.estimatedArrivals!!.size>0) {
                        var i = 0
                        do {
                            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            val df2 = SimpleDateFormat("HH:mm")
                            when (i) {
                                0->{val dd = df.parse(nlb.estimatedArrivals!![i].estimatedArrivalTime)
                                    atime1 = df2.format(dd)
                                }
                                1->{val dd = df.parse(nlb.estimatedArrivals!![i].estimatedArrivalTime)
                                    atime2 = df2.format(dd)
                                }
                                2->{val dd = df.parse(nlb.estimatedArrivals!![i].estimatedArrivalTime)
                                    atime3 = df2.format(dd)
                                }
                            }
                        } while (++i < nlb.estimatedArrivals!!.size)
                    }
                    // Blanks the slots past the number of arrivals, in the same way as in the
                    // other fetchers.
                    if (nlb.estimatedArrivals!!.size<3) {
                        var i = nlb.estimatedArrivals!!.size
                        do {
                            when (i) {
                                0-> atime1 = ""
                                1-> atime2 = ""
                                2-> atime3 = ""
                            }
                        } while (++i < 3)
                    }
                } else if (!response.isSuccessful) {
                    Log.e("伺服器錯誤", response.code().toString() + " " + response.message())
                    response.close()
                } else {
                    Log.e("其他錯誤", response.code().toString() + " " + response.message())
                    response.close()
                }
            }
        })
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a pooled holder for the
     * same position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The item id is the position itself, so ids change if rows are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        //Here Returning Position As a ID
        return position.toLong()
    }

    /**
     * Handler() with no Looper argument binds to the calling thread. Because onPostExecute calls
     * this on the main thread, the copy and the redraw also run there.
     */
    fun delays(position: Int){
        // After 2500 ms, the row takes whatever the six slots hold at that moment. A reply that
        // arrives later stays in the slots but is not copied, and the next tap clears it. Every
        // field except the six times is copied unchanged.
        Handler().postDelayed({
            contacts[position] = Bus(contacts.get(position).from,contacts.get(position).exit, contacts.get(position).route,contacts.get(position).back,contacts.get(position).color,contacts.get(position).dest,contacts.get(position).stop,atime1,atime2,atime3,atimea,atimeb,atimec,contacts.get(position).bstop,contacts.get(position).mode,contacts.get(position).co,contacts.get(position).bound,contacts.get(position).stop1,contacts.get(position).stop2,contacts.get(position).seq1,contacts.get(position).seq2,contacts.get(position).svtype)
            notifyItemChanged(position)
        }, 2500)

    }

    /**
     * Order per tap: onPreExecute clears the slots and shows the loading row, doInBackground
     * queues the requests, and onPostExecute schedules the copy.
     */
    private fun runAsyncTask(position: Int) {
        object : AsyncTask<Void, Void, Boolean>() {

            override fun onPreExecute() {

                super.onPreExecute()
                // Shows "Loading..." in time1 and blanks the other five times before any request
                // starts, and empties the shared slots so no other row's times are copied in. All
                // other fields are copied unchanged.
                atime1 = ""; atime2 = ""; atime3 = ""; atimea = ""; atimeb = ""; atimec = ""
                contacts[position] = Bus(contacts.get(position).from,contacts.get(position).exit, contacts.get(position).route,contacts.get(position).back,contacts.get(position).color,contacts.get(position).dest,contacts.get(position).stop,"Loading...","","","","","",contacts.get(position).bstop,contacts.get(position).mode,contacts.get(position).co,contacts.get(position).bound,contacts.get(position).stop1,contacts.get(position).stop2,contacts.get(position).seq1,contacts.get(position).seq2,contacts.get(position).svtype)
                notifyItemChanged(position)
            }

            /**
             * The *Arrivals calls only enqueue OkHttp requests and return at once. That means
             * onPostExecute runs before any reply arrives, and delays() relies on its wait
             * instead.
             */
            override fun doInBackground(vararg p0: Void?): Boolean {
                // Mode picks the source. "1" uses kmbArrivals (stop1/seq1), "2" uses citybusArrivals
                // (stop2/seq2), "3" uses jointArrivals (both), and "4" uses nlbArrivals (bound,
                // stop1). Any other mode sends no request.
                if (contacts.get(position).mode =="1"){
                    // mode, route and the other fields are read from the Bus that onPreExecute
                    // just stored; those fields were carried over unchanged.
                    kmbArrivals(contacts.get(position).route,contacts.get(position).bound,contacts.get(position).svtype,contacts.get(position).stop1,contacts.get(position).seq1)}
                else if (contacts.get(position).mode =="2"){
                    citybusArrivals(contacts.get(position).route,contacts.get(position).co,contacts.get(position).stop2,contacts.get(position).seq2)}
                else if (contacts.get(position).mode =="3"){
                    jointArrivals(contacts.get(position).route,contacts.get(position).bound,contacts.get(position).svtype,contacts.get(position).stop1,contacts.get(position).stop2,contacts.get(position).seq1,contacts.get(position).seq2,contacts.get(position).co)}
                else if (contacts.get(position).mode =="4"){
                    nlbArrivals(contacts.get(position).bound,contacts.get(position).stop1)}
                // Always returns true. onPostExecute does not read the result.
                return true
            }

            /**
             * When atime1 is still empty at this point, a second identical copy is posted. Both
             * copies fire about 2.5 s from now and read the same slots.
             */
            override fun onPostExecute(result: Boolean?) {
                delays(position)
                if(atime1=="") delays(position)
            }
        }.execute()
    }
}
