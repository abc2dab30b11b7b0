/*
 * Robolectric tests that drive the app from its index screen to a station screen against a
 * programmable mock server, then check the door, exit, destination, bus, arrival and guideline
 * lists. The servers rule hands every request's text to a test-supplied answer function and
 * records each request in servers.requests, so tests can check both what is shown and what was
 * asked. openStation is the shared path: it answers the station list itself, clicks a system row,
 * long-presses the first station and returns the activity that opens. doorRowRules and
 * arrivalTimeRules skip the screens and bind StationAdapter or call BusAdapter directly.
 */
package ax.acrossapps

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ax.acrossapps.Servers.Companion.follow
import ax.acrossapps.Servers.Companion.json
import ax.acrossapps.Servers.Companion.later
import ax.acrossapps.Servers.Companion.launch
import ax.acrossapps.Servers.Companion.rows
import ax.acrossapps.Servers.Companion.until
import java.util.TimeZone
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the activities, views and resources these tests create in a local JVM.
 */
@RunWith(RobolectricTestRunner::class)
class StationssTest {
    /**
     * Each test sets servers.answer, which maps a request's text to a MockResponse, and reads
     * servers.requests afterwards to check URLs and bodies.
     */
    @get:Rule
    val servers = Servers()
    /**
     * The default zone is read when the test instance is built, before any test changes it;
     * zoneBack restores it after each test, because TimeZone's default is JVM-wide and the
     * Asia/Hong_Kong setting would otherwise carry into later tests.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun zoneBack() = TimeZone.setDefault(zone)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, which the assertions compare against.
     */
    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility

    /**
     * Builds one door record; dire is fixed, so every door row's destination reads " towards
     * Airport East".
     */
    private fun door(plat: String, lc: String, door: String, way: String, side: String, near: String, exit: String, change: String) =
        """{"plat":"$plat","dirc":"","dire":"Airport East","lc":"$lc","door":"$door","way":"$way","side":"$side","near":"$near","exit":"$exit","change":"$change","style":0}"""

    /**
     * Builds one bus record where de becomes "To <route>" and se "Stop <route>"; seq1 is fixed at
     * "4", which is why a KMB query later carries stop_seq=4.
     */
    private fun bus(route: String, mode: String, co: String = "", bound: String = "", stop1: String = "", stop2: String = "", seq2: String = "") =
        """{"exit":"A1","route":"$route","back":"E20000","color":"FFFFFF","dc":"","de":"To $route","sc":"","se":"Stop $route","bsc":"","bse":"","mode":"$mode",
            "co":"$co","bound":"$bound","stop1":"$stop1","stop2":"$stop2","seq1":"4","seq2":"$seq2","svtype":"1"}"""

    /** Index, system x, a long press on its first station, and the Stationss that opens. */
    private fun openStation(x: Int, codes: String, answer: (String) -> MockResponse): Activity {
        // Any request for jsonStation.php gets one station whose sc and se are "<codes>-c" and
        // "<codes>-e" (for LH, "LH-c" and "LH-e"); every other request goes to the test's own
        // answer.
        servers.answer = {
            if (it.contains("jsonStation.php")) json("""{"data":[{"codes":"$codes","cg":"1号线","sc":"$codes-c","se":"$codes-e","lines":"00B140","line":"1","dir":"","stop":""}]}""")
            else answer(it)
        }
        val index = launch()
        // Row x of the index picks the system; 0 is treated as Shenzhen, 1 as Guangzhou and 3 as
        // Hong Kong by the tests below.
        rows(index.findViewById(R.id.recylcerview))[x].findViewById<View>(R.id.bg).performClick()
        val d = follow(index)
        // The station list fills asynchronously, so the long-press must wait until at least one
        // row exists.
        until { rows(d.findViewById(R.id.recylcerview)).isNotEmpty() }
        rows(d.findViewById(R.id.recylcerview))[0].performLongClick()
        return follow(d)
    }

    private fun list(a: Activity, id: Int = R.id.recylcerview) = rows(a.findViewById<RecyclerView>(id))

    @Test
    fun doorListShowsPlatformDoorsSideExitsAndInterchanges() {
        // The door is plat 1, lc 1, door "32", way 1, side "1", near "A", exits "BC" and change
        // "3A".
        val s = openStation(0, "LH") {
            if (it.contains("jsonSZstop.php?station=LH")) json("""{"data":[${door("1", "1", "32", "1", "1", "A", "BC", "3A")}]}""")
            else json("""{"data":[]}""")
        }
        until { list(s).size == 1 }
        val row = list(s)[0]
        // Door "32" is split after its first character into "3-2".
        assertEquals(listOf("Line 1", " towards Airport East", "3-2"), listOf(text(row, R.id.plat), text(row, R.id.dest), text(row, R.id.doorl)))
        // Side "1" shows only the left marker: rights stays INVISIBLE and eitherside is GONE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.GONE), listOf(shown(row, R.id.lefts), shown(row, R.id.rights), shown(row, R.id.eitherside)))
        // The near exit "A" comes first, then exits B and C; the unused fourth slot stays
        // INVISIBLE.
        assertEquals(listOf("A", "B", "C"), listOf(R.id.exita, R.id.exitb, R.id.exitc).map { text(row, it) })
        assertEquals(View.INVISIBLE, shown(row, R.id.exitd))
        assertEquals("A", text(row, R.id.plat1))
        assertEquals(listOf("LH-c", "LH-e"), listOf(text(s.window.decorView, R.id.stopc), text(s.window.decorView, R.id.stope)))
    }

    @Test
    fun exitsStripShowsTheStationsExitsExceptInSystemsOneTwoAndSix() {
        val s = openStation(0, "LH") {
            if (it.contains("jsonAllExit.php?district=0&station=LH")) json("""{"data":[{"exit":"A","sc":"罗湖口岸","se":"Luohu Port"}]}""")
            else json("""{"data":[]}""")
        }
        until { list(s, R.id.lineview).size == 1 }
        assertEquals(listOf("A", "罗湖口岸"), listOf(text(list(s, R.id.lineview)[0], R.id.exit), text(list(s, R.id.lineview)[0], R.id.sc)))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.lineview).visibility)
        // System 1 with no exit data must hide the strip entirely rather than show an empty one.
        val gz = openStation(1, "TYX") { json("""{"data":[]}""") }
        assertEquals(View.GONE, gz.findViewById<View>(R.id.lineview).visibility)
        assertEquals(View.VISIBLE, gz.findViewById<View>(R.id.eitherside).visibility)
    }

    @Test
    fun hongKongOpensOnDestinationsWithBusAndSubwayButtons() {
        val s = openStation(3, "HOK") {
            when {
                // A destination row carries its line code, names and the bg and tx colours of the
                // route label.
                it.contains("jsonDestBus.php?station=HOK") -> json("""{"data":[{"dest":"TUC","destc":"東涌","deste":"Tung Chung","rt":"TCL",
                    "dc":"東涌綫","de":"Tung Chung Line","bg":"F7943E","tx":"FFFFFF"}]}""")
                it.contains("jsonStationBus.php?on=HOK") -> json("""{"data":[${bus("E11", "2")}]}""")
                it.contains("jsonHKstop.php?station=HOK") -> json("""{"data":[${door("1", "C", "45", "3", "B", "", "", "")}]}""")
                else -> json("""{"data":[]}""")
            }
        }
        until { list(s).size == 1 }
        val dest = list(s)[0]
        assertEquals(listOf("TCL", "Tung Chung", "Tung Chung Line"), listOf(R.id.route, R.id.dest, R.id.des).map { text(dest, it) })
        // The route label's background takes the bg colour, parsed with a leading "#".
        assertEquals(Color.parseColor("#F7943E"), (dest.findViewById<View>(R.id.route).background as ColorDrawable).color)
        s.findViewById<View>(R.id.bus).performClick()
        // Bus rows are recognised by their bstop view, door rows by doorl, so each wait confirms
        // that the list has actually switched layouts, not just that it has one row.
        until { list(s).size == 1 && list(s)[0].findViewById<View>(R.id.bstop) != null }
        // fromstation shows the station's se, "HOK-e" from the station answer in openStation.
        assertEquals(listOf("E11", "To E11", "HOK-e"), listOf(R.id.route, R.id.dest, R.id.fromstation).map { text(list(s)[0], it) })
        s.findViewById<View>(R.id.subway).performClick()
        until { list(s).size == 1 && list(s)[0].findViewById<View>(R.id.doorl) != null }
        // HK door "45" splits into "4-5".
        assertEquals("4-5", text(list(s)[0], R.id.doorl))
    }

    @Test
    fun aTapOnABusShowsItsNextArrivalsForEachMode() {
        // Citybus ETAs carry +0800, so with this zone they show as the same wall-clock times,
        // 11:01 to 11:03.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"))
        val s = openStation(3, "HOK") {
            when {
                // Modes 1 to 4 are, judging by the hosts answered and the taps below: KMB (bound
                // 1, stop K1); Citybus (stop2 2403, seq2 7); both companies (seq2 "777"); and a
                // POST service (bound 18, stop1 132).
                it.contains("jsonStationBus.php") -> json("""{"data":[${bus("1", "1", bound = "1", stop1 = "K1")},${bus("E11", "2", "CTB", stop2 = "2403", seq2 = "7")},
                    ${bus("104", "3", "CTB", "1", "K2", "1234", "777")},${bus("11", "4", bound = "18", stop1 = "132")}]}""")
                it.contains("etav3.kmb.hk") -> json("""{"response":[{"t":"10:0${it.last()}","ex":""},{"t":"10:1${it.last()}","ex":""},{"t":"10:2${it.last()}","ex":""}]}""")
                // Every entry has seq "7", matching the Citybus row's seq2, so all three are kept.
                it.contains("citybus-nwfb") -> json("""{"data":[${(1..3).joinToString(",") { n -> """{"seq":"7","eta":"2026-12-17T11:0$n:00+0800"}""" }}]}""")
                it.startsWith("POST rt.data.gov.hk/v1/transport/nlb/stop.php?action=estimatedArrivals") ->
                    json("""{"estimatedArrivals":[${(1..3).joinToString(",") { n -> """{"estimatedArrivalTime":"2026-12-17 12:0$n:00"}""" }}]}""")
                else -> json("""{"data":[]}""")
            }
        }
        s.findViewById<View>(R.id.bus).performClick()
        until { list(s).size == 4 }
        // The arrival times are fields of the adapter, not of a row, so the waits read them there.
        val adapter = s.findViewById<RecyclerView>(R.id.recylcerview).adapter as BusAdapter
        val times = listOf(R.id.time1, R.id.time2, R.id.time3, R.id.timea, R.id.timeb, R.id.timec)
        // A tap must show "Loading..." at once; after the adapter fields are filled and
        // later(2500) has run, it returns time1 to time3 (KMB) and timea to timec (Citybus).
        fun tap(row: Int, wait: () -> Boolean): List<String> {
            list(s)[row].performClick()
            assertEquals("Loading...", text(list(s)[row], R.id.time1))
            until(wait)
            later(2500)
            return times.map { text(list(s)[row], it) }
        }
        // lang=en ends the KMB query, so its times end in 'n'
        assertEquals(listOf("10:0n", "10:1n", "10:2n", "", "", ""), tap(0) { adapter.atime3 != "" })
        // the Citybus row shows none of the KMB row's times tapped before it
        assertEquals(listOf("", "", "", "11:01", "11:02", "11:03"), tap(1) { adapter.atimec != "" })
        // The joint row fills both sets: KMB into time1 to time3 and Citybus into timea to timec.
        assertEquals(listOf("10:0n", "10:1n", "10:2n", "11:01", "11:02", "11:03"), tap(2) { adapter.atime3 != "" && adapter.atimec != "" })
        // The joint row queried KMB with stop1 K2 and the fixed seq1 4, and Citybus with stop2
        // "1234" padded to "001234".
        assertTrue(servers.requests.any { it.contains("stop=K2&stop_seq=4&lang=en") } && servers.requests.any { it.endsWith("eta/CTB/001234/104/") })
        // The POST service fills only the first three slots, so the Citybus slots are left
        // unchecked.
        assertEquals(listOf("12:01", "12:02", "12:03"), tap(3) { adapter.atime3 == "12:03" }.take(3))
        // Bound 18 becomes routeId and stop1 132 becomes stopId in the JSON body of the last
        // request.
        assertTrue(servers.requests.last().endsWith("""{"routeId": 18,"stopId": 132,"language": "en"}"""))
    }

    @Test
    fun guideButtonOpensTheNumberedGuideline() {
        val s = openStation(0, "LH") { json("""{"data":[]}""") }
        s.findViewById<View>(R.id.guide).performClick()
        val guide = follow(s)
        // The guideline screen lists one numbered row per entry of the guideline string array.
        val lines = list(guide, R.id.rv)
        val expected = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.guideline)
        assertEquals(expected.size, lines.size)
        assertEquals(listOf("1", expected[0]), listOf(text(lines[0], R.id.num), text(lines[0], R.id.des)))
        // Numbering starts at 1, so the last row's number equals the array's size.
        assertEquals((expected.size).toString(), text(lines.last(), R.id.num))
    }

    @Test
    fun everyScreensCloseButtonEndsIt() {
        val s = openStation(0, "LH") { json("""{"data":[]}""") }
        s.findViewById<View>(R.id.guide).performClick()
        // The list is built in order: follow(s) first picks up the guide that was just opened,
        // then the station screen, then a station list opened from a fresh index.
        val screens = listOf(follow(s), s, follow(launch().also {
            rows(it.findViewById(R.id.recylcerview))[0].findViewById<View>(R.id.bg).performClick()
        }))
        for (a in screens) {
            a.findViewById<View>(R.id.closes).performClick()
            assertTrue(a.javaClass.simpleName, a.isFinishing)
        }
    }

    @Test
    fun doorRowRules() {
        // Binds the rows to a StationAdapter in a detached RecyclerView and returns the laid-out
        // row views.
        fun bind(vararg rows: Doors): List<View> {
            val list = RecyclerView(RuntimeEnvironment.getApplication())
            list.layoutManager = LinearLayoutManager(list.context)
            list.adapter = StationAdapter(arrayListOf(*rows))
            return rows(list)
        }
        // Doors takes the district first, then the same fields, in the same order, as a door
        // record.
        fun d(district: Int, door: String, side: String, near: String, exit: String, change: String, lc: String = "A", style: Int = 0) =
            Doors(district, "1", "", "", lc, door, "1", side, near, exit, change, style)
        // The rows: r0 district 1 with change "00"; r1 Shenzhen side "2"; r2 HK side "x", near A,
        // exits AB, change CZ; r3 HK side B, change CY; r4 Shenzhen style 1 with exits "12"; r5
        // Macau with exits CD.
        val r = bind(d(1, "123", "A", "", "", "00", "1"), d(0, "123", "2", "", "", "", "1"), d(3, "45", "x", "A", "AB", "CZ"),
            d(3, "45", "B", "", "", "CY"), d(0, "12", "1", "1", "12", "", "1", 1), Doors(6, "1", "", "", "T", "12", "7", "1", "", "CD", "", 0))
        // door split: district 1 shows it whole, others after two of three characters or after one
        assertEquals(listOf("123", "12-3", "4-5"), r.take(3).map { text(it, R.id.doorl) })
        // sides: "1"/"A" left, "2"/"B" right, anything else both and "either"
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.GONE), listOf(R.id.lefts, R.id.rights, R.id.eitherside).map { shown(r[0], it) })
        // Side "2" shows only the right marker.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.GONE), listOf(R.id.lefts, R.id.rights, R.id.eitherside).map { shown(r[1], it) })
        // An unknown side such as "x" shows both markers and the either-side label.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(R.id.lefts, R.id.rights, R.id.eitherside).map { shown(r[2], it) })
        // Side "B" is a right side, so the left marker is hidden.
        assertEquals(View.INVISIBLE, shown(r[3], R.id.lefts))
        // near exits first: "A" in both near and exit is the near style, "B" the plain one
        val a = r[2].findViewById<TextView>(R.id.exitc); val b = r[2].findViewById<TextView>(R.id.exitd)
        // A near exit is drawn white and a plain one black, so A, which is in both near and exit,
        // is not shown twice.
        assertEquals(listOf("A", "B", Color.WHITE, Color.BLACK), listOf(a.text.toString(), b.text.toString(), a.currentTextColor, b.currentTextColor))
        // interchange codes: 00 the APM plate alone, CZ both plates, CY the Island Line plate
        assertEquals(listOf("APM綫", View.VISIBLE, View.GONE), listOf(text(r[0], R.id.tcl), shown(r[0], R.id.tcl), shown(r[0], R.id.ael)))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(shown(r[2], R.id.tcl), shown(r[2], R.id.ael)))
        assertEquals("港島綫", text(r[3], R.id.tcl))
        // style 1 in Shenzhen: numbered exits and the extra rows
        assertEquals(listOf("1", "2", View.VISIBLE), listOf(text(r[4], R.id.exita), text(r[4], R.id.exitb), shown(r[4], R.id.rowd)))
        // Style 0 keeps the extra row hidden.
        assertEquals(View.GONE, shown(r[1], R.id.rowd))
        // Macau's exits C and D, on a row of way 7
        assertEquals(listOf("C", "D"), listOf(text(r[5], R.id.exitc), text(r[5], R.id.exitd)))
    }

    @Test
    fun arrivalTimeRules() {
        // An adapter with no rows is enough here, because the arrival methods only fill its time
        // fields.
        val bus = BusAdapter(ArrayList())
        fun ask(answer: String, code: Int = 200, call: () -> Unit) {
            // The request count taken before the call lets the wait detect the new request.
            val before = servers.requests.size
            servers.answer = { json(answer).setResponseCode(code) }
            call()
            until { servers.requests.size > before }
            // The wait ends when the request arrives, not when its answer is applied, so this
            // pause gives the adapter time before the fields are read.
            Thread.sleep(300)
        }
        // KMB: an entry that doesn't start with a digit keeps its slot; fewer than three clear the rest
        bus.atime1 = "old"; bus.atime3 = "old"
        // "Last bus" does not start with a digit, so atime1 keeps "old"; "10:02 x" yields "10:02";
        // with only two entries, atime3 is cleared.
        ask("""{"response":[{"t":"Last bus"},{"t":"10:02 x"}]}""") { bus.kmbArrivals("1", "1", "1", "S", "1") }
        assertEquals(listOf("old", "10:02", ""), listOf(bus.atime1, bus.atime2, bus.atime3))
        // Citybus: only entries of the stop's seq count, unless seq2 is "777"
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"))
        // Two entries have seq "1": one valid and one with an empty eta, which fills no slot.
        val etas = """{"data":[{"seq":"1","eta":"2026-12-17T10:01:00+0800"},{"seq":"2","eta":"2026-12-17T10:02:00+0800"},{"seq":"1","eta":""}]}"""
        ask(etas) { bus.citybusArrivals("E11", "CTB", "1", "1") }
        assertEquals(listOf("10:01", "", ""), listOf(bus.atimea, bus.atimeb, bus.atimec))
        // With seq2 "777" the seq filter is dropped, so the seq-2 time at 10:02 also counts.
        ask(etas) { bus.citybusArrivals("E11", "CTB", "1", "777") }
        assertEquals(listOf("10:01", "10:02", ""), listOf(bus.atimea, bus.atimeb, bus.atimec))
        // an answer other than 200 changes nothing, and jointArrivals then asks Citybus nothing
        ask("""{"response":[]}""", 500) { bus.jointArrivals("1", "1", "1", "S", "T", "1", "1", "CTB") }
        assertEquals(listOf("old", "10:02", "10:01"), listOf(bus.atime1, bus.atime2, bus.atimea))
        // "T" is the Citybus stop passed to jointArrivals, so any request with "/T/" would mean
        // Citybus was asked after the failed KMB answer.
        assertTrue(servers.requests.none { it.contains("/T/") })
        // an empty answer changes nothing either, and ends no thread (Servers checks)
        ask("") { bus.kmbArrivals("1", "1", "1", "S", "1") }
        ask("") { bus.citybusArrivals("E11", "CTB", "1", "1") }
        ask("") { bus.nlbArrivals("1", "1") }
        assertEquals(listOf("old", "10:02", "10:01"), listOf(bus.atime1, bus.atime2, bus.atimea))
    }

    @Test
    fun anEmptyAnswerLeavesEveryListEmpty() {
        // Every request, the station list included, gets an empty body.
        val s = openStation(3, "HOK") { json("") }
        s.findViewById<View>(R.id.bus).performClick()
        s.findViewById<View>(R.id.subway).performClick()
        // Waits until every endpoint these screens use has been asked once, so the assertions
        // cannot run before any of the loads.
        until { listOf("jsonDestBus", "jsonAllExit", "jsonStationBus", "jsonHKstop", "jsonCar").all { n -> servers.requests.any { it.contains(n) } } }
        Thread.sleep(300)
        until { true }
        // Neither the door or bus list nor the exit strip may gain a row from an empty answer.
        assertEquals(listOf(0, 0), listOf(list(s).size, list(s, R.id.lineview).size))
    }
}
