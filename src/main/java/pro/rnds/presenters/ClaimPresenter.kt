/*
 * Binds a Claim to a card or list-row view: texts, an attachment preview, appeal and
 * authority-response blocks, rating controls, a status history list and a four-step progress
 * indicator. applyView drives it all. It looks up each child by id and skips any that the current
 * layout lacks, so one presenter can fill layouts with different subsets of these views. Most
 * visibility and colour settings are written in both branches, so a reused view does not keep the
 * previous claim's look. Taps are not handled here; they go to the ActionManager as Action objects
 * that carry the view, the index, the claim and an action code.
 */
package pro.rnds.presenters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.api.ServerSettings
import pro.rnds.entities.Attachment
import pro.rnds.entities.Claim
import pro.rnds.entities.Claim.ClaimState
import pro.rnds.entities.R

class  ClaimPresenter : BasicPresenter {

    /**
     * Decides whether Glide may load into this context: null gives false, an Activity only while
     * it is neither destroyed nor finishing, and any other context gives true.
     */
    fun isValidContextForGlide(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Glide refuses to start a load for a destroyed Activity, so such a context is filtered
        // out before Glide.with is called.
        if (context is Activity) {
            return !context.isDestroyed && !context.isFinishing
        }
        return true
    }

    /**
     * Fills vi from model in a fixed order: attachment layers, preview image, appeal card, texts,
     * status colour, response card, rating buttons, rating card, status history and progress.
     * Later steps may overwrite earlier ones; for example, the rating card step hides the rate
     * button that the rating-buttons step showed.
     */
    override fun applyView(vi: View, model: BasicData, index: Int, action: ActionManager) {

        print("claimPresenter -> applyView")
        // A model that is not a Claim leaves the view untouched.
        val claim = model as? Claim ?: run {
            print("claimPresenter -> end")
            return
        }

        if (vi.findViewById<View?>(R.id.attach_layer) != null) {
            // A null userAttach makes count() null, which is not equal to 0, so the layer becomes
            // VISIBLE. Only a non-null empty list hides it.
            if (claim.userAttach?.count() == 0) {
                vi.findViewById<View>(R.id.attach_layer).visibility = View.GONE
            }
            else {
                vi.findViewById<View>(R.id.attach_layer).visibility = View.VISIBLE
            }
        }

        if (vi.findViewById<View?>(R.id.auth_attach_layer) != null) {
            if (claim.authorityAttach?.count() == 0) {
                vi.findViewById<View>(R.id.auth_attach_layer).visibility = View.GONE
            }
            else {
                vi.findViewById<View>(R.id.auth_attach_layer).visibility = View.VISIBLE
            }
        }

        if (vi.findViewById<View?>(R.id.mapImage) != null) {
            val iv = vi.findViewById<ImageView>(R.id.mapImage)
            // The placeholder is set first so a reused view never shows the previous claim's
            // picture while the new load runs or when there is no image.
            iv.setImageResource(pro.rnds.appres.R.drawable.claim_empty_image_card)
            // A tag of "list" marks the list-row layout, which gets its own placeholder. A null
            // tag is treated as the card layout further down.
            if ((iv.getTag() != null) && (iv.getTag().equals("list"))) iv.setImageResource(pro.rnds.appres.R.drawable.claim_empty_image_list)

            // When userAttach is null, neither branch below runs, so the gradient and text colours
            // keep whatever the view had before.
            val attachs = claim.userAttach
            if (attachs != null) {

                // Only the first image attachment is used; later images are ignored.
                var hasImage = false
                var attach: Attachment? = null
                for (a in attachs) {
                    if (a.isImage()) {
                        attach = a
                        hasImage = true
                        break
                    }
                }

                if ((attachs.size != 0) && (hasImage)) {

                    // The server base and the attachment's original path are concatenated
                    // directly, so original must carry any separator the base lacks.
                    val url = ServerSettings.DEFAULT_BG_SERVER + attach?.original
                    if (isValidContextForGlide(vi.context)) {
                        Glide.with(vi.context).load(url).into(iv)
                    }

                    // Only the card layout (no tag) switches to white text and a gradient over the
                    // photo. The list layout keeps its colours even when an image loads.
                    if (iv.getTag() == null) {
                        if (vi.findViewById<View>(R.id.gradient) != null) {
                            vi.findViewById<View>(R.id.gradient).visibility = View.VISIBLE
                        }
                        if (vi.findViewById<View>(R.id.claimDate) != null) {
                            vi.findViewById<TextView>(R.id.claimDate).setTextColor(Color.WHITE)
                        }
                        if (vi.findViewById<View>(R.id.claimNumber) != null) {
                            vi.findViewById<TextView>(R.id.claimNumber).setTextColor(Color.WHITE)
                        }
                        if (vi.findViewById<View>(R.id.claimName) != null) {
                            vi.findViewById<TextView>(R.id.claimName).setTextColor(Color.WHITE)
                        }

                        if (vi.findViewById<View>(R.id.status_back) != null) {
                            vi.findViewById<View>(R.id.status_back).setBackgroundColor(Color.WHITE)
                        }
                    }
                } else {
                    // No image attachment: hide the gradient and return the texts to black,
                    // undoing a photo state left on a reused view.
                    if (vi.findViewById<View>(R.id.gradient) != null) {
                        vi.findViewById<View>(R.id.gradient).visibility = View.GONE
                    }
                    if (vi.findViewById<View>(R.id.claimDate) != null) {
                        vi.findViewById<TextView>(R.id.claimDate).setTextColor(Color.BLACK)
                    }
                    if (vi.findViewById<View>(R.id.claimNumber) != null) {
                        vi.findViewById<TextView>(R.id.claimNumber).setTextColor(Color.BLACK)
                    }
                    if (vi.findViewById<View>(R.id.claimName) != null) {
                        vi.findViewById<TextView>(R.id.claimName).setTextColor(Color.BLACK)
                    }

                    if (vi.findViewById<View>(R.id.status_back) != null) {
                        vi.findViewById<View>(R.id.status_back).setBackgroundColor(ContextCompat.getColor(vi.context, pro.rnds.appres.R.color.status_back))
                    }
                }
            }

        }


        // Only the first appeal's creation date is shown. A null apellations list leaves the
        // card's visibility as it was.
        if (vi.findViewById<View?>(R.id.appeal_card) != null) {
            val appellations = claim.apellations
            if (appellations != null) {
                if (appellations.size != 0) {
                    val appeal = appellations.first()
                    vi.findViewById<View>(R.id.appeal_card).visibility = View.VISIBLE
                    applyText(vi, R.id.appeal_date_create, appeal.createdDate)
                } else {
                    vi.findViewById<View>(R.id.appeal_card).visibility = View.GONE
                }
            }


        }

        // For example, a claim with id 42 shows "№ 42".
        applyText(vi, R.id.claimNumber, "№ " + claim.id)
        applyText(vi, R.id.claimName, claim.title)
        applyText(vi, R.id.claimDate, " " + "от" + " " + claim.createdDate)
        applyText(vi, R.id.claimStatus, claim.stateName())

        // The status colour and dot come from the claim's state. They are applied only when the
        // layout has a status text.
        if (vi.findViewById<View?>(R.id.claimStatus) != null) {
            vi.findViewById<TextView>(R.id.claimStatus).setTextColor(ContextCompat.getColor(vi.context, claim.stateColor()))

            if (vi.findViewById<View?>(R.id.status_dote) != null) {
                vi.findViewById<ImageView>(R.id.status_dote).setImageResource(claim.stateImage())
            }

        }

        applyText(vi, R.id.claimDesc, claim.description)
        applyText(vi, R.id.classifier, claim.classifier)
        applyText(vi, R.id.address, claim.address)

        // The whole row opens the claim detail, whatever its state.
        vi.setOnClickListener {
            action.onAction(Action(vi, index, model, Action.claim.openClaimDetail), null)
        }

        // ответ ведомства показывается для отвеченных обращений и закрытых обращений с ответом
        if (claim.state == ClaimState.answered || (claim.state == ClaimState.close && !TextUtils.isEmpty(claim.authorityResponse)) || (claim.state == ClaimState.close && !TextUtils.isEmpty(claim.authority_response_type))) {
            // Shown for an answered claim, or for a closed one that has either a response text or
            // a response type.
            if (vi.findViewById<View?>(R.id.claim_card_response) != null) {
                vi.findViewById<View>(R.id.claim_card_response).visibility = View.VISIBLE
            }

            applyText(vi, R.id.claim_response_title, claim.typeOfResponse)
            applyText(vi, R.id.claim_response_desc, claim.authorityResponse)

        } else {
            if (vi.findViewById<View?>(R.id.claim_card_response) != null) {
                vi.findViewById<View>(R.id.claim_card_response).visibility = View.GONE
            }
        }

        // This block runs only if both rate and reject exist. The recall view is looked up inside
        // it with no separate check.
        if (vi.findViewById<View?>(R.id.rate) != null && vi.findViewById<View?>(R.id.reject) != null) {

            vi.findViewById<View>(R.id.rate).setOnClickListener {
                Log.d("REQ", "onRate")
                action.onAction(Action(vi, index, claim, Action.claim.onClaimRate), null)
            }
            vi.findViewById<View>(R.id.reject).setOnClickListener {
                Log.d("REQ", "onReject")
                action.onAction(Action(vi, index, claim, Action.claim.onAppealClaim), null)
            }

            vi.findViewById<View>(R.id.recall).setOnClickListener {
                Log.d("REQ", "onRecall")
                action.onAction(Action(vi, index, claim, Action.claim.onRecallClaim), null)
            }

            // Reject starts hidden and is shown again only for an unrated claim below. For
            // example: answered with user_rate -1 shows rate and reject; closed with user_rate 4
            // shows rate only, until the rate-card step replaces it; in_work with user_rate -1
            // hides both.
            vi.findViewById<View>(R.id.reject).setVisibility(View.GONE)
            if (claim.state != ClaimState.answered && claim.user_rate == -1) {
                vi.findViewById<View>(R.id.rate).setVisibility(View.GONE)
                vi.findViewById<View>(R.id.reject).setVisibility(View.GONE)
            } else {
                vi.findViewById<View>(R.id.rate).setVisibility(View.VISIBLE)
                if (claim.user_rate == -1) vi.findViewById<View>(R.id.reject).setVisibility(View.VISIBLE)
            }

            // Recall is offered only while the claim is registered or in work.
            if (claim.state == ClaimState.registered || claim.state == ClaimState.in_work) {
                vi.findViewById<View>(R.id.recall).setVisibility(View.VISIBLE)
            } else {
                vi.findViewById<View>(R.id.recall).setVisibility(View.GONE)
            }

        }

        // A user_rate other than -1 means the claim is rated, so the rate button gives way to a
        // card showing the given stars.
        if (vi.findViewById<View?>(R.id.rate) != null && vi.findViewById<View?>(R.id.rate_card) != null && claim.user_rate != -1) {

            vi.findViewById<View>(R.id.rate).setVisibility(View.GONE)
            vi.findViewById<CardView>(R.id.rate_card).setVisibility(View.VISIBLE)

            setStars(vi, vi, vi.context, claim.user_rate)
        } else if (claim.user_rate == -1) {
            // An unrated claim hides the rating card even when the layout has no rate button.
            vi.findViewById<View?>(R.id.rate_card)?.visibility = View.GONE
        }

        // A recycled view may still hold the rows of the claim it showed before.
        vi.findViewById<LinearLayout?>(R.id.statusHistory)?.removeAllViews()
        // Each entry of status_history is indexed as a pair: element 0 is a timestamp text and
        // element 1 is a state code that claim.state turns into display text.
        if (claim.status_history.count() >= 1) {
            val info = vi.findViewById<LinearLayout?>(R.id.statusHistory)
            info?.let { infoView ->
                for (statusInfo in claim.status_history) {
                    // Each row is inflated without a parent and added to the container afterwards,
                    // so its layout params are created by addView.
                    val cell = LayoutInflater.from(vi.context).inflate(R.layout.xml_history_status_cell, null)
                    val dt = statusInfo[0]
                    if (dt.isNotEmpty()) {
                        // Takes the part before the first space and splits it on '-'. Only a
                        // three-part date is shown, reordered as day, month abbreviation, year.
                        // Any other shape leaves the row's time as in its layout.
                        var date = dt.split(" ")?.get(0)
                        val arrDate = date?.split("-")
                        arrDate?.let {
                            if (arrDate.count() == 3) {
                                applyText(cell, R.id.time, arrDate[2] + " " + getMonth(arrDate[1]) + " " + arrDate[0])
                            }
                        }
                    }

                    cell.findViewById<TextView>(R.id.status).setText(claim.state(statusInfo[1]))
                    // The last row hides its divider line, so no separator follows the final
                    // entry.
                    if (claim.status_history.indexOf(statusInfo) == (claim.status_history.count() - 1)) cell.findViewById<View>(R.id.divLine).visibility = View.GONE
                    info?.addView(cell)
                }
            }
        }


        // The progress indicator is drawn last, after all texts and visibilities are set.
        setProgress(vi, claim)

        print("claimPresenter -> end")
    }

    /**
     * Fills the first currentValue of the five star views, named rate_star1 to rate_star5 and
     * looked up by name in the app package, and sets a matching caption. The vi and rootView
     * parameters receive the same view from applyView.
     */
    private fun setStars(vi: View, rootView: View?, context: Context, currentValue: Int) {
        // All five stars are reset to empty first, so a reused view with more stars than the new
        // value does not keep the extra ones.
        for (i in 1..5) {
            val id = "rate_star$i"
            val resourceId = context.resources.getIdentifier(id, "id", context.packageName)
            rootView?.let {

                val v = rootView?.findViewById<ImageView>(resourceId)
                v?.let {
                    v.setImageResource(pro.rnds.appres.R.drawable.ic_rate_star_empty)
                }
            }
        }

        // For currentValue 0 the range 1..0 is empty and every star stays empty. For 3, stars 1 to
        // 3 become active.
        for (i in 1..currentValue) {
            val id = "rate_star$i"
            val resourceId = context.resources.getIdentifier(id, "id", context.packageName)
            rootView?.let {

                val v = rootView?.findViewById<ImageView>(resourceId)
                v?.let {
                    v.setImageResource(pro.rnds.appres.R.drawable.ic_star_active)
                }
            }
        }

        // Only values 1 to 5 set a caption. Any other value leaves the previous text in place.
        val descView = vi.findViewById<TextView>(R.id.rate_desc)
        when (currentValue) {
            1 -> descView.setText("Проблема не устранена")
            2 -> descView.setText("Проблема устранена плохо")
            3 -> descView.setText("Проблема устранена нормально")
            4 -> descView.setText("Проблема устранена хорошо")
            5 -> descView.setText("Проблема устранена отлично")
            else -> {
            }
        }
    }

    /**
     * Turns a two-digit month such as "03" into its short name in the default locale, by parsing
     * it with pattern MM and formatting it with MMM.
     */
    private fun getMonth(month: String): String {
        val month_date = SimpleDateFormat("MM").parse(month)
        return SimpleDateFormat("MMM").format(month_date)
    }

    /**
     * Colours the four step indicators and sets a badge image according to the claim's state. It
     * returns at once for layouts without the registered step view.
     */
    fun setProgress(vi: View, claim: Claim) {
        // подсвечиваем соответсвующие кружки

        val registered = vi.findViewById<ImageView?>(R.id.registered) ?: return
        val inWork = vi.findViewById<ImageView>(R.id.in_work)
        val answered = vi.findViewById<ImageView>(R.id.answered)
        val close = vi.findViewById<ImageView>(R.id.close)
        var badgeView = vi.findViewById<ImageView>(R.id.badgeView)

        // The badge is cleared first, so a state matched by no branch below leaves it empty
        // instead of showing the previous claim's badge.
        badgeView?.setImageResource(0)

        if (claim.state == ClaimState.answered) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress3)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == ClaimState.moderation) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress0)
            registered.setBackgroundColor(Color.GRAY)
            inWork.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == ClaimState.registered) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress1)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == ClaimState.close) {
            // A closed claim first gets the final progress badge. A user_rate of 0 to 5 then
            // replaces it with the matching stars image, while -1 keeps the progress badge.
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress4)

            when (claim.user_rate) {

                0 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars0)
                1 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars1)
                2 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars2)
                3 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars3)
                4 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars4)
                5 -> badgeView?.setImageResource(pro.rnds.appres.R.drawable.stars5)
                else -> {
                }
            }

            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == ClaimState.draft) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress0)
            registered.setBackgroundColor(Color.GRAY)
            inWork.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == ClaimState.in_work) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress2)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == ClaimState.rejected) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress4)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == ClaimState.discarded) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress4)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == ClaimState.on_confirm) {
            badgeView?.setImageResource(pro.rnds.appres.R.drawable.progress3)
            registered.setBackgroundColor(Color.BLUE)
            inWork.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.GRAY)
        }
    }

    companion object {
        @JvmStatic
        private fun applyText(vi: View, id: Int, text: String) {
            // Writes text only when the view exists. The cast assumes that any view found under id
            // is a TextView.
            if (vi.findViewById<View>(id) != null) (vi.findViewById<View>(id) as TextView).text = text

        }
    }
}
