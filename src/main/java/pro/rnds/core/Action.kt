/*
 * Action carries a view, a list position, a serializable payload and a code. The nested enums
 * implement ActionType, so each area (app, drawer, classifier, claim, auth) has its own set of
 * codes.
 */
package pro.rnds.core

import android.view.View
import java.io.Serializable

class Action(var v: View, var pos: Int, var item: Serializable, var code: ActionType) : Serializable {

    enum class app : ActionType { openDrawer, openAuth}

    enum class drawer : ActionType { openSettings, openSupport, openAbout, openArchive,  quit }

    enum class classifier : ActionType { openClassifierPickDialog, openClassifierPick, onClassifierPick}

    enum class claim : ActionType { openClaimDetail, openClaimCreate,
        openClaimAttachList, openClaimAuthAttachList, openAttachPreView, openAttachPreViewVideo, onAppealClaim, onRecallClaim, onClaimRate, forceReload
    }

    enum class auth : ActionType {  success}
}
