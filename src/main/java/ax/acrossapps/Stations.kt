/*
 * Holds one record made of an integer posit plus twenty-one text fields, with equals, copy and
 * toString generated by the data class.
 */
package ax.acrossapps

/**
 * The fields se, lines, plat2, plat3, platb, platc and all six time fields are var and can be
 * overwritten after construction.
 */
data class Stations(
    val posit: Int,
    val district: String,
    val codes: String,
    val cg: String,
    val sc: String,
    var se: String,
    var lines: String,
    val line: String,
    val dir: String,
    val stop: String,
    val plat1: String,
    var plat2: String,
    var plat3: String,
    var time1: String,
    var time2: String,
    var time3: String,
    val plata: String,
    var platb: String,
    var platc: String,
    var timea: String,
    var timeb: String,
    var timec: String,
)
