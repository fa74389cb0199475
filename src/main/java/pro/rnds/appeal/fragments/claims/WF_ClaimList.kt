/*
 * Claim list wireframe that adds nothing to its WireFrame base.
 */
package pro.rnds.appeal.fragments.claims

import pro.rnds.core.viper.WireFrame

class WF_ClaimList : WireFrame() {

}
