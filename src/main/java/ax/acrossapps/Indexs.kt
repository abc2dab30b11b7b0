/*
 * Holds one district: id string, two names, update date string.
 */
package ax.acrossapps

data class Indexs(val district: String,
                   val dc: String,
                    val de: String,
                    val update: String)
