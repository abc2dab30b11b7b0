package ax.acrossapps

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ax.acrossapps.Servers.Companion.launch
import ax.acrossapps.Servers.Companion.rows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    @Test
    fun launcherShowsSevenSystemsAndOpensOne() {
        val index = launch()
        val cells = rows(index.findViewById<RecyclerView>(R.id.recylcerview))
        assertEquals(listOf("Shenzhen", "Guangzhou", "Dongguan", "Hong Kong", "Kaohsiung", "Taipei and Taoyuan", "Macau"),
            cells.map { it.findViewById<TextView>(R.id.districtcode).text.toString() })
        cells[3].findViewById<android.view.View>(R.id.bg).performClick()
        val next = shadowOf(index).nextStartedActivity
        assertEquals(Districtss::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("x"))
    }
}
