package pro.rnds.network.parser

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.json.JSONObject

import pro.rnds.core.api.BlockedInfo
import pro.rnds.core.api.UserSession

class UserSessionSerializer : JsonDeserializer<UserSession> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): UserSession {
        // "blocked" is either a boolean or an object with reason/date_end,
        // so it is dropped before default parsing and filled in by hand
        val originalString = json?.toString()
        val jsonObject = JSONObject(originalString)
        var blocked = jsonObject.optJSONObject("citizen")?.remove("blocked")
        val gson = Gson()

        val userSession = gson.fromJson(jsonObject.toString(), UserSession::class.java)
        blocked = json?.toString()
        val node = JSONObject(blocked).optJSONObject("citizen")
        val blockedObject = node?.opt("blocked")
        if ( blockedObject is Boolean) {
           userSession.citizen?.let {
               it._blocked = blockedObject
           }
        }else{
            // A session without a citizen, or a citizen without "blocked", leaves blocked unset
            node?.optJSONObject("blocked")?.let { blockedJson ->
                userSession.citizen?.blocked = BlockedInfo(blockedJson.getString("reason"), blockedJson.getString("date_end"))
            }
        }
        return userSession
    }
}
