/*
 * Callback the appeal dialog invokes after its send button dismisses it.
 */
package pro.rnds.appeal.fragments.claim.appeal

interface onClaimAppeal {
    fun onAppeal()
}
