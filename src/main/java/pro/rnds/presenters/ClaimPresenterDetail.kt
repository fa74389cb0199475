/*
 * Fills one claim's row or detail layout from a Claim model and wires its buttons to the
 * ActionManager. applyView is the entry point. It writes texts, sets visibility by claim state,
 * appeals, attachments and rating, and rebuilds the status history list. It then calls setProgress
 * for the four-step progress strip and badge. Every view lookup is guarded, and applyText skips
 * missing ids, so one presenter serves layouts that hold only some of these views. The list and
 * card variants are told apart by the map image's tag.
 */
package pro.rnds.presenters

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

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.api.UserSession
import pro.rnds.entities.Attachment
import pro.rnds.entities.Claim
import pro.rnds.entities.R

class ClaimPresenterDetail: BasicPresenter {


    companion object {
        @JvmStatic
        private fun applyText(vi: View, id: Int, text: String?) {
            if ((vi.findViewById<View>(id)) != null)
                (vi.findViewById<View>(id) as TextView).text = text
        }
    }

    override fun applyView(vi: View, model: BasicData, index: Int, action: ActionManager) {
        System.out.print("claimPresenter -> applyView")

        // A model that is not a Claim leaves the view untouched and returns before any field or
        // listener is set.
        val claim = model as? Claim ?: run {
            System.out.print("claimPresenter -> end")
            return
        }

        // The attachment layers are shown only when their lists hold at least one entry. Both
        // branches are set explicitly because a recycled view may still carry the visibility of
        // the previous claim.
        if ((vi.findViewById<View>(R.id.attach_layer)) != null) {
            if (claim.userAttach.size == 0) {
                vi.findViewById<View>(R.id.attach_layer).visibility = View.GONE
            } else {
                vi.findViewById<View>(R.id.attach_layer).visibility = View.VISIBLE
            }
        }
        if ((vi.findViewById<View>(R.id.auth_attach_layer)) != null) {
            if (claim.authorityAttach.size == 0) {
                vi.findViewById<View>(R.id.auth_attach_layer).visibility = View.GONE
            } else {
                vi.findViewById<View>(R.id.auth_attach_layer).visibility = View.VISIBLE
            }
        }
        if ((vi.findViewById<View>(R.id.mapImage) != null)) {
            val mapImage = vi.findViewById<ImageView>(R.id.mapImage)
            // The card placeholder is set first and replaced by the list placeholder only when the
            // image view is tagged "list". A tag of null or any other value keeps the card image.
            mapImage.setImageResource(pro.rnds.appres.R.drawable.claim_empty_image_card)
            if (mapImage.tag != null && mapImage.tag.equals("list")) {
                mapImage.setImageResource(pro.rnds.appres.R.drawable.claim_empty_image_list)
            }

            // When the user attachment list exists, the overlay gradient is hidden, the date,
            // number and name turn black, and the status strip gets its resource colour.
            val attaches: ArrayList<Attachment>? = claim.userAttach
            if (attaches != null) {
                if ((vi.findViewById<View>(R.id.gradient)) != null) {
                    vi.findViewById<View>(R.id.gradient).visibility = View.GONE
                }
                if ((vi.findViewById<View>(R.id.claimDate)) != null) {
                    vi.findViewById<TextView>(R.id.claimDate).setTextColor(Color.BLACK)
                }
                if ((vi.findViewById<View>(R.id.claimNumber)) != null) {
                    vi.findViewById<TextView>(R.id.claimNumber).setTextColor(Color.BLACK)
                }
                if ((vi.findViewById<View>(R.id.claimName)) != null) {
                    vi.findViewById<TextView>(R.id.claimName).setTextColor(Color.BLACK)
                }
                if ((vi.findViewById<View>(R.id.status_back)) != null) {
                    vi.findViewById<View>(R.id.status_back).setBackgroundColor(
                        ContextCompat.getColor(
                            vi.getContext(),
                            pro.rnds.appres.R.color.status_back
                        )
                    )
                }
            }
        }
        if ((vi.findViewById<View>(R.id.appeal_card)) != null) {
            val apellations: ArrayList<Claim>? = claim.apellations
            // A null appeal list leaves the appeal card as the layout or previous bind left it. An
            // empty list hides it, and a non-empty one shows it with the first appeal's creation
            // date.
            if (apellations != null) {
                if (apellations.size != 0) {
                    val first: Claim = apellations.first()
                    // The appeal button sends openClaimDetail with this claim and its index, not
                    // with the first appeal.
                    vi.findViewById<View>(R.id.go_apleal).setOnClickListener {
                        action.onAction(
                            Action(
                                vi,
                                index,
                                claim,
                                Action.claim.openClaimDetail
                            ), null
                        )
                    }
                    vi.findViewById<View>(R.id.appeal_card).visibility = View.VISIBLE
                    applyText(vi, R.id.appeal_date_create, first.createdDate)
                } else {
                    vi.findViewById<View>(R.id.appeal_card).visibility = View.GONE
                }
            }
        }

        // The number label is a fixed prefix joined to claim.id. The other texts come from the
        // model as they are, and null is passed on to the TextView.
        applyText(vi, R.id.claimNumber, "Сообщение №" + claim.id)
        applyText(vi, R.id.claimName, claim.title)
        applyText(vi, R.id.claimDate, claim.createdDate)
        applyText(vi, R.id.claimStatus, claim.stateName())

        // The status text colour and the dot image both come from the claim's state helpers. The
        // dot is only set when the status text view exists too.
        if ((vi.findViewById<View>(R.id.claimStatus)) != null) {
            vi.findViewById<TextView>(R.id.claimStatus).setTextColor(
                ContextCompat.getColor(
                    vi.getContext(),
                    claim.stateColor()
                )
            )
            if ((vi.findViewById<View>(R.id.status_dote)) != null) {
                vi.findViewById<ImageView>(R.id.status_dote).setImageResource(claim.stateImage())
            }
        }
        applyText(vi, R.id.claimDesc, claim.description)
        applyText(vi, R.id.classifier, claim.classifier)
        applyText(vi, R.id.address, claim.address)

        // A tap anywhere on the cell opens the claim detail, passing the original model and the
        // row index to the action manager.
        vi.setOnClickListener( View.OnClickListener {
            action.onAction(
                Action(
                    vi,
                    index,
                    model,
                    Action.claim.openClaimDetail
                ), null
            )
        })

        // The response status chip is hidden before the state check, so it stays hidden unless the
        // branch below finds a response type and shows it again.
        val resp: String? = claim.authorityResponse
        if ((vi.findViewById<View>(R.id.claim_response_staus)) != null) {
            vi.findViewById<View>(R.id.claim_response_staus).visibility = View.GONE
        }
        // The response card is shown for an answered claim in every case. A discarded claim needs
        // non-empty response text. A closed claim needs either non-empty text or a non-empty
        // response type. For example, a closed claim with empty text but a response type still
        // shows the card.
        if (claim.state == Claim.ClaimState.answered
            || (claim.state == Claim.ClaimState.discarded && !TextUtils.isEmpty(resp))
            || (claim.state == Claim.ClaimState.close && !TextUtils.isEmpty(resp))
            || (claim.state == Claim.ClaimState.close && !TextUtils.isEmpty(claim.authority_response_type))
        ) {
            if ((vi.findViewById<View>(R.id.claim_card_response)) != null) {
                vi.findViewById<View>(R.id.claim_card_response).visibility = View.VISIBLE
            }

            if (claim.authority_response_type != null) {
                applyText(vi, R.id.claim_response_title, claim.typeOfResponse)
                applyText(vi, R.id.claim_response_staus, claim.responseStatusTitle)

                if ((vi.findViewById<View>(R.id.claim_response_staus)) != null) {
                    val responseStatus = vi.findViewById<TextView>(R.id.claim_response_staus)
                    if (responseStatus != null) {
                        // A background id of 0 means no drawable is set, and the chip keeps
                        // whatever background the layout gave it. The text colour and visibility
                        // are applied in either case.
                        if (claim.responseStatusTitleBackground != 0) {
                            responseStatus.background =
                                responseStatus.context.getDrawable(claim.responseStatusTitleBackground)
                        }
                        responseStatus.setTextColor(
                            ContextCompat.getColor(
                                responseStatus.context,
                                claim.responseStatusTitleTextColor
                            )
                        )
                        responseStatus.visibility = View.VISIBLE

                    }
                }
            }
            // Title and text are set up to three times, and the last write wins. A logged-in
            // citizen's greeting replaces the generic one, and either greeting replaces the
            // comment title.
            if (claim.isCommentResponse) {
                val text: String = claim.authorityResponse
                applyText(vi, R.id.claim_response_title, "Комментарии к сообщению")
                applyText(vi, R.id.claim_response_desc, text)
            } else {
                val text: String = claim.authorityResponse

                if (claim.authority_response_type != null) {
                    applyText(vi, R.id.claim_response_title, "Здравствуйте, " + claim.typeOfResponse)
                }
                applyText(vi, R.id.claim_response_desc, text)
            }

            // A new UserSession is built from the view's context on every bind to read the current
            // citizen. A null citizen leaves the title from the branch above.
            val user = UserSession(vi.context).citizen
            if (user != null) {
                val text: String = claim.authorityResponse
                if (claim.authority_response_type != null) {
                    applyText(vi, R.id.claim_response_title, "Здравствуйте, " + user.name + " " + claim.typeOfResponse)
                }
                applyText(vi, R.id.claim_response_desc, text)
            }

        } else if ((vi.findViewById<View>(R.id.claim_card_response)) != null) {
            vi.findViewById<View>(R.id.claim_card_response).visibility = View.GONE
        }

        // The rate, reject and recall buttons are wired and toggled only when both rate and reject
        // exist in the layout. Each click passes this claim and index with its own action type.
        if ((vi.findViewById<View>(R.id.rate)) != null && (vi.findViewById<View>(R.id.reject)) != null) {
            vi.findViewById<View>(R.id.rate).setOnClickListener {
                run {
                    Log.d("REQ", "onRate")
                    action.onAction(
                        Action(
                            vi,
                            index,
                            claim,
                            Action.claim.onClaimRate
                        ), null
                    )
                }
            }

            vi.findViewById<View>(R.id.reject).setOnClickListener {
                run {
                    Log.d("REQ", "onReject")
                    action.onAction(
                        Action(
                            vi,
                            index,
                            claim,
                            Action.claim.onAppealClaim
                        ), null
                    )
                }
            }

            vi.findViewById<View>(R.id.recall).setOnClickListener {
                run {
                    Log.d("REQ", "onRecall")
                    action.onAction(
                        Action(
                            vi,
                            index,
                            claim,
                            Action.claim.onRecallClaim
                        ), null
                    )
                }
            }
            // Reject is made visible first and hidden again unless the claim is answered or
            // closed. Rate appears in those two states only while the claim has no appeals.
            vi.findViewById<View>(R.id.reject).setVisibility(View.VISIBLE)
            if (claim.state != Claim.ClaimState.answered
                && claim.state != Claim.ClaimState.close
            ) {
                vi.findViewById<View>(R.id.rate).visibility = View.GONE
                vi.findViewById<View>(R.id.reject).setVisibility(View.GONE)
            } else {
                val apellations: ArrayList<Claim>? = claim.apellations
                if (apellations == null || apellations.size == 0) {
                    vi.findViewById<View>(R.id.rate).visibility = View.VISIBLE
                } else {
                    vi.findViewById<View>(R.id.rate).visibility = View.GONE
                }
            }
            // Recall is offered only while the claim is registered, in work or under moderation.
            if (claim.state != Claim.ClaimState.registered
                && claim.state != Claim.ClaimState.in_work
                && claim.state != Claim.ClaimState.moderation
            ) {
                vi.findViewById<View>(R.id.recall).visibility = View.GONE
            } else {
                vi.findViewById<View>(R.id.recall).visibility = View.VISIBLE
            }
        }


        // Any existing appeal hides recall and reject after the block above, and overrides the
        // visibility it set for them.
        val apellations: ArrayList<Claim>? = claim.apellations
        if (apellations != null && apellations.size != 0) {
            vi.findViewById<View>(R.id.recall).visibility = View.GONE
            vi.findViewById<View>(R.id.reject).visibility = View.GONE
        }

        // A user_rate of -1 is treated as "not rated". Any other value hides the rate button and
        // shows the rating card with its stars; for example, 3 fills stars one to three. When the
        // rating is -1, only the rating card is hidden.
        if ((vi.findViewById<View>(R.id.rate)) != null && (vi.findViewById<View>(R.id.rate_card)) != null && claim.user_rate != -1) {
            vi.findViewById<View>(R.id.rate).visibility = View.GONE
            vi.findViewById<CardView>(R.id.rate_card).visibility = View.VISIBLE
            setStars(vi, claim, vi, vi.getContext(), claim.user_rate)
        } else if ((vi.findViewById<View>(R.id.rate_card)) != null && claim.user_rate == -1) {
            vi.findViewById<View>(R.id.rate_card).visibility = View.GONE
        }


        //status history
        var history: ArrayList<ArrayList<String>> = ArrayList()
        // Each history entry is read as a list whose element 0 is a date-time string and element 1
        // a status code. Entries with the code "on_confirm" are left out of the list.
        claim.status_history.forEach {run {
            if (!it.get(1).equals("on_confirm")) {
                history.add(it)
            }
        }}

        // The filtered entries are reversed before display, so the last entry of status_history is
        // shown first.
        history = ArrayList(history.reversed())

        // With an empty filtered history the container is not touched, so rows from a previous
        // bind stay in place.
        if (history.size >= 1) {
            val statusHistoryLayer: LinearLayout? = (vi.findViewById<LinearLayout>(R.id.statusHistory))
            statusHistoryLayer?.let {
                // Old rows are cleared before each rebuild, so binding the same view again does
                // not add duplicate rows.
                statusHistoryLayer.removeAllViews()
                for (item in history) {
                    val view = LayoutInflater.from(vi.getContext())
                        .inflate(R.layout.xml_history_status_cell, null)

                    // A date such as "YYYY-MM-DD hh:mm" is cut at the space and then at the
                    // dashes. With three parts it is shown as day, month abbreviation and year.
                    // Any other shape leaves the time text as inflated.
                    val rawDate: String = item.get(0)
                    if (rawDate.length != 0) {
                        val dateSplit: List<String> = (rawDate.split(" "))
                        val split: List<String>? = (dateSplit[0]?.split("-"))
                        if (split != null) {
                            if (split.size == 3) {
                                applyText(
                                    view, R.id.time,
                                    split[2] + " " + getMonth(split[1]) + " " + split[0]
                                )
                            }
                        }
                    }
                    val status: TextView = view.findViewById(R.id.status)
                    status.text = claim.state(item.get(1))

                    // The divider is hidden on the row whose entry is found at the last index, so
                    // no line trails below the final status.
                    if (history.indexOf(item) == history.size - 1) {
                        view.findViewById<View>(R.id.divLine).visibility = View.GONE
                    }

                    statusHistoryLayer.addView(view)
                }
            }
        }

        // The progress strip is set last. setProgress returns at once on layouts without the
        // registered step view.
        setProgress(vi, claim)
        System.out.print("claimPresenter -> end")
    }

    /**
     * Star views are found by name, rate_star1 to rate_star5, through getIdentifier. All five are
     * reset to empty, then stars 1 to user_rate are filled. A rating of 0 or less makes the second
     * range empty, so no star is filled.
     */
    private fun setStars(view: View, claim: Claim, cell: View, context: Context, user_rate: Int) {
        for (i in 1..5) {
            val resID = context.getResources().getIdentifier("rate_star$i", "id", context.packageName)
            cell?.findViewById<ImageView>(resID)?.setImageResource(pro.rnds.appres.R.drawable.ic_rate_star_empty)
        }
        val rateActiveDrawableID: Int = pro.rnds.appres.R.drawable.ic_star_active
        for (i in 1..user_rate) {
            val resID = context.getResources().getIdentifier("rate_star$i", "id", context.packageName)
            cell?.findViewById<ImageView>(resID)?.setImageResource(rateActiveDrawableID)
        }
        val desc: TextView = view.findViewById<TextView>(R.id.rate_desc)
        // Ratings 1 to 5 each pick a fixed description. Any other value keeps the text already in
        // the view, and non-empty user feedback replaces the description in every case.
        when (user_rate) {
            1 -> desc.text = "Проблема не устранена"
            2 -> desc.text = "Проблема устранена плохо"
            3 -> desc.text = "Проблема устранена нормально"
            4 -> desc.text = "Проблема устранена хорошо"
            5 -> desc.text = "Проблема устранена отлично"
        }
        if (!TextUtils.isEmpty(claim.user_feedback)
        ) {
            desc.text = claim.user_feedback
        }
    }

    private fun getMonth(mo: String): String {
        // The month number, such as "05", is parsed with pattern MM and formatted with MMM in the
        // default locale, giving that locale's short month name. Text that cannot be parsed makes
        // parse throw.
        val inputFormat: DateFormat = SimpleDateFormat("MM")
        val date: Date = inputFormat.parse(mo)
        val outputFormat: DateFormat = SimpleDateFormat("MMM")
        return outputFormat.format(date)
    }

    /**
     * Colours four step views blue up to the stage the claim has reached and grey after it, and
     * picks a matching badge image. Layouts without the registered view are skipped entirely. The
     * badge is optional and is handled through null checks.
     */
    fun setProgress(vi: View, claim: Claim) {
        val registered: ImageView? = vi.findViewById<ImageView>(R.id.registered)
        if (registered == null) return
        val in_work: ImageView? = vi.findViewById<ImageView>(R.id.in_work)
        val answered: ImageView = vi.findViewById<ImageView>(R.id.answered)
        val close: ImageView = vi.findViewById<ImageView>(R.id.close)

        val badge: ImageView? = vi.findViewById<ImageView>(R.id.badgeView)
        // The badge is cleared with resource 0 first, so a state that matches no branch below is
        // left without a badge image.
        if (badge != null) badge.setImageResource(0)

        if (claim.state == Claim.ClaimState.answered) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress3)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == Claim.ClaimState.moderation) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress0)
            registered.setBackgroundColor(Color.GRAY)
            in_work!!.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == Claim.ClaimState.registered) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress1)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == Claim.ClaimState.close) {
            // A closed claim starts with the progress4 badge and then swaps it for the star badge
            // of its rating. A rating of 0 gives stars0, and 1 to 5 give stars1 to stars5. Any
            // other value, such as -1, keeps progress4.
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress4)
            if (claim.user_rate != 0) {
                if (claim.user_rate == 1) {
                    if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars1)
                } else if (claim.user_rate == 2) {
                    if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars2)
                } else if (claim.user_rate == 3) {
                    if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars3)
                } else if (claim.user_rate == 4) {
                    if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars4)
                } else if (claim.user_rate == 5) {
                    if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars5)
                }
            } else {
                if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.stars0)
            }
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == Claim.ClaimState.draft) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress0)
            registered.setBackgroundColor(Color.GRAY)
            in_work!!.setBackgroundColor(Color.GRAY)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == Claim.ClaimState.in_work) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress2)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.GRAY)
            close.setBackgroundColor(Color.GRAY)
        } else if (claim.state == Claim.ClaimState.rejected) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress4)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == Claim.ClaimState.discarded) {
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress4)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.BLUE)
        } else if (claim.state == Claim.ClaimState.on_confirm) {
            // on_confirm shows the same strip and badge as answered: the first three steps blue
            // and close grey.
            if (badge != null) badge.setImageResource(pro.rnds.appres.R.drawable.progress3)
            registered.setBackgroundColor(Color.BLUE)
            in_work!!.setBackgroundColor(Color.BLUE)
            answered.setBackgroundColor(Color.BLUE)
            close.setBackgroundColor(Color.GRAY)
        }
    }

}
