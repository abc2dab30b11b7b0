/*
 * Groups eight immutable strings into one value object with generated equals, hashCode, toString
 * and copy.
 */
package ax.acrossapps

data class Dest(
    val dest: String,
    val destc: String,
    val deste: String,
    val rt: String,
    val dc: String,
    val de: String,
    val bg: String,
    val tx: String
)
