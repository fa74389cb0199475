/*
 * Shows one claim's details and keeps them current from the server. onCreate reads the claim, the
 * main layout and the attachment-row layout from the arguments and requests the claim's comments,
 * and each onResume fetches the claim again by id. Both responses land in onSuccess, which stores
 * the result, merges the comments into the claim through saveCommentsToClaim, and redraws with
 * updateUI. updateUI binds the claim, adds the map once, swaps in the attachment list and builds
 * the authority attachment rows. onAction routes user actions: the rate and appeal dialogs report
 * back through onRate and onAppeal, a recall sends its own request, and other codes go to the base
 * class.
 */
package pro.rnds.appeal.fragments.claim.detail

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.bravovia.plm.photoviewer.FR_PhotoViewPager
import com.bravovia.plm.photoviewer.PhotoViewItem

import java.io.Serializable

import pro.rnds.appeal.fragments.claim.appeal.FR_AppealClaimInfo
import pro.rnds.appeal.fragments.claim.appeal.onClaimAppeal
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm
import pro.rnds.appeal.fragments.claim.detail.map.FR_ClaimMap
import pro.rnds.appeal.fragments.claim.rate.FR_RateClaim
import pro.rnds.appeal.fragments.claim.rate.onClaimRated
import pro.rnds.core.Action
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.BasicFragment
import pro.rnds.core.R
import pro.rnds.core.api.ServerSettings
import pro.rnds.entities.Attachment
import pro.rnds.entities.Claim
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.RequestErrorShow
import pro.rnds.network.responses.RArrayOfBasicData

class FR_ClaimDetail : BasicFragment(), onClaimRated, onClaimAppeal, BasicNetworkRequestCallback {
    /**
     * Holds the view once it is inflated, so onCreateView returns the same view each time the
     * fragment's view is created again.
     */
    private var mainView: View? = null
    /**
     * Replaced by every Claim response; saveCommentsToClaim copies the stored comments into it
     * afterwards.
     */
    var claim: Claim? = null
    /**
     * Created on the first updateUI only, so later redraws keep the same map child.
     */
    var mapFragment: FR_ClaimMap? = null
    /**
     * Layout resource for the main view; it is also passed on when an appellation's detail is
     * opened, so that screen uses the same layout.
     */
    var layout_id = 0
    /**
     * Layout resource for each authority attachment row; with 0, no rows are built.
     */
    var authorityFileAttach = 0
    /**
     * Action saved when the appeal info dialog opens; onAppeal sends it on to the base class.
     */
    var onAppealClaimAction: Action? = null
    /**
     * Last comments response, kept so that a later claim reload can get the comments again.
     */
    var comments: RArrayOfBasicData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there are no arguments or no claim; then no request is sent and updateUI draws
        // nothing.
        claim = if (arguments != null) arguments!!.getSerializable(EXTRAS_CLAIM) as Claim? else null
        // A missing key gives 0 here and in the next line.
        layout_id = (if (arguments != null) arguments!!.getInt(EXTRAS_FRAGMENT_LAYOUT_ID, 0) else null) as Int
        authorityFileAttach = (if (arguments != null) arguments!!.getInt(EXTRAS_ATTACH_LAYER, 0) else null) as Int
        // Comments are requested only once, here, while the claim itself is fetched again on every
        // resume.
        claim?.let {
            val rq = Api.Claims.COMMENTS.buildBasicRequest()
            rq.addQueryParam("id", it.id.toString())
            rq.send(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the claim; onSuccess then redraws the view with the fresh data.
        claim?.let {
            val rq = Api.Claims.BY_ID.buildBasicRequest()
            rq.addQueryParam("id", it.id.toString())
            rq.send(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { // Defines the xml file for the fragment
        if (mainView == null) mainView = inflater.inflate(layout_id, null)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The title is set and back navigation is wired only when the layout has a toolbar.
        if (view.findViewById<View?>(R.id.toolbar) != null) {
            if (claim != null) {
                view.findViewById<Toolbar>(R.id.toolbar).title = "Сообщение №" + claim!!.id
                if (claim!!.apellations != null && claim!!.apellations!!.size != 0) {
                    view.findViewById<Toolbar>(R.id.toolbar).title = "Сообщение №" + claim!!.id
                }
            }
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }

        // Without saved state the view is drawn at once from the argument claim; later redraws
        // come from onSuccess.
        if (savedInstanceState == null) updateUI(view)
    }

    private fun updateUI(view: View) {
        claim?.let { claim ->
            claim.detailPresenter?.applyView(view, claim, 0, this)
            if (mapFragment == null) {
                mapFragment = FR_ClaimMap()
                val bundle = Bundle()
                bundle.putSerializable(FR_ClaimMap.EXTRAS_CLAIM, claim)
                mapFragment?.arguments = bundle
                // commitAllowingStateLoss lets the transaction run even when updateUI is called
                // from a network callback after the state was saved.
                if (mapFragment != null) childFragmentManager.beginTransaction().add(R.id.mapFrame, mapFragment!!, "TheMap").commitAllowingStateLoss()
            }
            // The router builds the attachment list from an openClaimAttachList action; it is null
            // when the activity is not a BasicActivity or the router returns nothing.
            val frAtt = (activity as? BasicActivity)?.appRouter
                ?.getFragment(Action(view, 0, claim, Action.claim.openClaimAttachList), null)

            if (frAtt != null) {
                // The list lives in the activity's manager under the tag ATTACH, so the old one is
                // removed first and each reload leaves a single list.
                val old = activity?.supportFragmentManager?.findFragmentByTag("ATTACH")
                if (old != null) activity?.supportFragmentManager?.beginTransaction()?.remove(old)?.commitAllowingStateLoss()
                activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.claimAttach, frAtt, "ATTACH")
                    ?.commitAllowingStateLoss()
            }
            // The container is emptied first so that repeated updateUI calls don't add the rows
            // twice.
            claim.authorityAttach?.let { authorityAttach ->
                view.findViewById<LinearLayout>(pro.rnds.entities.R.id.auth_claimAttachLinear).removeAllViews()
                authorityAttach.forEach { attachment ->
                    if (authorityFileAttach != 0) {
                        val attachView = LayoutInflater.from(context).inflate(authorityFileAttach, null)
                        attachment.presenter?.applyView(attachView, attachment, 0, this)
                        // The image is made non-clickable so that a tap on it reaches the row's
                        // listener below.
                        attachView.findViewById<View>(pro.rnds.appeal.R.id.fileImage).isClickable = false
                        attachView.setOnClickListener {
                            // Download address is the server base followed by the attachment's
                            // original path.
                            val url = ServerSettings.DEFAULT_BG_SERVER + attachment.original
                            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            viewIntent.setPackage("com.android.chrome")
                            // With storage permission the file is downloaded, otherwise it is opened in Chrome
                            if (ActivityCompat.checkSelfPermission(attachView.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                // The dialog only tells the user that the download starts soon;
                                // its button just closes it.
                                val builder = AlertDialog.Builder(activity)
                                builder.setMessage(
                                    """
                                                Скоро начнётся загрузка файла, 
                                                """.trimIndent()
                                )
                                    .setPositiveButton("Ок") { dialog, id ->

                                    }
                                builder.show()
                                val request = DownloadManager.Request(
                                    Uri.parse(url))
                                // The file is saved to the public Downloads folder under the
                                // attachment's filename.
                                request.setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, attachment.filename
                                )
                                request.allowScanningByMediaScanner()
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                                val manager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                manager.enqueue(request)
                            } else {
                                try {
                                    // The intent is tied to one package, so it throws
                                    // ActivityNotFoundException when that app is missing; the
                                    // catch then shows a dialog instead.
                                    startActivity(viewIntent)
                                } catch (e: ActivityNotFoundException) {
                                    val builder = AlertDialog.Builder(
                                        activity)
                                    builder.setMessage(
                                        """
                                               Не возможно начать скачивание файла, нет разрешения доступа к хранилищу файлов
                                               """.trimIndent()
                                    )
                                        .setPositiveButton("Ок") { dialog, id ->

                                        }
                                    builder.show()
                                }
                            }
                        }
                        // Rows are added in the order of authorityAttach.
                        view.findViewById<LinearLayout>(pro.rnds.entities.R.id.auth_claimAttachLinear).addView(attachView)
                    }
                }
            }
        }
    }

    override fun onAction(a: Action, bundle: Bundle?) {
        // This check stands apart from the chain below, so a forceReload action also goes through
        // that chain and, unless its code matches a branch, reaches super.onAction.
        if (a.code == Action.claim.forceReload) claim?.let {
            val rq = Api.Claims.BY_ID.buildBasicRequest()
            rq.addQueryParam("id", it.id.toString())
            rq.send(this)
        }
        // The rating dialog gets the action's item and reports the chosen value to onRate.
        if (a.code == Action.claim.onClaimRate) {
            val rateArgs = Bundle()
            rateArgs.putSerializable(FRClaimSendForm.EXTRAS_CLAIM, a.item)
            val rater = FR_RateClaim()
            rater.callback = this
            rater.arguments = rateArgs
            rater.show(childFragmentManager, "")
        } else if (a.code == Action.claim.openClaimDetail) {
            val data = Bundle()
            // Opens the first appellation as a new claim detail with the same layout; the base
            // class does the navigation.
            data.putSerializable(EXTRAS_CLAIM, claim!!.apellations!!.first())
            data.putSerializable(EXTRAS_FRAGMENT_LAYOUT_ID, layout_id)
            super.onAction(a, data)
        } else if (a.code == Action.claim.openAttachPreView) {
            val data = Bundle()
            val photos: MutableList<PhotoViewItem> = ArrayList()
            // Only an Attachment gives a photo; any other item sends an empty list to the viewer,
            // with a.pos as the start position.
            if (a.item is Attachment) {
                photos.add(PhotoViewItem(null, (a.item as Attachment).getAttachURL(), ""))
            }
            data.putSerializable(FR_PhotoViewPager.EXTRAS_PHOTOS, photos as Serializable)
            data.putSerializable(FR_PhotoViewPager.EXTRAS_PHOTO_POSITION, a.pos)
            super.onAction(a, data)
        } else if (a.code == Action.claim.onAppealClaim) {
            // Kept until the appeal info dialog calls onAppeal.
            onAppealClaimAction = a
            val appealInfo = FR_AppealClaimInfo()
            appealInfo.callback = this
            appealInfo.show(childFragmentManager, "")
        } else if (a.code == Action.claim.onRecallClaim) {
            val recallArgs = Bundle()
            recallArgs.putSerializable("object", a.item)
            // Null when the activity is not a BasicActivity; then nothing is sent.
            val request = (activity as? BasicActivity)?.appNetwork?.claimRecall(recallArgs)
            request?.send(object : BasicNetworkRequestCallback {
                override fun onSuccess(data: BasicData) {
                    // A response that is not a Claim sets claim to null, and the view is left as
                    // it was.
                    claim = data as? Claim
                    claim?.let { claim ->
                        claim.detailPresenter?.applyView(requireView(), claim, 0, this@FR_ClaimDetail)
                    }
                }
                override fun onError(errorMessage: ErrorAction?) {
                    // Uses the server's message when the error is a RequestErrorShow, otherwise a
                    // fixed text.
                    val text = (errorMessage as? RequestErrorShow)?.message ?: "Не удалось отозвать сообщение"
                    context?.let { AlertDialog.Builder(it).setMessage(text).setPositiveButton("Ок", null).show() }
                }
            })
        }
        else super.onAction(a, bundle)

    }

    /**
     * Sends the stored appeal action on with the current claim; without a stored action nothing
     * happens.
     */
    override fun onAppeal() {
        val appealArgs = Bundle()
        onAppealClaimAction?.let {
            appealArgs.putSerializable(FRClaimSendForm.EXTRAS_CLAIM, claim)
            super.onAction(it, appealArgs)
        }
    }

    override fun onRate(userRate: Int) {
        // The rating is shown at once from the local claim, while the reload below brings the
        // server's copy, which onSuccess later puts in its place.
        if (claim != null) claim!!.user_rate = userRate
        claim?.let {
            val request = Api.Claims.BY_ID.buildBasicRequest()
            request.addQueryParam("id", it.id.toString())
            request.send(this)
        }
        getView()?.let {
            claim?.detailPresenter?.applyView(it, claim!!, 0, this)
        }
    }

    companion object {
        /**
         * The key string for EXTRAS_CLAIM differs from the constant's name, so other callers must
         * use the constant.
         */
        @JvmStatic
        val EXTRAS_ATTACH_LAYER = "EXTRAS_ATTACH_LAYER"
        @JvmStatic
        val EXTRAS_FRAGMENT_LAYOUT_ID = "EXTRAS_FRAGMENT_LAYOUT_ID"
        @JvmStatic
        val EXTRAS_CLAIM = "EXTRAS_CLAIM_BUNDLE"
    }

    /**
     * With data [a, b, c], publicComments becomes [c, b, a]. Empty data yields a list that is not
     * an ArrayList, so the cast gives null and publicComments stays as it was. Nothing changes
     * before comments has arrived.
     */
    private fun saveCommentsToClaim() {
        var coms = comments?.data as? ArrayList<pro.rnds.entities.Comment>
        // A single comment is stored as is, otherwise the list is reversed
        if (coms != null && coms.size == 1) {
            claim?.publicComments = coms
            return
        }
        coms = comments?.data?.reversed() as? ArrayList<pro.rnds.entities.Comment>
        if (coms != null) claim?.publicComments = coms
    }
    /**
     * Both response types merge the comments, because the two requests can come back in either
     * order and a reloaded claim comes without them.
     */
    override fun onSuccess(data: BasicData) {
        if (data is Claim) {
            claim = data
            saveCommentsToClaim()
            getView()?.let { updateUI(it) }
        } else if (data is RArrayOfBasicData) {
            comments = data
            saveCommentsToClaim()
            getView()?.let { updateUI(it) }
        }
    }

    override fun onError(errorMessage: ErrorAction?) {}
}
