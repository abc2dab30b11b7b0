/*
 * Holds one line: district key, code, name and color resource ids.
 */
package ax.acrossapps

data class Lines(val x: String,
                   val linecode: String,
                 val linename: Int,
                 val linecolor: Int)
