/*
 * Holds one bus record as plain strings (route, stops, two sets of three time fields, operator,
 * bound, sequences), with value equality, hashing and copy generated by the data class.
 */
package ax.acrossapps

data class Bus (
    val from: String,
    val exit: String,
    val route: String,
    val back: String,
    val color: String,
    val dest: String,
    val stop: String,
    val time1: String,
    val time2: String,
    val time3: String,
    val timea: String,
    val timeb: String,
    val timec: String,
    val bstop: String,
    val mode: String,
    val co: String,
    val bound: String,
    val stop1: String,
    val stop2: String,
    val seq1: String,
    val seq2: String,
    val svtype: String
)
