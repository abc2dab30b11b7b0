/*
 * Wraps an array of Results records, each a set of read-only string fields that start empty.
 */
package ax.acrossapps

class BusETA {
    /**
     * Reading data before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var data: Array<Results>

    class Results {
        val exit: String = ""
        val route: String = ""
        val back: String = ""
        val color: String = ""
        val dc: String = ""
        val de: String = ""
        val sc: String = ""
        val se: String = ""
        val bsc: String = ""
        val bse: String = ""
        val mode: String = ""
        val co: String = ""
        val bound: String = ""
        val stop1: String = ""
        val stop2: String = ""
        val seq1: String = ""
        val seq2: String = ""
        val svtype: String = ""
    }
}
