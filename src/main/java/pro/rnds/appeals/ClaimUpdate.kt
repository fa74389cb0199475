/*
 * Carries the id of an updated claim and the origin of the update.
 */
package pro.rnds.appeals

class ClaimUpdate(
    var claim_id: Int,
    var source: ClaimUpdateSource
)
