/*
 * Wraps a lateinit array of records mirroring Doors without district, defaulting to empty strings
 * and zero.
 */
package ax.acrossapps

class HKstop {
    lateinit var data : Array<Results>
    class Results {
        val plat=""
        val dirc=""
        val dire=""
        val lc=""
        val door=""
        val way=""
        val side=""
        val near=""
        val exit=""
        val change=""
        val style=0
    }
}
