package pro.rnds.core.api

import java.io.Serializable

/**
 * Why and until when the citizen is blocked, from the session's "blocked" object.
 */
class BlockedInfo(var reason: String, var date_end: String) : Serializable
