/*
 * Wraps a lateinit array of records with eight string fields, each empty by default.
 */
package ax.acrossapps

class DestBus {
    lateinit var data: Array<Results>
    class Results {
        val dest=""
        val destc=""
        val deste=""
        val rt=""
        val bg=""
        val tx=""
        val dc=""
        val de=""
    }
}
