/*
 * Maps an Action's code to a fragment built by AppCardinal. Most branches pass the caller's bundle
 * through unchanged. The two attach-list branches build their own bundle from the action's item.
 * Unmatched codes give null, so the caller can fall back to other handling.
 */
package pro.rnds.appeals

import android.os.Bundle
import androidx.fragment.app.Fragment
import pro.rnds.cardinal.AppCardinal
import pro.rnds.core.Action
import pro.rnds.core.Router

class AppRouter : Router {
    override fun getFragment(action: Action, bundle: Bundle?): Fragment? {
        val actionType = action.code
        return when {
            // The subjectless when tests each condition in order, and the first equal code wins. A
            // code repeated further down would never be reached.
            actionType == Action.claim.openClaimDetail -> {
                AppCardinal.Claim.Detail.getFragment(bundle)
            }
            actionType == Action.claim.openClaimCreate -> {
                AppCardinal.Claim.Create.getFragment(bundle)
            }

            actionType == Action.classifier.openClassifierPickDialog -> {
                AppCardinal.OtherFragments.ClassifierDialog.getFragment(bundle)
            }

            actionType == Action.classifier.openClassifierPick -> {
                AppCardinal.OtherFragments.Classifier.getFragment(bundle)
            }

            // onAppealClaim opens the same create screen as openClaimCreate, with the incoming
            // bundle unchanged.
            actionType == Action.claim.onAppealClaim -> {
                AppCardinal.Claim.Create.getFragment(bundle)
            }
            actionType == Action.claim.openAttachPreView -> {
                AppCardinal.Claim.AttachPreView.getFragment(bundle)
            }
            actionType == Action.claim.openAttachPreViewVideo -> {
                AppCardinal.Claim.AttachPreViewVideo.getFragment(bundle)
            }
            // The incoming bundle is ignored here. A new bundle carries action.item under "claim",
            // and putSerializable requires that item to be Serializable. authority is set to true.
            actionType == Action.claim.openClaimAuthAttachList -> {
                Bundle().apply {
                    putSerializable("claim", action.item)
                    putBoolean("authority", true)
                }.let {
                    AppCardinal.Claim.AttachList.getFragment(it)
                }
            }
            // Same screen as above, but "authority" is absent from the bundle rather than false.
            actionType == Action.claim.openClaimAttachList -> {
                Bundle().apply {
                    putSerializable("claim", action.item)
                }.let {
                    AppCardinal.Claim.AttachList.getFragment(it)
                }
            }
            else -> null
        }
    }
}
