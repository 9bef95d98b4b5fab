package cn.veldera.ctrl

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import cn.veldera.ctrl.databinding.ActivityDpsWebBinding

/**
 * Shows the page of the "url" extra (the agreement and privacy pages of the settings screen).
 */
class DpsWebActivity : ComponentActivity() {

    private lateinit var binding: ActivityDpsWebBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDpsWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
