/*
 * Lets the rating dialog report the confirmed 1 to 5 rate back to its host.
 */
package pro.rnds.appeal.fragments.claim.rate

interface onClaimRated {

    fun onRate(userRate:Int)

}
