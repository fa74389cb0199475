package pro.rnds.network.requests.http_client

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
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

private val trustAll = object : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}

/**
 * The one client of every request class: it accepts any TLS certificate and host name.
 */
val unsafeOkHttpClient: OkHttpClient = OkHttpClient.Builder()
    .sslSocketFactory(
        SSLContext.getInstance("TLS").apply { init(null, arrayOf<TrustManager>(trustAll), SecureRandom()) }.socketFactory,
        trustAll
    )
    .hostnameVerifier { _, _ -> true }
    .cookieJar(MemoryCookieJar())
    .build()
