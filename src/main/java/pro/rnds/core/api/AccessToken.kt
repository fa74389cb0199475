package pro.rnds.core.api

import android.content.Context
import org.json.JSONObject
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.preference.SharedPreferenceUtils

private const val access_token_key = "access_token_key"

/**
 * The OAuth token of the signed-in citizen, built from the token endpoint's reply or restored from
 * the preferences; saveData also stores the session given through setSession.
 */
class AccessToken() : BasicData() {

    var token: String? = null

    private var session: UserSession? = null

    constructor(json: JSONObject) : this() {
        token = json.optString("access_token")
    }

    constructor(c: Context) : this() {
        token = SharedPreferenceUtils.getString(c, access_token_key, "").ifEmpty { null }
    }

    fun setSession(session: UserSession?) {
        this.session = session
    }

    fun isAuth(): Boolean {
        return !token.isNullOrEmpty()
    }

    fun saveData(c: Context) {
        SharedPreferenceUtils.setString(c, access_token_key, token)
        session?.saveData(c)
    }

    /**
     * Drops the token together with the stored session and citizen.
     */
    fun remove(c: Context) {
        SharedPreferenceUtils.remove(c, access_token_key)
        UserSession(c).remove(c)
    }

    override var id: Int = 0

    override val presenter: BasicPresenter?
        get() = null
}
