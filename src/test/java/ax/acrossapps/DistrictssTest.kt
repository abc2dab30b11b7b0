package ax.acrossapps

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ax.acrossapps.Servers.Companion.follow
import ax.acrossapps.Servers.Companion.json
import ax.acrossapps.Servers.Companion.later
import ax.acrossapps.Servers.Companion.launch
import ax.acrossapps.Servers.Companion.rows
import ax.acrossapps.Servers.Companion.until
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DistrictssTest {
    @get:Rule
    val servers = Servers()

    private fun station(codes: String, se: String, line: String, lines: String = "00B140", cg: String = "1号线", dir: String = "UP") =
        """{"codes":"$codes","cg":"$cg","sc":"$codes-c","se":"$se","lines":"$lines","line":"$line","dir":"$dir","stop":"$codes"}"""

    /** Index, a tap on system x, and the Districtss it opens. */
    private fun open(x: Int): Activity {
        val index = launch()
        rows(index.findViewById(R.id.recylcerview))[x].findViewById<View>(R.id.bg).performClick()
        return follow(index)
    }

    private fun stations(d: Activity) = rows(d.findViewById(R.id.recylcerview))
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listsStationsAndReloadsThoseOfALine() {
        servers.answer = {
            when {
                it.endsWith("jsonStation.php?district=0&line=") -> json("""{"data":[${station("LH", "Luohu", "1")},${station("FT", "Futian", "3")}]}""")
                it.endsWith("jsonStation.php?district=0&line=3") -> json("""{"data":[${station("FT", "Futian", "3")}]}""")
                it.endsWith("jsonStation.php?district=0&line=1") -> json("")
                else -> MockResponse().setResponseCode(500)
            }
        }
        val d = open(0)
        until { stations(d).size == 2 }
        assertEquals(listOf("Luohu", "Futian"), stations(d).map { text(it, R.id.se) })
        val strip = rows(d.findViewById(R.id.lineview))
        assertEquals(listOf("All", "Line 1", "Line 2", "Line 3"), strip.take(4).map { text(it, R.id.des) })
        strip[3].performClick()
        until { servers.requests.last().endsWith("line=3") && stations(d).size == 1 }
        assertEquals("Futian", text(stations(d)[0], R.id.se))
        // a line the server fails on leaves the list empty
        strip[2].performClick()
        until { servers.requests.last().endsWith("line=2") }
        Thread.sleep(200)
        until { true }
        assertEquals(0, stations(d).size)
        // so does one that answers an empty body
        strip[1].performClick()
        until { servers.requests.last().endsWith("line=1") }
        Thread.sleep(200)
        until { true }
        assertEquals(0, stations(d).size)
    }

    @Test
    fun lineNamesShowOutsideShenzhenAndHongKong() {
        servers.answer = { json("""{"data":[${station("TYX", "Tiyu Xilu", "1", "D4A017|ECA154", "1号线,3号线")}]}""") }
        val gz = open(1)
        until { stations(gz).size == 1 }
        assertEquals(listOf("1号线", "3号线"), listOf(text(stations(gz)[0], R.id.lines1), text(stations(gz)[0], R.id.lines2)))
        assertEquals(View.GONE, stations(gz)[0].findViewById<View>(R.id.lines3).visibility)
        val sz = open(0)
        until { stations(sz).size == 1 }
        assertEquals("", text(stations(sz)[0], R.id.lines1))
    }

    @Test
    fun tapOnTimetableShowsNextThreeTrainsOfTheRowsDirection() {
        fun trains(n: Int) = (1..n).joinToString(",") { """{"plat":"$it","time":"2026-12-17 10:0$it:00","dest":"X"}""" }
        var hok = """{"data":{"TCL-HOK":{"UP":[${trains(4)}],"DOWN":[]}}}"""
        servers.answer = {
            when {
                it.contains("jsonStation.php") -> json("""{"data":[${station("HOK", "Hong Kong", "TCL", "F7943E", "")},${station("TUC", "Tung Chung", "TCL", "F7943E", "", "DOWN")}]}""")
                it.contains("getSchedule.php?line=TCL&sta=HOK") -> json(hok)
                it.contains("getSchedule.php?line=TCL&sta=TUC") -> json("""{"data":{"TCL-TUC":{"UP":[],"DOWN":[${trains(3)}]}}}""")
                else -> json("""{"data":[]}""")
            }
        }
        val d = open(3)
        until { stations(d).size == 2 }
        val adapter = d.findViewById<RecyclerView>(R.id.recylcerview).adapter as DistrictAdapter
        fun tap(row: Int, done: () -> Boolean): View {
            assertEquals(View.VISIBLE, stations(d)[row].findViewById<View>(R.id.railrow).visibility)
            stations(d)[row].findViewById<View>(R.id.railrow).performClick()
            assertEquals("Loading...", text(stations(d)[row], R.id.time2))
            until(done)
            later(2000)
            return stations(d)[row]
        }
        val expected = listOf("1", "10:01", "2", "10:02", "3", "10:03")
        val up = tap(0) { adapter.atime3 != "" }
        assertEquals(expected, listOf(R.id.plat1, R.id.time1, R.id.plat2, R.id.time2, R.id.plat3, R.id.time3).map { text(up, it) })
        // Tung Chung's trains go the other way: they fill the down rows, under the down label
        val down = tap(1) { adapter.atimec != "" }
        assertEquals(View.VISIBLE, down.findViewById<View>(R.id.rowdown0).visibility)
        assertEquals("To Hong Kong", text(down, R.id.tob))
        assertEquals(expected, listOf(R.id.plata, R.id.timea, R.id.platb, R.id.timeb, R.id.platc, R.id.timec).map { text(down, it) })
        // a later answer with one train shows that one alone, and an error answer none
        val ups = listOf(R.id.plat1, R.id.time1, R.id.plat2, R.id.time2, R.id.plat3, R.id.time3)
        hok = """{"data":{"TCL-HOK":{"UP":[${trains(1)}],"DOWN":[]}}}"""
        val one = tap(0) { adapter.atime1 != "" }
        assertEquals(expected.take(2) + List(4) { "" }, ups.map { text(one, it) })
        hok = """{"status":0,"message":"Error"}"""
        val asked = servers.requests.size
        val none = tap(0) { servers.requests.size > asked }
        Thread.sleep(300)
        assertEquals(List(6) { "" }, ups.map { text(none, it) })
    }

    @Test
    fun optionsSetOriginAndDestinationThenOpenP2P() {
        servers.answer = {
            if (it.contains("jsonStation.php")) json("""{"data":[${station("LH", "Luohu", "1")},${station("SP", "Shopping Park", "1")}]}""")
            else json("""{"data":[]}""")
        }
        val d = open(0)
        until { stations(d).size == 2 }
        fun choose(row: Int, item: Int) {
            stations(d)[row].performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(listOf("Set as origin", "Set as destination", "Station details"), shadowOf(dialog).items.map { it.toString() })
            shadowOf(dialog).clickOnItem(item)
        }
        choose(1, 0)
        assertEquals(null, shadowOf(d).nextStartedActivity)
        choose(0, 1)
        val p2p = shadowOf(d).nextStartedActivity
        assertEquals(P2P::class.java.name, p2p.component!!.className)
        assertEquals(listOf("0", "Shopping Park", "SP", "Luohu", "LH"),
            listOf("x", "frome", "fromcode", "toe", "tocode").map { p2p.getStringExtra(it) })
        assertEquals("SP-c", p2p.getStringExtra("fromc"))
        choose(0, 2)
        assertEquals(Stationss::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        stations(d)[1].performLongClick()
        assertEquals("SP", shadowOf(d).nextStartedActivity.getStringExtra("codes"))
    }

    @Test
    fun aTapOpensTheStationOutsideSystemsZeroFourAndFive() {
        servers.answer = { json("""{"data":[${station("TYX", "Tiyu Xilu", "1")}]}""") }
        val d = open(1)
        until { stations(d).size == 1 }
        stations(d)[0].performClick()
        val next = shadowOf(d).nextStartedActivity
        assertEquals(listOf("1", "TYX", "Tiyu Xilu"), listOf("x", "codes", "se").map { next.getStringExtra(it) })
    }

    @Test
    fun hongKongShowsTrainCarsAndTellsACarsPlace() {
        servers.answer = {
            when {
                it.contains("jsonCar.php?line=") -> json("""{"data":[{"line":"TCL","dirac":"香港","dirae":"Hong Kong","dirbc":"東涌","dirbe":"Tung Chung",
                    "total":"8","car":"2","chain":"K1,K2,K3,K4,K5,K6,K7,K8"}]}""")
                else -> json("""{"data":[]}""")
            }
        }
        val d = open(3)
        val cars = d.findViewById<RecyclerView>(R.id.carview)
        assertEquals(View.VISIBLE, cars.visibility)
        until { rows(cars).size == 1 }
        val train = rows(cars)[0]
        val slots = listOf(R.id.car01, R.id.car02, R.id.car03, R.id.car04, R.id.car05, R.id.car06, R.id.car07, R.id.car08,
            R.id.car09, R.id.car10, R.id.car11, R.id.car12).map { train.findViewById<View>(it) }
        assertEquals(List(8) { View.VISIBLE } + List(4) { View.GONE }, slots.map { it.visibility })
        assertEquals("Hong Kong", text(train, R.id.dir_up))
        slots[2].performClick()
        assertEquals("Car No.K3\ntowards Tung Chung: Car 3\ntowards Hong Kong: Car 6", ShadowToast.getTextOfLatestToast())
        assertTrue(open(0).findViewById<View>(R.id.carview).visibility == View.GONE)
    }
}
