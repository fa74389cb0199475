package pro.rnds.network.requests.http_client

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/**
 * Keeps cookies in memory per host, so the session cookie set by /api/session goes with the
 * /api/user/... calls until the process ends.
 */
private class MemoryCookieJar : CookieJar {
    private val store = HashMap<String, List<Cookie>>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A cookie with the same name replaces the stored one.
        val kept = store[url.host].orEmpty().filter { old -> cookies.none { it.name == old.name } }
        store[url.host] = kept + cookies
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return store[url.host].orEmpty().filter { it.expiresAt > now && it.matches(url) }
    }
}

/**
 * The one client of every request class. TLS certificates and host names are checked by the
 * platform's defaults, as for any OkHttp client.
 */
val httpClient: OkHttpClient = OkHttpClient.Builder()
    .cookieJar(MemoryCookieJar())
    .build()
