/*
 * Activity that shows the strings of the guideline array resource as numbered rows in a vertical
 * RecyclerView; the close image finishes it.
 */
package ax.acrossapps

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Guideline : AppCompatActivity() {
    /**
     * The adapter reads rows from this same list.
     */
    private val contacts = ArrayList<Guides>()
    private lateinit var adapter: GuidelineAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guideline)
        run {
            val lLayout = LinearLayoutManager(this@Guideline)
            lLayout.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.rv).layoutManager = lLayout
        }
        adapter = GuidelineAdapter(contacts)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Filling the list after the adapter is attached is why the following notifyDataSetChanged
        // call is needed to draw the rows.
        for (i in resources.getStringArray(R.array.guideline)) contacts.add(Guides(i))
        adapter.notifyDataSetChanged()
        findViewById<ImageView>(R.id.closes).setOnClickListener { finish() }
    }
}
