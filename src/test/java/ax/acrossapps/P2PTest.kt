package ax.acrossapps

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ax.acrossapps.Servers.Companion.follow
import ax.acrossapps.Servers.Companion.json
import ax.acrossapps.Servers.Companion.launch
import ax.acrossapps.Servers.Companion.rows
import ax.acrossapps.Servers.Companion.until
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class P2PTest {
    @get:Rule
    val servers = Servers()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun list(a: Activity, id: Int = R.id.recylcerview) = rows(a.findViewById<RecyclerView>(id))

    private fun row(layer: String, namee: String = "", lines: String = "", gcar: String = "", exit: String = "") =
        """{"layer":"$layer","namec":"","namee":"$namee","plat1":"1","plat2":"","lc":"00B140","lines":"$lines","boundc":"","bounde":"${if (layer == "0") "1" else "Airport East"}",
            "gway":"1","gside":"A","gcar":"$gcar","gdoor":"2","exit":"$exit"}"""

    /** Index, Shenzhen, Luohu as origin and Shopping Park as destination, and the P2P they open. */
    private fun openTrip(answer: (String) -> MockResponse): Activity {
        servers.answer = {
            if (it.contains("jsonStation.php")) json("""{"data":[{"codes":"LH","cg":"","sc":"罗湖","se":"Luohu","lines":"00B140","line":"1","dir":"","stop":""},
                {"codes":"SP","cg":"","sc":"购物公园","se":"Shopping Park","lines":"00B140","line":"1","dir":"","stop":""}]}""")
            else answer(it)
        }
        val index = launch()
        rows(index.findViewById(R.id.recylcerview))[0].findViewById<View>(R.id.bg).performClick()
        val d = follow(index)
        until { list(d).size == 2 }
        for (i in 0..1) {
            list(d)[i].performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
        }
        return follow(d)
    }

    private val exits: (String) -> MockResponse = {
        when {
            it.contains("jsonAllExit.php?district=0&station=SP") -> json("""{"data":[{"exit":"A","sc":"福华路","se":"Fuhua Road"}]}""")
            it.contains("jsonAllExit.php?district=0&station=LH") -> json("""{"data":[{"exit":"C","sc":"火车站","se":"Railway Station"}]}""")
            it.contains("jsonSZtrip.php?on=LH&off=SP&exit=A") -> json("""{"data":[${row("0")},${row("2", "Luohu", "1", "3")},${row("3", "Laojie", "1")},
                ${row("9", "Shopping Park", gcar = "5", exit = "A")},${row("9", "Shopping Park", gcar = "5")}]}""")
            else -> json("""{"data":[]}""")
        }
    }

    @Test
    fun showsOriginDestinationSystemAndTheDestinationsExits() {
        val p = openTrip(exits)
        assertEquals(listOf("罗湖", "Luohu", "LH", "购物公园", "Shopping Park", "SP", "Shenzhen Metro"),
            listOf(R.id.fromc, R.id.frome, R.id.fromcode, R.id.toc, R.id.toe, R.id.tocode, R.id.raildes).map { text(p.window.decorView, it) })
        until { list(p, R.id.lineview).size == 1 }
        assertEquals(listOf("A", "福华路"), listOf(text(list(p, R.id.lineview)[0], R.id.exit), text(list(p, R.id.lineview)[0], R.id.sc)))
    }

    @Test
    fun hongKongLeadsToTheBusesBetweenTheStations() {
        servers.answer = {
            when {
                it.contains("jsonAllExit.php?district=3&station=TSY") -> json("""{"data":[{"exit":"A1","sc":"青衣城","se":"Maritime Square"}]}""")
                it.contains("jsonStationBus.php?on=HOK&off=TSY") -> json("""{"data":[{"exit":"A1","route":"243M","back":"E20000","color":"FFFFFF",
                    "de":"Tsing Yi Ferry","se":"Central Pier","bse":"Tsing Yi Station","mode":"1","bound":"1","stop1":"K1","seq1":"5","svtype":"1"}]}""")
                else -> json("""{"response":[{"t":"10:01"}]}""")
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), P2P::class.java).putExtra("x", "3").putExtra("fromc", "香港").putExtra("frome", "Hong Kong")
            .putExtra("fromcode", "HOK").putExtra("toc", "青衣").putExtra("toe", "Tsing Yi").putExtra("tocode", "TSY")
        val p = Robolectric.buildActivity(P2P::class.java, intent).setup().get()
        until { list(p, R.id.lineview).size == 2 && list(p).size == 1 }
        val strip = list(p, R.id.lineview)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(strip[0].findViewById<View>(R.id.bus).visibility, strip[0].findViewById<View>(R.id.subway).visibility))
        assertEquals("A1", text(strip[1], R.id.exit))
        assertEquals(listOf("243M", "Board: Central Pier", "Alight: Tsing Yi Station", "Hong Kong"),
            listOf(R.id.route, R.id.stop, R.id.bstop, R.id.fromstation).map { text(list(p)[0], it) })
        list(p)[0].performClick()
        assertEquals("Loading...", text(list(p)[0], R.id.time1))
        until { servers.requests.any { it.contains("etav3.kmb.hk/?action=geteta&route=243M&bound=1&serviceType=1&stop=K1&stop_seq=5") } }
        val before = servers.requests.size
        strip[0].performClick()
        until { servers.requests.size > before }
        assertTrue(servers.requests.last().endsWith("jsonStationBus.php?on=HOK&off=TSY"))
    }

    @Test
    fun aTapOnAnExitListsTheTripToIt() {
        val p = openTrip(exits)
        until { list(p, R.id.lineview).size == 1 }
        list(p, R.id.lineview)[0].performClick()
        until { list(p).size == 5 }
        val r = list(p)
        assertEquals("Option 1", text(r[0], R.id.layer0))
        assertEquals(View.GONE, r[0].findViewById<View>(R.id.others).visibility)
        // a door row: station, line plate, platform, direction, car and door to board
        assertEquals(listOf("Luohu", "Line 1", "1", "Airport East", "3-", "2"),
            listOf(R.id.station, R.id.line, R.id.plata, R.id.towards, R.id.car, R.id.door).map { text(r[1], it) })
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.VISIBLE), listOf(R.id.doorinfo, R.id.walk, R.id.leftdoor).map { r[1].findViewById<View>(it).visibility })
        // a walk: no door
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.walk, R.id.doorinfo).map { r[2].findViewById<View>(it).visibility })
        // alighting: no platform, the exit to leave by, or none
        assertEquals(listOf("Alight", "A"), listOf(text(r[3], R.id.action), text(r[3], R.id.exitname)))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(R.id.platinfo, R.id.exitinfo, R.id.doorinfo).map { r[3].findViewById<View>(it).visibility })
        assertEquals(View.GONE, r[4].findViewById<View>(R.id.exitinfo).visibility)
    }

    @Test
    fun reverseSwapsTheStationsAndReloadsExitsAndBuses() {
        val p = openTrip(exits)
        until { list(p, R.id.lineview).size == 1 }
        p.findViewById<View>(R.id.reverse).performClick()
        assertEquals(listOf("Shopping Park", "SP", "Luohu", "LH"), listOf(R.id.frome, R.id.fromcode, R.id.toe, R.id.tocode).map { text(p.window.decorView, it) })
        until { list(p, R.id.lineview).size == 1 && text(list(p, R.id.lineview)[0], R.id.exit) == "C" }
        assertTrue(servers.requests.any { it.endsWith("jsonStationBus.php?on=SP&off=LH") })
    }

    @Test
    fun tripScriptByAreaAndAFailedAnswer() {
        val p = openTrip { if (it.contains("trip.php")) MockResponse().setResponseCode(500) else json("""{"data":[]}""") }
        for (area in listOf(1, 3, 5)) (p as P2P).trip(area, "a", "b", "c")
        until { servers.requests.count { it.contains("trip.php") } == 3 }
        assertEquals(setOf("rail.example/rr3/jsontrip.php?on=a&off=b&exit=c", "rail.example/rr3/jsonHKtrip.php?on=a&off=b&exit=c",
            "rail.example/rr3/jsonTWtrip.php?on=a&off=b&exit=c"), servers.requests.filter { it.contains("trip.php") }.toSet())
        Thread.sleep(200)
        until { true }
        assertEquals(0, list(p).size)
    }

    @Test
    fun anEmptyAnswerChangesNoList() {
        val p = openTrip { json("") } as P2P
        p.trip(0, "LH", "SP", "A")
        p.buses("Luohu", "LH", "SP")
        until { listOf("jsonAllExit", "trip.php", "jsonStationBus").all { n -> servers.requests.any { it.contains(n) } } }
        Thread.sleep(300)
        until { true }
        assertEquals(listOf(0, 0), listOf(list(p).size, list(p, R.id.lineview).size))
    }
}
