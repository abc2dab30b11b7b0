package ax.acrossapps

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    @Test
    fun launcherShowsSevenSystemsAndOpensOne() {
        val context = InstrumentationRegistry.getInstrumentation().targetContext
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Index>
        val index = Robolectric.buildActivity(cls, launch).setup().get()
        val list = index.findViewById<RecyclerView>(R.id.recylcerview)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.districtcode).text.toString() }
        assertEquals(listOf("Shenzhen", "Guangzhou", "Dongguan", "Hong Kong", "Kaohsiung", "Taipei and Taoyuan", "Macau"), names)
        list.getChildAt(3).findViewById<android.view.View>(R.id.bg).performClick()
        val next = shadowOf(index).nextStartedActivity
        assertEquals(Districtss::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("x"))
    }
}
