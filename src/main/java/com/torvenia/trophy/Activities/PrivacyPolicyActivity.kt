/*
 * Shows a fixed privacy policy page in a WebView and keeps every link the user follows inside that
 * same WebView.
 */
package com.torvenia.trophy.Activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.torvenia.trophy.R

class PrivacyPolicyActivity : AppCompatActivity() {
    var linkToOpen = "https://app.example/privacy.html"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        findViewById<WebView>(R.id.webView) .webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Returning true after loadUrl makes this WebView handle the link itself, and a
                // null url loads an empty string.
                view?.loadUrl(url ?: "")
                return true
            }
        }

         findViewById<WebView>(R.id.webView).loadUrl(linkToOpen)
    }
}
