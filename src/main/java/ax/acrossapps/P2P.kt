/*
 * Shows the trip between two stations of one rail system. The activity reads the station names,
 * the codes and the rail index x from its launch extras and fills the header views. It then queues
 * OkHttp requests whose callbacks add rows to the lists behind two RecyclerViews. The horizontal
 * strip holds exits from runexit. The vertical list is shared: buses installs a BusAdapter and
 * trip installs a P2PAdapter, each clearing both lists first, so the list shows the adapter of
 * whichever ran last. Callbacks run off the main thread and post every list change through
 * runOnUiThread, followed by notifyDataSetChanged.
 */
package ax.acrossapps

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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

class P2P : AppCompatActivity() {

    /**
     * Rows for P2PAdapter, filled by trip; buses clears it too, since both adapters take turns on
     * the same vertical list.
     */
    private val contacts: ArrayList<Seqs> = ArrayList()
    private lateinit var adapter: P2PAdapter
    lateinit var lineadapter: ExitsAdapter
    /**
     * Exit entries for the horizontal strip; runexit clears it, and its callback appends one entry
     * per exit, plus a leading entry when x is "3".
     */
    val linecontacts: ArrayList<Exits> = ArrayList()
    private lateinit var busadapter: BusAdapter
    /**
     * Rows for BusAdapter, filled by buses and also cleared by trip.
     */
    private val buscontacts: ArrayList<Bus> = ArrayList()
    var liness: Array<Int> = emptyArray()
    var linedes: Array<Int> = emptyArray()
    var linepo: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p2p)
        findViewById<RecyclerView>(R.id.recylcerview).apply {
            layoutManager = LinearLayoutManager(this@P2P).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        findViewById<RecyclerView>(R.id.lineview).apply {
            layoutManager = LinearLayoutManager(this@P2P).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }
        // The exit adapter is attached once and keeps the same linecontacts list, so later reloads
        // only clear and refill that list.
        lineadapter = ExitsAdapter(linecontacts)
        findViewById<RecyclerView>(R.id.lineview).adapter = lineadapter

        val extras = intent?.extras
        if (extras != null) {
            val x = extras.getString("x")
            findViewById<TextView>(R.id.fromc).text = extras.getString("fromc")
            findViewById<TextView>(R.id.frome).text = extras.getString("frome")
            findViewById<TextView>(R.id.fromcode).text = extras.getString("fromcode") // Code which From
            findViewById<TextView>(R.id.toc).text = extras.getString("toc")
            findViewById<TextView>(R.id.toe).text = extras.getString("toe")
            findViewById<TextView>(R.id.tocode).text = extras.getString("tocode") // Code which Get Off
            // The locale only picks which origin name is copied into the exit entries, fromc for
            // zh and frome otherwise; the exit request itself uses only x and the destination
            // code.
            if (Locale.getDefault().language == "zh") {
                runexit(x, extras.getString("fromc"), extras.getString("fromcode"), extras.getString("tocode")) // Its for Get Exit
            } else {
                runexit(x, extras.getString("frome"), extras.getString("fromcode"), extras.getString("tocode"))
            }

            val raildes = resources.getStringArray(R.array.raildes)
            val logos = arrayOf(R.drawable.szr, R.drawable.gzr, R.drawable.dgr, R.drawable.mtr, R.drawable.ksr, R.drawable.twr, R.drawable.mor)

            val COLOR = arrayOf(R.color.szr, R.color.gzr, R.color.dgr, R.color.mtr, R.color.ael, R.color.twr, R.color.mor)

            // x indexes COLOR, raildes and logos, so it must be a digit string from "0" to "6",
            // and the three arrays must keep the same order of rail systems. If x is missing, x!!
            // throws, and a value that is not a number makes toInt throw.
            findViewById<LinearLayout>(R.id.bg).setBackgroundResource(COLOR[x!!.toInt()])
            findViewById<RecyclerView>(R.id.lineview).setBackgroundResource(COLOR[x.toInt()])
            findViewById<TextView>(R.id.raildes).text = raildes[x.toInt()]
            findViewById<Button>(R.id.reverse).setOnClickListener {
                // The header texts are read back instead of the extras, so each tap swaps from the
                // current state; a text that is not a String makes the cast throw.
                var ac = findViewById<TextView>(R.id.fromc).text as String
                var ae = findViewById<TextView>(R.id.frome).text as String
                var ass = findViewById<TextView>(R.id.fromcode).text as String
                var bc = findViewById<TextView>(R.id.toc).text as String
                var be = findViewById<TextView>(R.id.toe).text as String
                var bss = findViewById<TextView>(R.id.tocode).text as String // Code which Get Off
                // revp2p must run first, because the runexit calls below read the swapped views
                // and so load exits for the new destination.
                revp2p(ac, ae, ass, bc, be, bss)
                if (Locale.getDefault().language == "zh") {
                    runexit(x, findViewById<TextView>(R.id.fromc).text as String, findViewById<TextView>(R.id.fromcode).text as String, findViewById<TextView>(R.id.tocode).text as String) // Its for Get Exit
                } else {
                    runexit(x, findViewById<TextView>(R.id.frome).text as String, findViewById<TextView>(R.id.fromcode).text as String, findViewById<TextView>(R.id.tocode).text as String) // Its for Get Exit
                }
                // This runs on the UI thread before any entry that the new runexit callback posts,
                // so it removes only entries already in the list.
                linecontacts.clear()
            }
            if (x == "3") { // rail system 3 also lists the buses between the stations
                if (Locale.getDefault().language == "zh") {
                    buses(extras.getString("fromc"), extras.getString("fromcode"), extras.getString("tocode"))
                } else {
                    buses(extras.getString("frome"), extras.getString("fromcode"), extras.getString("tocode"))
                }
            }
        }
        findViewById<ImageView>(R.id.closes).setOnClickListener {
            finish()
        }
    }

    /**
     * Swaps origin and destination in the header. With origin A and destination B, the views then
     * show B to A, and buses gets B's name, B's code and A's code. It reloads buses for every rail
     * system, while onCreate does so only when x is "3".
     */
    fun revp2p(ac: String, ae: String, ass: String, bc:String, be : String, bss : String) {
        findViewById<TextView>(R.id.fromc).text = bc
        findViewById<TextView>(R.id.frome).text = be
        findViewById<TextView>(R.id.fromcode).text = bss
        findViewById<TextView>(R.id.toc).text = ac
        findViewById<TextView>(R.id.toe).text = ae
        findViewById<TextView>(R.id.tocode).text = ass
        if (Locale.getDefault().language == "zh") {
            buses(bc, bss, ass)
        } else {
            buses(be, bss, ass)
        }
    }

    /**
     * Loads the exits of the station coded tos in district x into linecontacts. Only x and tos
     * reach the URL; sc and froms are copied into the entries. Each entry takes the exit and sc of
     * a result, and the result's se is not read.
     */
    fun runexit(x: String?, sc: String?, froms: String?, tos: String?) {
        // Clearing before the request leaves the list empty when the request fails or the reply is
        // not 200.
        linecontacts.clear()
        val okHttpClient = OkHttpClient() // Init okhttp instance
        val request: Request = Request.Builder().url("http://rail.example/rr3/jsonAllExit.php?district=$x&station=" + tos).build() // Request JSON from the server
        okHttpClient.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class) override fun onResponse(call: Call, responsex: Response) { // Sucess Msg
                // Only exactly 200 is parsed. Other 2xx codes reach the last branch and non-2xx
                // codes the middle one; both log the code and message and close the response.
                if (responsex.code() == 200) {
                    // A missing or empty body ends the callback with no change to the list.
                    val responseData: String = responsex.body()?.string() ?: return
                    val response = Gson().fromJson(responseData, ExitList::class.java) ?: return

                    // The leading entry has an empty exit and the origin name sc. It is posted
                    // before the exit entries, so it comes first in the strip; a null sc, froms or
                    // tos throws inside that runnable.
                    if (x == "3") { // extra entry leading to the bus list
                        runOnUiThread {
                            linecontacts.add(Exits("", sc!!, x, froms!!, tos!!))
                            lineadapter.notifyDataSetChanged()
                        } // End of runOnUiThread
                    }

                    // Each result is posted as its own runnable, in response order, so the adapter
                    // is notified once per entry.
                    for (results in response.data) {
                        runOnUiThread {
                            // x!!, froms!! and tos!! throw on the UI thread if any of them is
                            // null.
                            linecontacts.add(Exits(results.exit, results.sc, x!!, froms!!, tos!!))
                            lineadapter.notifyDataSetChanged()
                        } // End of runOnUiThread
                    }
                } else if (!responsex.isSuccessful) {
                    Log.e("伺服器錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                } else {
                    Log.e("其他錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                }
            }

            // A network failure only writes a log line, and the strip stays cleared.
            override fun onFailure(call: Call, e: IOException) { // Failed Msg
                Log.e("查詢失敗", e.toString())
            }
        })
    }

    // Add Data From API
    fun trip(area: Int, on: String?, off: String?, exits: String?) {
        adapter = P2PAdapter(contacts)
        findViewById<RecyclerView>(R.id.recylcerview).adapter = adapter
        buscontacts.clear()
        contacts.clear()
        // Chooses the script name by area: 0 gives jsonSZtrip.php, 3 gives jsonHKtrip.php, and 1,
        // 2 and 6 give jsontrip.php. An area outside 0 to 6 throws ArrayIndexOutOfBoundsException
        // before any request is made.
        val prefix = arrayOf("SZ","","","HK","KH","TW","")
        val okHttpClient = OkHttpClient() // Init okhttp instance
        // on, off and exits are concatenated as they are, so a null value becomes the text null in
        // the query.
        val request: Request = Request.Builder().url("http://rail.example/rr3/json" + prefix[area] + "trip.php?on=" + on + "&off=" + off + "&exit=" + exits).build() // Request JSON from the server
        okHttpClient.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class) override fun onResponse(call: Call, responsex: Response) { // Sucess Msg
                if (responsex.code() == 200) {
                    val responseData: String = responsex.body()?.string() ?: return
                    // A reply whose JSON parses to null ends the callback with the list left
                    // empty.
                    val response = Gson().fromJson(responseData, Tripout::class.java) ?: return
                    for (results in response.data) {
                        runOnUiThread {
                            // The first field is area as text, so each row carries its rail index;
                            // the rest are copied from the result in the order the constructor
                            // takes them.
                            val seqs = Seqs(
                                area.toString(),
                                results.layer,
                                results.namec,
                                results.namee,
                                results.plat1,
                                results.plat2,
                                results.lc,
                                results.lines,
                                results.boundc,
                                results.bounde,
                                results.gway,
                                results.gside,
                                results.gcar,
                                results.gdoor,
                                results.exit
                            )
                            contacts.add(seqs)
                            adapter.notifyDataSetChanged()
                        } // End of runOnUiThread
                    }
                } else if (!responsex.isSuccessful) {
                    Log.e("伺服器錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                } else {
                    Log.e("其他錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) { // Failed Msg
                Log.e("查詢失敗", e.toString())
            }
        })
    }

    /**
     * Loads the buses between station codes on and off into buscontacts; from is the origin name
     * stored in every row.
     */
    fun buses(from: String?, on: String?, off: String?) {
        // A new BusAdapter replaces whatever adapter the vertical list had, and contacts is
        // cleared so that no P2PAdapter rows remain behind it.
        busadapter = BusAdapter(buscontacts)
        findViewById<RecyclerView>(R.id.recylcerview).adapter = busadapter
        contacts.clear()
        buscontacts.clear()
        val okHttpClient = OkHttpClient() // Init okhttp instance
        val request: Request = Request.Builder().url("http://rail.example/rr3/jsonStationBus.php?on=" + on + "&off=" + off).build() // Request JSON from the server
        okHttpClient.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class) override fun onResponse(call: Call, responsex: Response) { // Sucess Msg
                if (responsex.code() == 200) {
                    val responseData: String = responsex.body()?.string() ?: return
                    val response = Gson().fromJson(responseData, BusETA::class.java) ?: return
                    for (results in response.data) {
                        runOnUiThread {
                            var scd: String
                            var dcd: String
                            var partsc: String
                            // The locale is checked for each result: zh takes sc, dc and bsc, and
                            // any other language takes se, de and bse.
                            if (Locale.getDefault().language == "zh") {
                                scd = results.sc
                                dcd = results.dc
                                partsc = results.bsc
                            } else {
                                scd = results.se
                                dcd = results.de
                                partsc = results.bse
                            }
                            // from!! throws on the UI thread when from is null; dcd is passed
                            // before scd, and six positions after scd are filled with empty
                            // strings.
                            buscontacts.add(Bus(from!!,
                                results.exit,
                                results.route,
                                results.back,
                                results.color,
                                dcd,
                                scd,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                partsc,
                                results.mode,
                                results.co,
                                results.bound,
                                results.stop1,
                                results.stop2,
                                results.seq1,
                                results.seq2,
                                results.svtype))
                            busadapter.notifyDataSetChanged()
                        } // End of runOnUiThread
                    }
                } else if (!responsex.isSuccessful) {
                    Log.e("伺服器錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                } else {
                    Log.e("其他錯誤", responsex.code().toString() + " " + responsex.message())
                    responsex.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) { // Failed Msg
                Log.e("查詢失敗", e.toString())
            }
        })
    }

    class Tripout {
        /**
         * Gson fills data from the JSON key of that name; if the key is missing, reading data in
         * the callback throws UninitializedPropertyAccessException. Result fields start as empty
         * strings and keep them when a key is absent.
         */
        lateinit var data: Array<Results>
        class Results {
            val layer = ""
            val namec = ""
            val namee = ""
            val plat1 = ""
            val plat2 = ""
            val lc = ""
            val lines = ""
            val boundc = ""
            val bounde = ""
            val gway = ""
            val gside = ""
            val gcar = ""
            val gdoor = ""
            val exit = ""
        }
    }

    class ExitList {
        /**
         * Reply of the exit request; runexit reads exit and sc from each entry, and the callback
         * fails in the same way as Tripout when data is missing.
         */
        lateinit var data: Array<Results>
        class Results {
            val exit = ""
            val sc = ""
            val se = ""
        }
    }

    class NWST {
        /**
         * Like the other replies, data is lateinit, so reading it without a data key in the JSON
         * throws.
         */
        lateinit var data: Array<Results>

        class Results {
            val dest_tc = ""
            val dest_en = ""
            val eta = ""
            val rmk_tc = ""
            val rmk_en = ""
            val seq = ""
        }
    }

    class KMB {
        /**
         * Nullable rather than lateinit, so a reply without the response key leaves null instead
         * of throwing on read.
         */
        var response: Array<Results>? = null

        class Results {
            val t = ""
            val ex = ""
        }
    }

    class NLB {
        /**
         * Nullable like KMB.response, so a missing estimatedArrivals key stays null.
         */
        var estimatedArrivals: Array<Results>? = null

        class Results {
            val estimatedArrivalTime = ""
            val routeVariantName = ""
        }
    }

}
