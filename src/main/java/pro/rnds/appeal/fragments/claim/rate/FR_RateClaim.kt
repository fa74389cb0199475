/*
 * Shows a full-screen, bottom-anchored dialog where the user gives a claim a rating from 1 to 5
 * stars, can add a text comment, and sends both. A tap on a star goes through onClick, which
 * stores userRate and redraws the stars with setStars. The send button checks that a rate was
 * chosen, posts it with the claim through the activity's network layer, and on success passes the
 * rate to callback and closes.
 */
package pro.rnds.appeal.fragments.claim.rate

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import pro.rnds.appeal.R
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.BasicFragment
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.RequestErrorShow

class FR_RateClaim : BasicFragment(),View.OnClickListener {

    /**
     * Inflated in onCreateDialog, which the dialog fragment runs before onCreateView, so
     * onCreateView can return it; reading it earlier throws because it is lateinit.
     */
    lateinit var customView:View
    /**
     * Set by the host, and it gets the rate only after the server accepts it; when null, nobody is
     * told.
     */
    var callback:onClaimRated? = null
    var claim:BasicData? = null
    /**
     * Each of these getters searches the fragment view on every access and throws if the view does
     * not exist yet, so use them only from onViewCreated onwards.
     */
    val rate_star1 get() = requireView().findViewById(R.id.rate_star1) as View
    val rate_star2 get() = requireView().findViewById(R.id.rate_star2) as View
    val rate_star3 get() = requireView().findViewById(R.id.rate_star3) as View
    val rate_star4 get() = requireView().findViewById(R.id.rate_star4) as View
    val rate_star5 get() = requireView().findViewById(R.id.rate_star5) as View
    val rate_desc get() = requireView().findViewById(R.id.rate_desc) as TextView
    val close_rate get() = requireView().findViewById(R.id.close_rate) as View
    val sendRate get() = requireView().findViewById(R.id.sendRate) as TextView
    val userCommentLabel get() = requireView().findViewById(R.id.userCommentLabel) as TextInputEditText
    /**
     * The chosen rating stays 0 until a star is tapped, and 0 blocks sending.
     */
    var userRate:Int = 0

    companion object{
        @JvmStatic
        val EXTRAS_CLAIM = "EXTRAS_CLAIM"
    }

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        // Stays null when the argument is missing or is not a BasicData.
        claim = (arguments?.getSerializable(EXTRAS_CLAIM)) as? BasicData
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View?{
        return customView
    }

    override fun onCreateDialog(savedInstanceState:Bundle?):Dialog{
        customView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_rate, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(customView).create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wlp = dialog.window!!.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        // The window fills the screen, sits at the bottom, has a transparent background and no
        // dimming behind it.
        wlp.gravity = Gravity.BOTTOM
        wlp.dimAmount = 0.0f
        dialog.window!!.attributes = wlp
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onClick(v:View?){
        // Each star is compared by identity; any other view leaves userRate unchanged but still
        // redraws the stars.
        if(v == rate_star1){
            userRate = 1
            rate_desc.text = "Проблема не устранена"
        }else if(v == rate_star2){
            userRate = 2
            rate_desc.text = "Проблема устранена плохо"
        }else if(v == rate_star3){
            userRate = 3
            rate_desc.text = "Проблема устранена нормально"
        }else if(v == rate_star4){
            userRate = 4
            rate_desc.text = "Проблема устранена хорошо"
        }else if(v == rate_star5){
            userRate = 5
            rate_desc.text = "Проблема устранена отлично"
        }
        setStars()
    }

    // Star views are looked up by their resource name "rate_starN"
    fun setStars(){
        // All five stars are cleared first so that lowering the rate empties the higher ones; for
        // example, going from 4 to 2 empties stars 3 and 4.
        for(i in 1..5){
            val stringIdRes:String = "rate_star$i"
            val idRes = requireContext().resources.getIdentifier(stringIdRes, "id", requireContext().packageName)
            this@FR_RateClaim.view?.findViewById<ImageView>(idRes)?.setImageResource(pro.rnds.appres.R.drawable.ic_rate_star_empty)
        }
        // Fills stars 1 through userRate; when userRate is 0 the range 1..0 is empty, so every
        // star stays empty.
        for(i in 1..userRate){
            val stringIdRes:String = "rate_star$i"
            val idRes = requireContext().resources.getIdentifier(stringIdRes, "id", requireContext().packageName)
            this@FR_RateClaim.view?.findViewById<ImageView>(idRes)?.setImageResource(pro.rnds.appres.R.drawable.ic_star_active)
        }
    }
    override fun onViewCreated(view:View, savedInstanceState:Bundle?){
        super.onViewCreated(view, savedInstanceState)
        rate_star1.setOnClickListener(this)
        rate_star2.setOnClickListener(this)
        rate_star3.setOnClickListener(this)
        rate_star4.setOnClickListener(this)
        rate_star5.setOnClickListener(this)

        close_rate.setOnClickListener {
            dismissAllowingStateLoss()
        }

        sendRate.setOnClickListener {
            // The comment text may be empty, but a rate is required.
            if(userRate == 0){
                Toast.makeText(context,"Необходимо оценить консультацию",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            val arg = Bundle()
            // The claim goes in the bundle under "object", and the rate fields go into the JSON as
            // strings; a null claim is passed as null.
            arg.putSerializable("object", claim)
            val paramsInObj = JSONObject()
            paramsInObj.put("user_rate_time", 0.toString())
            paramsInObj.put("user_rate",userRate.toString())
            paramsInObj.put("user_feedback", userCommentLabel.text.toString())
            // The button is disabled before sending so that repeated taps cannot start a second
            // request while one is pending.
            sendRate.isEnabled = false
            val basicRequest = (activity as? BasicActivity)?.appNetwork?.claimRate(arg, paramsInObj)
            basicRequest?.send(object : BasicNetworkRequestCallback {
                override fun onSuccess(data:BasicData){
                    // The rate is reported only after the server confirms it, and then the dialog
                    // closes.
                    callback?.onRate(userRate)
                    dismiss()
                }

                override fun onError(errorMessage:ErrorAction?){
                    // A RequestErrorShow keeps the dialog open and shows its message in an alert;
                    // the rate can then be sent again.
                    if(errorMessage is RequestErrorShow){
                        sendRate.isEnabled = true
                        AlertDialog.Builder(requireContext()).setTitle("Возникла ошибка оценки консультации").setMessage(errorMessage.message).setPositiveButton("Хорошо", null).create().show()
                    }else{
                        dismiss()
                        sendRate.isEnabled = true
                    }
                }

            })
        }


    }
}
