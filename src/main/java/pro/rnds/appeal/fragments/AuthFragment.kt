/*
 * Signs the user in through a web page and turns the returned authorization code into a stored
 * token and session. The WebView loads the address from authRequest, and WebClient watches
 * redirects to the app's server for a code parameter, which it passes to exchangeToken. From there
 * each request starts only inside the previous one's success callback: exchangeTokenRequest yields
 * an AccessToken, getSession is then sent with that token to fetch a UserSession, the token is
 * saved with its session, the hosting BasicActivity receives an auth success action, and the
 * Firebase token is registered on the server.
 */
package pro.rnds.appeal.fragments

import android.app.Activity
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject
import pro.rnds.appeal.PushSubscribe
import pro.rnds.appeal.R
import pro.rnds.core.Action
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.api.AccessToken
import pro.rnds.core.api.ServerSettings
import pro.rnds.core.api.UserSession
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The three requests arrive through the constructor and are used in order: authRequest for the
 * page, then exchangeTokenRequest, then getSession.
 */
class AuthFragment : Fragment {
    lateinit var authRequest: BasicNetworkRequest
    lateinit var exchangeTokenRequest: BasicNetworkRequest
    lateinit var getSession: BasicNetworkRequest

    /**
     * Stays empty when no argument is supplied, and is sent to the server as it is.
     */
    var firebaseToken: String = ""
    companion object{
        /**
         * Argument key that onCreate reads to fill firebaseToken.
         */
        @JvmStatic
        var EXTRAS_FIREBASE_TOKEN = "EXTRAS_FIREBASE_TOKEN"
    }

    constructor(
        authRequest: BasicNetworkRequest,
        exchangeTokenRequest: BasicNetworkRequest,
        getSession: BasicNetworkRequest
    ) : super(){
        // Every lateinit request field is set here, so the later methods can use them without a
        // check.
        this.authRequest = authRequest
        this.exchangeTokenRequest = exchangeTokenRequest
        this.getSession = getSession
    }

    /**
     * The system recreates the fragment through this one, with the same requests that AppCardinal's
     * AuthForm hands in.
     */
    constructor() : this(Api.Auth.WEB_AUTH.buildBasicRequest(), Api.Auth.EXCHANGE_TOKEN.buildBasicRequest(),
        Api.Auth.CREATE_SESSION.buildBasicRequest())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, firebaseToken keeps its empty default.
        arguments?.also {arguments ->
            firebaseToken = arguments.getString(EXTRAS_FIREBASE_TOKEN, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View?{

        val view = inflater.inflate(R.layout.fragment_auth_fragment, null)
        val webView = view.findViewById<WebView>(R.id.www)

        with(webView) {
            with(settings) {
                // The login page gets JavaScript and DOM storage; the zoom and wide-viewport
                // settings stay off.
                javaScriptEnabled = true
                loadWithOverviewMode = false
                allowContentAccess = true
                allowFileAccess = true
                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                useWideViewPort = false
                builtInZoomControls = false
            }

            // WebClient keeps a reference to this fragment so that it can hand the captured code
            // back to exchangeToken.
            webViewClient = WebClient(this@AuthFragment)
            webChromeClient = WebChromeClient()
        }

        // Login starts as soon as the view is created, by loading the address that authRequest
        // builds.
        webView.loadUrl(authRequest.url)
        return view
    }

    private class WebClient(val fr:AuthFragment) : WebViewClient(){

        /**
         * Rebuilds an X509Certificate from the bytes that SslCertificate.saveState stores under
         * the x509-certificate key; it returns null when there are no bytes or parsing fails.
         */
        private fun extractX509CertificateFromSslCertificate(sslCertificate: SslCertificate?): X509Certificate? {
            var x509Certificate: X509Certificate? = null
            try {
                val bundle = SslCertificate.saveState(sslCertificate)
                val bytes = bundle?.getByteArray("x509-certificate")
                if (bytes != null) {
                    val certFactory = CertificateFactory.getInstance("X.509")
                    x509Certificate = certFactory.generateCertificate(
                        ByteArrayInputStream(bytes)
                    ) as X509Certificate
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return x509Certificate
        }

        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest?
        ): WebResourceResponse? {
           Log.d("", "request.getRequestHeaders()::"+request?.requestHeaders.toString())

            return super.shouldInterceptRequest(view, request)
        }


        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.d("WebClient", "onReceivedSslError")
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The query may carry the authorization code, so it is left out of the log
            Log.d("WebClient", "shouldOverrideUrlLoading ${url.substringBefore('?').substringBefore('#')}")
            // Only redirects whose address starts with the server prefix are inspected; every
            // other address loads as usual.
            if (url.startsWith(ServerSettings.DEFAULT_BG_SERVER)) {
                // The group ends at the next parameter, so "...?code=abc&state=x" yields "abc".
                val p = Pattern.compile("code=([^&#]+)")
                val matcher: Matcher = p.matcher(url)
                if (matcher.find()) {
                    val code = matcher.group(1)

                    if (code != null) {
                        fr.exchangeToken(code = code)
                    }
                    // Returning true stops the WebView from loading the redirect page once a code
                    // has been found.
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            // If request is null, the string is "null", which never matches the server prefix, so
            // the default handling applies.
            val url = request?.url.toString()
            Log.d("WebClient", "shouldOverrideUrlLoading request ${url.substringBefore('?').substringBefore('#')}")

            // Applies the same code capture as the string overload, so both callbacks behave alike
            // whichever one the WebView calls.
            if (url.startsWith(ServerSettings.DEFAULT_BG_SERVER)) {
                val p = Pattern.compile("code=([^&#]+)")
                val matcher: Matcher = p.matcher(url)
                if (matcher.find()) {
                    val code = matcher.group(1)

                    if (code != null) {
                        fr.exchangeToken(code = code)
                    }
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    fun exchangeToken(code: String) {
        // The code goes onto the shared request object before sending, so each call adds another
        // code parameter to it.
        exchangeTokenRequest.addParam("code", code)
        exchangeTokenRequest.send(object : BasicNetworkRequestCallback {
            override fun onSuccess(response: BasicData) {
                // A response that is not an AccessToken leaves token null; nothing is saved and
                // the chain stops here.
                val token = response as? AccessToken
               context?.also { token?.saveData(it) }
                if(token == null)
                    return

                // The chain requires the token string to be present, since the non-null assertion
                // throws otherwise.
                getSession.addJSONbody(JSONObject().also { it.putOpt("access_token", token.token!!) })
                getSession.send(object : BasicNetworkRequestCallback {
                    override fun onSuccess(response: BasicData) {
                        // The session is null if the response has another type; saving again
                        // stores the token together with its session.
                        token.setSession(response as? UserSession)

                        context?.also {
                            token.saveData(it)
                        }

                        view?.let { v ->
                            (activity as? BasicActivity)?.onAction(
                                a = Action(
                                    v = v, pos = 0,
                                    item = token,
                                    code = Action.auth.success
                                ), data = null
                            )
                        }
                        /**
                         * Отправить на сервер Firebase token
                         */
                        val request = Api.Auth.REGISTER_FIREBASE_TOKEN.buildBasicRequest()
                        // The body carries firebaseToken, which may be empty, and the platform
                        // field.
                        request.addJSONbody(
                            JSONObject().also {
                                it.put("token", firebaseToken)
                                it.put("platform", 1)
                            }
                        )

                        val ps = PushSubscribe()
                        // Subscribes only while the fragment is still attached to its activity.
                        (context as? Activity)?.let { ps.subscribe(it) }

                        request.send(object : BasicNetworkRequestCallback {
                            override fun onSuccess(response: BasicData) {
                                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                    if (!task.isSuccessful) {
                                        return@addOnCompleteListener
                                    }
                                    task.result
                                }
                            }

                            override fun onError(errorMessage: ErrorAction?) {
                            }

                        })



                    }

                    override fun onError(errorMessage: ErrorAction?) {
                        signInFailed()
                    }


                })
            }

            override fun onError(errorMessage: ErrorAction?) {
              signInFailed()
            }
        })
    }

    /**
     * A refused code or session ends this attempt: the user is told and the start screen comes
     * back, from which sign-in starts again.
     */
    private fun signInFailed() {
        context?.also { Toast.makeText(it, "Не удалось войти, попробуйте ещё раз", Toast.LENGTH_LONG).show() }
        (activity as? BasicActivity)?.openHomeScreen()
    }
}
