/*
 * Shows the district picker as a two-column grid with one cell per Indexs entry, drawn by
 * IndexAdapter. The list starts empty and is handed to the adapter first. It is then filled in
 * place, and the adapter is told to redraw, so both always share the same list instance.
 */
package ax.acrossapps

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Index : AppCompatActivity() {
    private val contacts = ArrayList<Indexs>()
    private lateinit var adapter: IndexAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setContentView(R.layout.index)
        // A span count of 2 with vertical orientation lays the cells out two per row.
        findViewById<RecyclerView>(R.id.recylcerview).layoutManager = GridLayoutManager(this, 2).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = IndexAdapter(contacts)
        findViewById<RecyclerView>(R.id.recylcerview).adapter = adapter
        // IndexAdapter parses each district string to an Int and uses it as an array index, so the
        // ids must stay in 0..6 and keep the order of its image and color arrays.
        contacts.add(Indexs("0", "深圳", "Shenzhen", "28/12/2019"))
        contacts.add(Indexs("1", "廣州", "Guangzhou", "28/12/2019"))
        contacts.add(Indexs("2", "東莞", "Dongguan", "11/2018"))
        contacts.add(Indexs("3", "香港", "Hong Kong", "27/6/2021"))
        contacts.add(Indexs("4", "高雄", "Kaohsiung", "24/8/2017"))
        contacts.add(Indexs("5", "臺北及桃園", "Taipei and Taoyuan", "26/8/2017"))
        contacts.add(Indexs("6", "澳門", "Macau", "28/12/2019"))
        // The entries are added after the adapter is attached, so this call is what makes them
        // appear.
        adapter.notifyDataSetChanged()


    }
}
