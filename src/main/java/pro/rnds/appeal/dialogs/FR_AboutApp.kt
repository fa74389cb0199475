/*
 * Shows an about-the-app web page in a borderless dialog anchored to the bottom. onCreateDialog
 * inflates the layout into an AlertDialog, and onCreateView hands that same view back to the
 * fragment. onViewCreated then sets up a WebView and loads the page, and onStart stretches the
 * window to fill the screen. A close button dismisses it with dismissAllowingStateLoss.
 */
package pro.rnds.appeal.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.net.http.SslError
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment
import pro.rnds.network.url.ApiPath

class FR_AboutApp : BasicFragment() {

    lateinit var customView: View

    /**
     * Overrides only SSL error handling, so every other navigation uses the WebViewClient defaults
     * and links open inside this WebView.
     */
    private class WebClient(val fr: Fragment) : WebViewClient() {

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {

            // A certificate that the platform refused is never accepted: a serial number and a
            // common name can be copied into any self-signed certificate.
            handler?.cancel()
        }
    }

    init {
        isDialogScreen = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // customView is assigned in onCreateDialog, which DialogFragment runs before onCreateView,
        // so the dialog and the fragment share one inflated view.
        return customView
    }

    override fun onStart() {
        super.onStart()
        // The sizes set in onCreateDialog are in dp, not pixels; once shown, the window takes the
        // whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView =
            LayoutInflater.from(activity).inflate(R.layout.fragment_about_app, null)
        val dialog: Dialog = AlertDialog.Builder(activity).setView(customView).create()

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val displayMetrics = requireActivity().resources.displayMetrics
        // For example, a 1080x2340 screen with density and scaledDensity of 2.625 gives 411 wide
        // by 891 high.
        val screenHeight =  displayMetrics .heightPixels / displayMetrics.scaledDensity
        val screenWidth =  displayMetrics .widthPixels / displayMetrics.density
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = screenWidth.toInt()
        layoutParams.height = screenHeight.toInt()
        layoutParams.gravity = Gravity.BOTTOM
        // A dim amount of 0 leaves the activity behind the dialog undimmed.
        layoutParams.dimAmount=0f
        dialog.window!!.attributes = layoutParams
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = view.findViewById<WebView>(R.id.www)
        val cookieManager: CookieManager = CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)
        // Clears all stored cookies, with no completion callback, before the page loads, while new
        // cookies are still accepted.
        cookieManager.removeAllCookies(null)

        val webSettings: WebSettings = web.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        // Always fetches the page from the network instead of the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = false
        web.webViewClient = WebClient(this)
        web.loadUrl(ApiPath.about.aboutAppPage.url())

        // dismissAllowingStateLoss lets the close button work even after the activity state has
        // been saved.
        view.findViewById<View>(R.id.close_dialog).setOnClickListener { dismissAllowingStateLoss()}

    }
}
