package pro.rnds.core.api

import android.content.Context
import pro.rnds.appres.R

/**
 * Server addresses and OAuth client credentials; loadSettings fills them from the string
 * resources when the application starts.
 */
object ServerSettings {

    var DEFAULT_BG_SERVER = ""
    var DEFAULT_AUTH_SERVER = ""
    var DEFAULT_SERVER_CLIENT_ID = ""
    var DEFAULT_SERVER_CLIENT_SECRET = ""

    const val API_PATH = "/api"
    const val USER_PATH = "/api/user"

    fun loadSettings(context: Context) {
        DEFAULT_BG_SERVER = context.getString(R.string.s_data_server)
        DEFAULT_AUTH_SERVER = context.getString(R.string.s_auth_server)
        DEFAULT_SERVER_CLIENT_ID = context.getString(R.string.s_auth_client_id)
        DEFAULT_SERVER_CLIENT_SECRET = context.getString(R.string.s_auth_client_secret)
    }
}
