/*
 * Single-string record holding one guideline line shown by GuidelineAdapter.
 */
package ax.acrossapps

data class Guides(val des: String)
