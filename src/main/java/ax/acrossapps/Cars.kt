/*
 * Holds eight read-only string values in a data class, so two instances are equal when all values
 * match.
 */
package ax.acrossapps

data class Cars(
    val line: String,
    val dirac: String,
    val dirae: String,
    val dirbc: String,
    val dirbe: String,
    val total: String,
    val car: String,
    val chain: String
)
