/*
 * Stands in for the city's claims backend and its sign-in (OAuth) server, which cannot be had here:
 * a plain in-memory server speaking the contract in shared/API.md. Categories, the citizen and
 * any starting claims come from a seed file; every answer is computed from the state in memory.
 */
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

private const val COOKIE = "stub_session"
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
private val ANSWERABLE = setOf("answered", "close")
private val RECALLABLE = setOf("moderation", "registered", "in_work")

private fun stamp(t: LocalDateTime = LocalDateTime.now()): String = t.format(STAMP)

private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o ->
    for ((k, v) in pairs) when (v) {
        null -> o.add(k, null)
        is JsonElement -> o.add(k, v)
        is Number -> o.addProperty(k, v)
        is Boolean -> o.addProperty(k, v)
        else -> o.addProperty(k, v.toString())
    }
}

private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

class StubServer(val port: Int, seedFile: File) {
    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val clientId = seed.str("client_id")!!
    private val clientSecret = seed.str("client_secret")!!
    private val classifiers = seed.getAsJsonArray("classifiers")
    val citizen: JsonObject = seed.getAsJsonObject("citizen")
    val claims = sortedMapOf<Int, JsonObject>()
    val comments = HashMap<Int, JsonArray>()
    val deviceTokens = ArrayList<String>()
    val uploads = HashMap<Int, Pair<JsonObject, ByteArray>>()
    private val codes = HashSet<String>()
    private val tokens = HashSet<String>()
    private val sessions = HashSet<String>()
    private var nextUpload = 1
    private var server: HttpServer? = null

    init {
        fillClassifiers(classifiers)
        seed.getAsJsonArray("claims")?.forEach { seedClaim(it.asJsonObject) }
    }

    fun start() {
        server = HttpServer.create(InetSocketAddress(port), 0).apply {
            createContext("/") { ex ->
                try { handle(ex) } catch (e: Exception) { e.printStackTrace() } finally { ex.close() }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- seed ----

    private fun fillClassifiers(list: JsonArray) {
        list.forEachIndexed { i, e ->
            val c = e.asJsonObject
            if (!c.has("description")) c.addProperty("description", "")
            if (!c.has("updated_at")) c.addProperty("updated_at", "2024-01-15 10:00:00")
            if (!c.has("position")) c.addProperty("position", i + 1)
            if (!c.has("children")) c.add("children", JsonArray())
            fillClassifiers(c.getAsJsonArray("children"))
        }
    }

    // A seed claim names its states in "history" (one day apart, starting "days_ago" days back),
    // may carry authority attachments as {"filename", "content_type", "kind", "text"} and comments.
    private fun seedClaim(s: JsonObject) {
        val start = LocalDateTime.now().minusDays(s.remove("days_ago")?.asLong ?: 0)
        val history = JsonArray()
        s.remove("history").asJsonArray.forEachIndexed { i, st ->
            history.add(JsonArray().apply { add(stamp(start.plusDays(i.toLong()))); add(st.asString) })
        }
        val atts = JsonArray()
        s.remove("attachments")?.asJsonArray?.forEach {
            val a = it.asJsonObject
            atts.add(store(a.str("filename")!!, a.str("content_type")!!, a.get("kind").asInt, a.str("text")!!.toByteArray()))
        }
        val notes = s.remove("comments")?.asJsonArray
        val claim = newClaim(s.get("id").asInt, s, atts)
        claim.addProperty("state", history.last().asJsonArray[1].asString)
        claim.add("status_history", history)
        claim.addProperty("created_at", history.first().asJsonArray[0].asString)
        claim.addProperty("updated_at", history.last().asJsonArray[0].asString)
        for (k in listOf("authority_response", "authority_response_type", "user_rate", "user_feedback"))
            s.get(k)?.let { claim.add(k, it) }
        notes?.forEach { addComment(claim.get("id").asInt, it.asJsonObject.str("text")!!) }
    }

    // ---- model ----

    private fun newClaim(id: Int, f: JsonObject, attachments: JsonArray): JsonObject {
        val classifierId = f.get("classifier_id")?.asInt ?: 0
        val now = stamp()
        val claim = obj(
            "id" to id,
            "parent_id" to f.str("parent_id")?.takeIf { it.isNotEmpty() }?.toInt(),
            "pos_lat" to (f.str("pos_lat")?.toDouble() ?: 0.0),
            "pos_lon" to (f.str("pos_lon")?.toDouble() ?: 0.0),
            "title" to (f.str("title") ?: ""),
            "description" to (f.str("description") ?: ""),
            "address" to (f.str("address") ?: ""),
            "state" to "moderation",
            "status_history" to JsonArray().apply { add(JsonArray().apply { add(now); add("moderation") }) },
            "authority_response" to "",
            "authority_response_type" to "",
            "user_rate" to -1,
            "user_feedback" to "",
            "created_at" to now,
            "updated_at" to now,
            "classifier" to (classifierName(classifiers, classifierId) ?: ""),
            "classifier_id" to classifierId,
            "attachments" to attachments,
        )
        claims[id] = claim
        return claim
    }

    private fun classifierName(list: JsonArray, id: Int): String? {
        for (e in list) {
            val c = e.asJsonObject
            if (c.get("id").asInt == id) return c.str("name")
            classifierName(c.getAsJsonArray("children"), id)?.let { return it }
        }
        return null
    }

    private fun render(claim: JsonObject): JsonObject = claim.deepCopy().also { out ->
        val id = claim.get("id").asInt
        out.add("apellations", JsonArray().apply {
            claims.values.filter { it.get("parent_id")?.takeIf { p -> !p.isJsonNull }?.asInt == id }
                .forEach { add(render(it)) }
        })
    }

    private fun setState(claim: JsonObject, state: String) {
        val now = stamp()
        claim.addProperty("state", state)
        claim.getAsJsonArray("status_history").add(JsonArray().apply { add(now); add(state) })
        claim.addProperty("updated_at", now)
    }

    private fun addComment(claimId: Int, text: String) {
        comments.getOrPut(claimId) { JsonArray() }.add(obj(
            "text" to text,
            "created" to stamp(),
            "author" to obj("id" to "1", "type" to "authority", "name" to "Администрация города"),
            "attachment" to JsonArray(),
        ))
    }

    private fun store(filename: String, type: String, kind: Int, bytes: ByteArray): JsonObject {
        val id = nextUpload++
        val path = "/uploads/$id/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20")
        val att = obj("id" to id, "filename" to filename, "original" to path, "preview" to path,
            "thumb" to path, "content_type" to type, "kind" to kind)
        uploads[id] = att to bytes
        return att
    }

    private fun blockedReason(): String? =
        citizen.get("blocked")?.takeIf { it.isJsonObject }?.asJsonObject?.str("reason")

    private fun error(message: String) = obj("error" to obj("message" to message))

    // ---- HTTP ----

    private class Call(val ex: HttpExchange, val body: ByteArray) {
        val method: String = ex.requestMethod
        val path: String = ex.requestURI.rawPath
        val query = params(ex.requestURI.rawQuery)
        val json: JsonObject by lazy {
            val text = String(body, Charsets.UTF_8)
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        }

        fun send(code: Int, bytes: ByteArray, type: String = "application/json; charset=utf-8") {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        }

        fun reply(code: Int, el: JsonElement) = send(code, gson.toJson(el).toByteArray())
    }

    private fun handle(ex: HttpExchange) {
        val c = Call(ex, ex.requestBody.readBytes())
        val p = c.path
        when {
            c.method == "GET" && p == "/about" -> c.send(200, ABOUT.toByteArray(), "text/html; charset=utf-8")
            c.method == "GET" && p == "/oauth/authorizations/new" -> authorize(c)
            c.method == "POST" && p == "/oauth/access_tokens" -> accessToken(c)
            c.method == "POST" && p == "/api/session" -> session(c)
            c.method == "GET" && p == "/api/classifiers" -> c.reply(200, classifiers)
            c.method == "GET" && p.startsWith("/uploads/") -> {
                val up = uploads[p.split("/")[2].toIntOrNull()]
                if (up == null) c.reply(404, error("not found"))
                else c.send(200, up.second, up.first.str("content_type")!!)
            }
            p.startsWith("/api/user/") ->
                if (cookie(ex) in sessions) user(c, p.removePrefix("/api/user/").split("/"))
                else c.reply(401, obj("error" to "session expired, relogin"))
            c.method == "POST" && p.startsWith("/admin/") -> admin(c, p.removePrefix("/admin/").split("/"))
            else -> c.reply(404, error("not found"))
        }
    }

    private fun cookie(ex: HttpExchange): String? =
        ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter("=")

    /**
     * Unlike a standard OAuth 2.0 authorization endpoint, which first has the user sign in and
     * approve, this one issues a code at once for any request that carries the right client_id and
     * some redirect_uri. It also does not send a state parameter back in the redirect, which the
     * standard requires when the request includes one.
     */
    private fun authorize(c: Call) {
        val redirect = c.query["redirect_uri"]
        if (c.query["client_id"] != clientId || redirect == null)
            return c.reply(401, obj("error" to "invalid_client"))
        val code = UUID.randomUUID().toString().replace("-", "")
        codes += code
        c.ex.responseHeaders.set("Location", redirect + (if ('?' in redirect) "&" else "?") + "code=$code")
        c.send(302, ByteArray(0))
    }

    /**
     * A standard OAuth 2.0 token endpoint also checks grant_type, and checks that redirect_uri
     * matches the one used to get the code. This one checks only the client's Basic credentials
     * and that the code was issued and not yet used. It also accepts the code from the query
     * string, not only from the form body.
     */
    private fun accessToken(c: Call) {
        val basic = c.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")?.trim()
        val cred = basic?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }
        if (cred != "$clientId:$clientSecret") return c.reply(401, obj("error" to "invalid_client"))
        val form = if (c.ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
            params(String(c.body, Charsets.UTF_8)) else emptyMap()
        val code = c.query["code"] ?: form["code"]
        if (code == null || !codes.remove(code)) return c.reply(400, obj("error" to "invalid_grant"))
        val token = UUID.randomUUID().toString()
        tokens += token
        c.reply(200, obj("access_token" to token, "token_type" to "bearer", "expires_in" to 86400))
    }

    private fun session(c: Call) {
        if (c.json.str("access_token") !in tokens) return c.reply(401, obj("error" to "invalid access_token, relogin"))
        val id = UUID.randomUUID().toString()
        sessions += id
        c.ex.responseHeaders.add("Set-Cookie", "$COOKIE=$id; Path=/; HttpOnly")
        c.reply(200, obj("baseURI" to "http://localhost:$port",
            "expirationDate" to System.currentTimeMillis() + 86_400_000L, "citizen" to citizen))
    }

    private fun user(c: Call, parts: List<String>) {
        val route = parts.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        val claim = parts.getOrNull(1)?.toIntOrNull()?.let { claims[it] }
        if ('#' in route && claim == null) return c.reply(404, error("Сообщение не найдено"))
        when ("${c.method} $route") {
            "GET claims" -> c.reply(200, JsonArray().apply { claims.values.reversed().forEach { add(render(it)) } })
            "GET claims/#" -> c.reply(200, obj("claim" to render(claim!!)))
            "GET claims/#/comments" -> c.reply(200, comments[claim!!.get("id").asInt] ?: JsonArray())
            "POST claims" -> createClaim(c)
            "PUT claims/#" -> rate(c, claim!!)
            "PUT claims/#/reject" ->
                if (claim!!.str("state") !in RECALLABLE) c.reply(200, error("Это сообщение уже нельзя отозвать"))
                else { setState(claim, "rejected"); c.reply(200, obj("success" to true, "claim" to render(claim))) }
            "POST attachments" -> upload(c)
            "PUT citizen" -> {
                c.json.getAsJsonObject("settings")?.entrySet()?.forEach { (k, v) -> citizen.getAsJsonObject("settings").add(k, v) }
                c.reply(200, obj("citizen" to citizen))
            }
            "POST device_tokens" -> { deviceTokens += c.json.str("token") ?: ""; c.reply(200, obj("success" to true)) }
            else -> c.reply(404, error("not found"))
        }
    }

    private fun createClaim(c: Call) {
        blockedReason()?.let { return c.reply(200, error(it)) }
        val raw = c.json.get("claim")
        val fields = if (raw.isJsonPrimitive) JsonParser.parseString(raw.asString).asJsonObject else raw.asJsonObject
        val atts = JsonArray()
        c.json.get("attachment_ids")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.forEach { id -> uploads[id.asInt]?.let { atts.add(it.first.deepCopy()) } }
        val claim = newClaim((claims.keys.maxOrNull() ?: 0) + 1, fields, atts)
        c.reply(200, obj("claim" to render(claim)))
    }

    private fun rate(c: Call, claim: JsonObject) {
        if (claim.str("state") !in ANSWERABLE) return c.reply(200, error("Оценить можно только рассмотренное сообщение"))
        val rate = c.json.get("user_rate")?.asInt ?: -1
        if (rate !in 1..5) return c.reply(200, error("Оценка должна быть от 1 до 5"))
        claim.addProperty("user_rate", rate)
        claim.addProperty("user_feedback", c.json.str("user_feedback") ?: "")
        c.reply(200, obj("success" to true, "claim" to render(claim)))
    }

    private fun upload(c: Call) {
        val boundary = c.ex.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").substringBefore(";").trim('"', ' ')
        val part = (if (boundary.isEmpty()) null else filePart(c.body, boundary))
            ?: return c.reply(400, error("multipart part \"file\" expected"))
        val type = part.second ?: URLConnection.guessContentTypeFromName(part.first) ?: "application/octet-stream"
        c.reply(200, obj("attachment" to store(part.first, type, 0, part.third)))
    }

    // Finds the part named "file": (filename, its Content-Type or null, bytes). The body is viewed
    // as ISO-8859-1 text only to find offsets, so the bytes come out unchanged.
    private fun filePart(body: ByteArray, boundary: String): Triple<String, String?, ByteArray>? {
        val text = String(body, Charsets.ISO_8859_1)
        val delim = "--$boundary"
        var at = text.indexOf(delim)
        while (at >= 0) {
            val headStart = at + delim.length + 2
            val next = text.indexOf("\r\n$delim", headStart)
            val headEnd = text.indexOf("\r\n\r\n", headStart)
            if (next < 0 || headEnd < 0 || headEnd > next) return null
            val head = String(body.copyOfRange(headStart, headEnd), Charsets.UTF_8)
            if (Regex("\\bname=\"file\"").containsMatchIn(head)) {
                val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "file"
                val type = Regex("(?im)^content-type:\\s*(.+)$").find(head)?.groupValues?.get(1)?.trim()
                return Triple(name, type, body.copyOfRange(headEnd + 4, next))
            }
            at = next + 2
        }
        return null
    }

    // The authority's side: moves claims on, comments, blocks the citizen, expires sessions.
    private fun admin(c: Call, parts: List<String>) {
        when {
            parts.size == 2 && parts[0] == "claims" -> {
                val claim = claims[parts[1].toIntOrNull()] ?: return c.reply(404, error("not found"))
                val b = c.json
                b.str("state")?.let { if (it != claim.str("state")) setState(claim, it) }
                for (k in listOf("authority_response", "authority_response_type"))
                    b.str(k)?.let { claim.addProperty(k, it); claim.addProperty("updated_at", stamp()) }
                b.str("comment")?.let { addComment(claim.get("id").asInt, it) }
                c.reply(200, obj("claim" to render(claim)))
            }
            parts == listOf("citizen") -> {
                c.json.get("blocked")?.let { citizen.add("blocked", it) }
                c.reply(200, obj("citizen" to citizen))
            }
            parts == listOf("sessions", "expire") -> {
                sessions.clear()
                c.reply(200, obj("success" to true))
            }
            else -> c.reply(404, error("not found"))
        }
    }
}

private fun params(raw: String?): Map<String, String> =
    raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

private const val ABOUT = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>О приложении</title></head>
<body><h1>Обращения граждан</h1>
<p>Сообщите городу о проблеме: выберите категорию, укажите место на карте, приложите фото или видео.
Следите за ходом рассмотрения, оценивайте ответы и обжалуйте их.</p></body></html>
"""

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8089
    StubServer(port, File(args.getOrNull(1) ?: "stubs/seed.json")).start()
    println("stub server on http://localhost:$port")
}
