/*
 * Shows the stored citizen's email and phone and lets them switch push, SMS and email
 * notifications. onViewCreated fills the switches from the saved UserSession before it attaches
 * listeners. After that, every switch change posts the state of all three switches to the settings
 * endpoint. onSuccess copies the switch states into the session and saves it, while onError resets
 * the switches to the saved values.
 */
package pro.rnds.appeal.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import org.json.JSONObject

import pro.rnds.appeal.R
import pro.rnds.core.BasicData
import pro.rnds.core.BasicFragment
import pro.rnds.core.api.UserSession
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction

class FR_AppSettings : BasicFragment(),BasicNetworkRequestCallback, CompoundButton.OnCheckedChangeListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.app_settings, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var session = UserSession(requireContext())
        var userSession = session.citizen
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // With no stored citizen, the switches keep their layout defaults, no listeners are
        // attached and no contact details are shown.
        if (userSession != null) {
            view.findViewById<Switch>(R.id.pushSettings)?.setChecked(userSession.getSettings().push_notifications)
            view.findViewById<Switch>(R.id.smsSettings)?.setChecked(userSession.getSettings().sms_notifications)
            view.findViewById<Switch>(R.id.emailSettings)?.setChecked(userSession.getSettings().email_notifications)
            // Listeners are attached only after the initial setChecked calls, so loading the saved
            // values does not send an update.
            view.findViewById<Switch>(R.id.pushSettings)?.setOnCheckedChangeListener(this)
            view.findViewById<Switch>(R.id.smsSettings)?.setOnCheckedChangeListener(this)
            view.findViewById<Switch>(R.id.emailSettings)?.setOnCheckedChangeListener(this)

            view.findViewById<TextView>(R.id.user_email)?.setText(userSession.email)
            try {
                var phoneUtil = PhoneNumberUtil.getInstance()
                // A number with a leading + keeps its own country code, and a number without one
                // is read as a US national number.
                var phoneNumber = phoneUtil.parse(userSession.getPhone(), "US")
                val ph = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                view.findViewById<TextView>(R.id.user_phone)?.setText(ph)
            } catch (e: NumberParseException) {
                try{
                    var phoneUtil = PhoneNumberUtil.getInstance()
                    // If the first parse throws, the stored value is tried again with +7 in front,
                    // so digits D become +7D.
                    var phoneNumber = phoneUtil.parse("+7"+userSession.getPhone(), "US")
                    val ph = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    view.findViewById<TextView>(R.id.user_phone)?.setText(ph)
                }catch (e:NumberParseException)
                {
                    // Both parses failed, so the phone field is left blank.
                    view.findViewById<TextView>(R.id.user_phone)?.setText("")
                    e.printStackTrace()
                }
                e.printStackTrace()
            }

        }

    }


    /**
     * Sends {"settings": {sms_notifications, email_notifications, push_notifications}} built from
     * the current switches with the settings CHANGE request. The progress bar shown here stays
     * visible until onSuccess or onError hides it.
     */
    private fun updateSettings(){
      var postBody = JSONObject()
      var settings  = JSONObject()
      // If the view is gone, the request still goes out with an empty settings object.
      view?.let { view ->
        var saveProgress = view.findViewById<ProgressBar>(R.id.saveProgress)
        saveProgress.setVisibility(View.VISIBLE)
        settings.putOpt("sms_notifications",view.findViewById<Switch>(R.id.smsSettings).isChecked)
        settings.putOpt("email_notifications",view.findViewById<Switch>(R.id.emailSettings).isChecked)
        settings.putOpt("push_notifications",view.findViewById<Switch>(R.id.pushSettings).isChecked)
      }
      postBody.putOpt("settings",settings)
      var request = Api.Settings.CHANGE.buildBasicRequest()
      request.addJSONbody(postBody)
        request.send(this)
    }
        /**
         * The session takes the switch states at the moment the response arrives, not when the
         * request was sent. If a switch was changed meanwhile, that change has its own request in
         * flight.
         */
        override fun onSuccess(data: BasicData) {
            view?.findViewById<ProgressBar>(R.id.saveProgress)?.setVisibility(View.GONE)
            view?.let { view ->
                var session = UserSession(context!!)
                var userSession = session.citizen
                if(userSession != null){
                    userSession.getSettings().sms_notifications = view.findViewById<Switch>(R.id.smsSettings).isChecked
                    userSession.getSettings().email_notifications = view.findViewById<Switch>(R.id.emailSettings).isChecked
                    userSession.getSettings().push_notifications = view.findViewById<Switch>(R.id.pushSettings).isChecked

                    // Saving makes these values the baseline that onError restores.
                    userSession.save(context!!)

                }
            }

        }

        /**
         * Switches are reset to the saved session, which only onSuccess updates. setChecked also
         * fires onCheckedChanged for any switch whose state changes, which starts another update.
         */
        override fun onError(errorMessage: ErrorAction?) {
            view?.findViewById<ProgressBar>(R.id.saveProgress)?.setVisibility(View.GONE)
            // A screen already left has no switches to reset.
            val context = context ?: return
            var sess =UserSession(context)
            var userSession = sess.citizen
            if (userSession != null) {
                view?.findViewById<Switch>(R.id.pushSettings)?.setChecked(userSession.getSettings().push_notifications)
                view?.findViewById<Switch>(R.id.smsSettings)?.setChecked(userSession.getSettings().sms_notifications)
                view?.findViewById<Switch>(R.id.emailSettings)?.setChecked(userSession.getSettings().email_notifications)
            }
        }

    /**
     * Runs for each switch whose state changes, whether the user changed it or onError called
     * setChecked. Each call sends one request carrying all three values.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
         updateSettings()
    }



}
