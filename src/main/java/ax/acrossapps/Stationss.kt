/*
 * Shows one station's details in two lists filled by HTTP lookups: a horizontal strip of exits,
 * and a vertical list whose content depends on which loader last set its adapter. Launch extras
 * give the district index, the station code and two names. onCreate colours the screen and starts
 * the exit lookup. For district "3" it loads destination buses and shows icons that switch the
 * main list between bus and platform data. Each loader clears its lists and enqueues an OkHttp
 * call, then Gson parses the JSON off the main thread and one UI-thread task per entry appends a
 * row and refreshes the adapter.
 */
package ax.acrossapps

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.io.IOException
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Stationss : AppCompatActivity() {
    /**
     * Rows for StationAdapter, filled by doors; buses and destbus clear it when they take over the
     * main list.
     */
    private val contacts: ArrayList<Doors> = ArrayList()
    /**
     * Rows for BusAdapter, filled by buses and cleared by doors, buses and destbus.
     */
    private val buscontacts : ArrayList<Bus> = ArrayList()
    /**
     * Exit rows for the horizontal lineview strip; only runexit writes them.
     */
    private val linecontacts : ArrayList<Exits> = ArrayList()
    /**
     * Destination rows for DestAdapter, appended by destbus.
     */
    private val destcontacts : ArrayList<Dest> = ArrayList()
    /**
     * Each loader builds its adapter before it enqueues its request, so the callbacks find the
     * field set; lineadapter is set in onCreate before runexit runs.
     */
    private lateinit var adapter: StationAdapter
    private lateinit var busadapter : BusAdapter
    private lateinit var lineadapter : ExitsAdapter
    private lateinit var destadapter : DestAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.station)

        val vertical = LinearLayoutManager(this)
        vertical.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recylcerview).layoutManager = vertical
        findViewById<RecyclerView>(R.id.recylcerview).addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
            )
        )
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.lineview).layoutManager = lm

        lineadapter = ExitsAdapter(linecontacts)
        findViewById<RecyclerView>(R.id.lineview).adapter = lineadapter

        // Without extras, only the close and guide buttons are wired and no lookup runs.
        intent?.extras?.let {
            val bg = findViewById<LinearLayout>(R.id.bg)
            // district index, also used to pick the background colour
            val e = it.getString("x")
            // Indexed by e, so e must parse to 0..6; e = "3" selects R.color.mtr for both bg and
            // the exit strip.
            val colors = intArrayOf(R.color.szr, R.color.gzr, R.color.dgr, R.color.mtr, R.color.ael, R.color.twr, R.color.mor)
            // District "3" opens on the destination-bus list and shows two icons that switch the
            // main list; every other district goes straight to platform data.
            if (it.getString("x")=="3"){
                destbus(it.getString("codes"))
                findViewById<ImageView>(R.id.bus).visibility = View.VISIBLE
                // it here is the extras Bundle from the outer let, so each tap reads the station
                // code and names again.
                findViewById<ImageView>(R.id.bus).setOnClickListener { _ ->
                    if (Locale.getDefault().language == "zh") {
                        buses(it.getString("sc"),it.getString("codes"))
                    } else {
                        buses(it.getString("se"),it.getString("codes"))
                    }
                }
                findViewById<ImageView>(R.id.subway).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.subway).setOnClickListener { _ ->
                    doors(e!!.toInt(),  it.getString("codes"))
                }

            }else {
                doors(e!!.toInt(), it.getString("codes"))
            }
            // The strip is hidden for districts 1, 2 and 6, but runexit below still fills its
            // list.
            if ((it.getString("x")=="1")||(it.getString("x")=="2")||(it.getString("x")=="6")){
                findViewById<RecyclerView>(R.id.lineview).visibility = View.GONE
            }
            // The note shows only for station TYX in district 1; every other case, a null code
            // included, hides it.
            if (it.getString("codes")=="TYX" && it.getString("x") == "1"){
                findViewById<TextView>(R.id.eitherside).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.eitherside).visibility = View.GONE
            }
            bg.setBackgroundResource(colors[e!!.toInt()])
            findViewById<RecyclerView>(R.id.lineview).setBackgroundResource(colors[e.toInt()])
            // An empty string is passed for froms, so froms!! inside runexit cannot fail. e and the
            // station code must still be non-null.
            runexit(e,"", it.getString("codes"))
            findViewById<TextView>(R.id.stopc).text = it.getString("sc")
            findViewById<TextView>(R.id.stope).text = it.getString("se")
        }
        findViewById<ImageView>(R.id.closes).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.guide).setOnClickListener {
            val intent = Intent(this,Guideline::class.java)
            // Opens the guide with request code 50.
            startActivityForResult(intent,50)
        }
    }

    fun runexit(area :String?,froms:String?,tos:String?){
        // Cleared on the calling thread before any response arrives, so the strip empties at once
        // and refills entry by entry.
        linecontacts.clear()
        // Values go into the query unencoded; area "3" and tos "TYX" give district=3&station=TYX,
        // and a null becomes the text "null".
        val url = "http://transit-data.example/rr3/jsonAllExit.php?district=$area&station=$tos"
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object :Callback{
            override fun onResponse(call: Call, response: Response) {
                // Only status 200 is parsed; string() reads the whole body and closes it, so this
                // branch needs no close().
                if (response.code()==200){
                    // A null or empty body ends the callback silently, with nothing logged.
                    val body = response.body()?.string()?:return
                    val gson = Gson()
                    val exits = gson.fromJson(body, P2P.ExitList::class.java) ?: return
                    for (data in exits.data){
                        // Rows are added on the UI thread, where the adapter reads the list; each
                        // entry posts its own task and full refresh.
                        runOnUiThread {
                            // The non-null assertions run here, so a null area or station code
                            // fails when a row is built, not when the request is sent.
                            linecontacts.add(Exits(data.exit,data.sc,area!!,froms!!,tos!!))
                            lineadapter.notifyDataSetChanged()
                        }
                    }
                }else {
                    // isSuccessful is true for 200..299, so a 204 is logged under the second tag
                    // and a 404 or 500 under the first.
                    if (!response.isSuccessful) {
                        Log.e("伺服器錯誤", "${response.code()} ${response.message()}")
                    } else {
                        Log.e("其他錯誤", "${response.code()} ${response.message()}")
                    }
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", "$e")
            }

        })
    }
    fun doors(x : Int,station:String?){
        // The new adapter replaces whatever buses or destbus attached, so from here on the main
        // list shows platform rows.
        adapter = StationAdapter(contacts)
        findViewById<RecyclerView>(R.id.recylcerview).adapter = adapter
        // Order matches the colours in onCreate: x = 3 gives "HK" and jsonHKstop.php, x = 0 gives
        // jsonSZstop.php.
        val districts = arrayOf("SZ","GZ","DG","HK","KH","TW","MO")
        // Clearing both lists keeps an earlier bus list from showing again if the user switches
        // back.
        contacts.clear()
        buscontacts.clear()
        val url = "http://transit-data.example/rr3/json${districts[x]}stop.php?station=$station"
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗", "$e")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    val body = response.body()?.string() ?: return
                    val gson = Gson()
                    val stop = gson.fromJson(body, HKstop::class.java) ?: return
                    for (data in stop.data){
                        runOnUiThread {
                            // x is copied into every row with the server's platform fields.
                            contacts.add(Doors(x,data.plat,data.dirc,data.dire,data.lc,data.door,data.way,data.side,data.near,data.exit,data.change,data.style))
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (!response.isSuccessful) {
                        Log.e("伺服器錯誤", "${response.code()} ${response.message()}")
                    } else {
                        Log.e("其他錯誤", "${response.code()} ${response.message()}")
                    }
                    response.close()
                }
            }

        })
    }

    /**
     * from is the station name stored in every Bus row. The caller passes "sc" or "se" to match the
     * locale.
     */
    fun buses(from:String?,on:String?){
        busadapter = BusAdapter(buscontacts)
        // Swapping the adapter shows the bus list at once, empty until the response arrives.
        findViewById<RecyclerView>(R.id.recylcerview).adapter = busadapter
        contacts.clear()
        buscontacts.clear()
        val url = "http://transit-data.example/rr3/jsonStationBus.php?on=$on"
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗","$e")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    val body = response.body()?.string() ?: return
                    val gson = Gson()
                    val eta = gson.fromJson(body, BusETA::class.java) ?: return
                    for (data in eta.data){
                        runOnUiThread {
                            // The locale is read again for each row: Chinese takes dc, sc and bsc,
                            // any other language de, se and bse. The six empty strings fill Bus
                            // fields this lookup does not supply.
                            if (Locale.getDefault().language == "zh") {
                                // from!! is checked on the UI thread, so a null name fails there
                                // once the first entry arrives.
                                buscontacts.add(Bus(from!!,data.exit,data.route,data.back,data.color,data.dc,data.sc,"","","","","","",data.bsc,data.mode,data.co,data.bound,data.stop1,data.stop2,data.seq1,data.seq2,data.svtype))
                            }else{
                                buscontacts.add(Bus(from!!,data.exit,data.route,data.back,data.color,data.de,data.se,"","","","","","",data.bse,data.mode,data.co,data.bound,data.stop1,data.stop2,data.seq1,data.seq2,data.svtype))
                            }
                            busadapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (!response.isSuccessful) {
                        Log.e("伺服器錯誤", "${response.code()} ${response.message()}")
                    } else {
                        Log.e("其他錯誤", "${response.code()} ${response.message()}")
                    }
                    response.close()
                }
            }

        })
    }
    /**
     * Called from onCreate only for district "3"; it fills the main list with destination rows for
     * the station.
     */
    fun destbus(station:String?){
        destadapter = DestAdapter(destcontacts)
        // This adapter stays attached until a tap on an icon calls doors or buses.
        findViewById<RecyclerView>(R.id.recylcerview).adapter = destadapter

        contacts.clear()
        buscontacts.clear()
        val url = "http://transit-data.example/rr3/jsonDestBus.php?station=$station"
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object :Callback{
            override fun onFailure(call: Call, e: IOException) {
                Log.e("查詢失敗","$e")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    val body = response.body()?.string() ?: return
                    val gson = Gson()
                    val bus = gson.fromJson(body, DestBus::class.java) ?: return
                    for (data in bus.data){
                        runOnUiThread {
                            // Each entry's fields go into the row unchanged.
                            destcontacts.add(Dest(data.dest,data.destc,data.deste,data.rt,data.dc,data.de,data.bg,data.tx))
                            destadapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (!response.isSuccessful) {
                        Log.e("伺服器錯誤", "${response.code()} ${response.message()}")
                    } else {
                        Log.e("其他錯誤", "${response.code()} ${response.message()}")
                    }
                    // Non-200 responses are closed here because their body is never read.
                    response.close()
                }
            }

        })
    }
}
