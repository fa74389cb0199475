/*
 * Holds a citizen's profile, block state and notification settings, and mirrors them in shared
 * preferences. The Context constructor reads each key, save writes the same keys, and remove
 * deletes them, so these three must stay in step when a field is added. phone and settings are
 * private and are read only through their getters.
 */
package pro.rnds.core.api

import android.content.Context
import java.io.Serializable
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.preference.SharedPreferenceUtils

/**
 * These are the preference keys for the three notification flags in Settings.
 */
private const val push_notifications_key = "push_notifications_key"
private const val sms_notifications_key = "sms_notifications_key"
private const val email_notifications_key = "email_notifications_key"

/**
 * The citizen of a session. Field names follow the session JSON so Gson fills them; "blocked" is
 * set by UserSessionSerializer: _blocked when it is a boolean, blocked when it is an object.
 */
class User() : BasicData() {

    var login: String = ""
    var surname: String = ""
    var name: String = ""
    var patronymic: String = ""
    var address: String = ""
    var email: String = ""
    private var phone: String = ""
    /**
     * A fresh Settings has all three notifications off.
     */
    private var settings: Settings = Settings()

    var _blocked: Boolean = false
    var blocked: BlockedInfo? = null

    class Settings : Serializable {
        var push_notifications: Boolean = false
        var sms_notifications: Boolean = false
        var email_notifications: Boolean = false
    }

    /**
     * Restores the saved citizen; missing keys keep the defaults.
     */
    constructor(c: Context) : this() {
        login = SharedPreferenceUtils.getString(c, login_key, login)
        surname = SharedPreferenceUtils.getString(c, surname_key, surname)
        name = SharedPreferenceUtils.getString(c, name_key, name)
        patronymic = SharedPreferenceUtils.getString(c, patronymic_key, patronymic)
        address = SharedPreferenceUtils.getString(c, address_key, address)
        email = SharedPreferenceUtils.getString(c, email_key, email)
        phone = SharedPreferenceUtils.getString(c, phone_key, phone)
        // If no block flag was ever saved, _blocked keeps its default of false.
        _blocked = SharedPreferenceUtils.getBoolean(c, blocked_key, _blocked)
        val reason = SharedPreferenceUtils.getString(c, reason_key, "")
        val dateEnd = SharedPreferenceUtils.getString(c, date_end_key, "")
        // BlockedInfo is rebuilt when either part was saved non-empty. For example, an empty
        // reason with a non-empty end date still yields a BlockedInfo whose reason is empty.
        if (reason.isNotEmpty() || dateEnd.isNotEmpty())
            blocked = BlockedInfo(reason, dateEnd)
        // The notification flags fall back to false rather than to the current Settings values.
        settings.push_notifications = SharedPreferenceUtils.getBoolean(c, push_notifications_key, false)
        settings.sms_notifications = SharedPreferenceUtils.getBoolean(c, sms_notifications_key, false)
        settings.email_notifications = SharedPreferenceUtils.getBoolean(c, email_notifications_key, false)
    }

    fun getPhone(): String {
        return phone
    }

    fun getSettings(): Settings {
        return settings
    }

    /**
     * save writes every field, including empty strings, over whatever was stored before.
     */
    fun save(c: Context) {
        SharedPreferenceUtils.setString(c, login_key, login)
        SharedPreferenceUtils.setString(c, surname_key, surname)
        SharedPreferenceUtils.setString(c, name_key, name)
        SharedPreferenceUtils.setString(c, patronymic_key, patronymic)
        SharedPreferenceUtils.setString(c, address_key, address)
        SharedPreferenceUtils.setString(c, email_key, email)
        SharedPreferenceUtils.setString(c, phone_key, phone)
        SharedPreferenceUtils.setBoolean(c, blocked_key, _blocked)
        // A null BlockedInfo removes both keys, so a lifted block is not restored.
        SharedPreferenceUtils.setString(c, reason_key, blocked?.reason)
        SharedPreferenceUtils.setString(c, date_end_key, blocked?.date_end)
        SharedPreferenceUtils.setBoolean(c, push_notifications_key, settings.push_notifications)
        SharedPreferenceUtils.setBoolean(c, sms_notifications_key, settings.sms_notifications)
        SharedPreferenceUtils.setBoolean(c, email_notifications_key, settings.email_notifications)
    }

    /**
     * These are the thirteen keys that save writes, so after this the Context constructor yields
     * an all-default citizen.
     */
    fun remove(c: Context) {
        for (key in listOf(login_key, surname_key, name_key, patronymic_key, address_key, email_key,
                phone_key, blocked_key, reason_key, date_end_key, push_notifications_key,
                sms_notifications_key, email_notifications_key))
            SharedPreferenceUtils.remove(c, key)
    }

    /**
     * id stays 0 unless it is set, so it does not identify the citizen.
     */
    override var id: Int = 0

    override val presenter: BasicPresenter?
        get() = null
}
