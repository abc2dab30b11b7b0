/*
 * Five-string record that ExitsAdapter renders, branching on exit, area and froms.
 */
package ax.acrossapps

data class Exits(
    val exit: String,
    val sc: String,
    val area: String,
    val froms: String,
    val tos: String
)
