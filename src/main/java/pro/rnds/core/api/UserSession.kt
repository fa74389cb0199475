/*
 * Keeps a session's base URI, expiration time and optional User, and mirrors them in shared
 * preferences under the keys from UserSessionKt. The Context constructor loads them, saveData
 * writes them back and remove deletes them, and each of the three hands the user part to the User
 * object.
 */
package pro.rnds.core.api

import android.content.Context
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.preference.SharedPreferenceUtils

class UserSession() : BasicData(){

    var baseURI: String = ""
    var expirationDate: Long = 0


    var citizen: User? = null

    /**
     * Keys that are missing leave the field defaults in place, an empty URI and an expiration of
     * 0.
     */
    constructor(c: Context) : this() {
        this.expirationDate = SharedPreferenceUtils.getLong(c, session_expire_key, expirationDate)
        this.baseURI = SharedPreferenceUtils.getString(c, base_uri_key, baseURI)
        this.citizen = User(c)
    }

    fun remove(c: Context){
        SharedPreferenceUtils.remove(c, base_uri_key)
        SharedPreferenceUtils.remove(c, session_expire_key)
        if (citizen != null)
            citizen!!.remove(c)
    }

    fun saveData(c: Context){
        SharedPreferenceUtils.setString(c, base_uri_key, baseURI)
        SharedPreferenceUtils.setLong(c, session_expire_key, expirationDate)

        if (citizen != null)
            citizen!!.save(c)
    }

    override var id: Int get() {
        return 0
    }

    set(id) {

    }

    override val presenter: BasicPresenter? get() {
        return null
    }

}
