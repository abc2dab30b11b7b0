/*
 * Holds one record of fifteen text fields, compared by value because it is a Kotlin data class.
 */
package ax.acrossapps

/**
 * Only area is var, so reassigning it changes equals and hashCode.
 */
data class Seqs(
    var area: String,
    val layer: String,
    val namec: String,
    val namee: String,
    val plat1: String,
    val plat2: String,
    val lc: String,
    val lines: String,
    val boundc: String,
    val bounde: String,
    val gway: String,
    val gside: String,
    val gcar: String,
    val gdoor: String,
    val exits: String,
)
