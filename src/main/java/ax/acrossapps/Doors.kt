/*
 * Immutable record of two integers and ten strings, compared by value as a data class.
 */
package ax.acrossapps

data class Doors(
    val district: Int,
    val plat: String,
    val dirc: String,
    val dire: String,
    val lc: String,
    val door: String,
    val way: String,
    val side: String,
    val near: String,
    val exit: String,
    val change:  String,
    val style: Int)
