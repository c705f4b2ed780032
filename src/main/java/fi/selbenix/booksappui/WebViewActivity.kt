/*
 * Shows one URL in a WebView, with JavaScript and DOM storage on. The toolbar uses a close icon as
 * its up button, and its title follows the loaded page's title. Callers build the start intent
 * with intent(), which stores the URL as a Serializable extra that onCreate reads back. A page can
 * close the activity by navigating to a callback URL on HOST_RICHIE.
 */
package fi.selbenix.booksappui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import fi.selbenix.booksappui.databinding.BooksappuiActivityWebBinding

import java.net.URL

private const val HOST_RICHIE = "app.example"
private const val COMPONENT_CALLBACK = "__app_callback"
private const val ACTION_CLOSE = "close_window"

private const val KEY_URL = "url"

class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * URL is Serializable, which lets it travel as an extra.
         */
        fun intent(context: Context, url: URL): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                putExtra(KEY_URL, url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = BooksappuiActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.booksappuiWebViewToolbar)
        // Left empty until onPageFinished supplies the page title.
        supportActionBar?.title = null
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.close_button)

        @Suppress("DEPRECATION")
        val url = when {
            // API 33 and later use the typed getter. Older versions use the deprecated untyped one
            // with a safe cast, which yields null for a value that is not a URL.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getSerializableExtra(KEY_URL, URL::class.java)
            else -> intent.getSerializableExtra(KEY_URL) as? URL
        }

        binding.booksappuiWebView.settings.javaScriptEnabled = true
        binding.booksappuiWebView.settings.domStorageEnabled = true

        binding.booksappuiWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return request?.let {
                    it.url.let { uri ->
                        val segments = uri.pathSegments
                        // Example: a URL on HOST_RICHIE with path /COMPONENT_CALLBACK/ACTION_CLOSE
                        // gives exactly two matching segments, so the activity finishes and
                        // loading is cancelled by returning true. A third segment or another host
                        // falls through.
                        if (uri.host == HOST_RICHIE &&
                            segments.size == 2 &&
                            segments[0] == COMPONENT_CALLBACK &&
                            segments[1] == ACTION_CLOSE) {
                            finish()
                            true
                        } else {
                            // Any other URL gets the default handling and keeps loading in this
                            // WebView.
                            super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                } ?: super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after each page load, so the title tracks navigation inside the WebView.
                supportActionBar?.title = view?.title
            }
        }
        binding.booksappuiWebView.loadUrl(url.toString())
    }

    /**
     * The close icon in the toolbar ends the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
