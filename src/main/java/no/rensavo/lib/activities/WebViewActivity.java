/*
 * Shows a full-screen WebView with JavaScript enabled that loads the URL passed through
 * getLaunchIntent, toasts load errors, and closes itself once navigation reaches a URL containing
 * the service host string.
 */
package no.rensavo.lib.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Builds the intent onCreate expects; the URL travels under the RedirectUrl extra.
     */
    public static Intent getLaunchIntent(Context context, String redirectUrl) {
        Intent result = new Intent(context, WebViewActivity.class);
        result.putExtra("RedirectUrl", redirectUrl);
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("redirection", url);
                // A matching URL is never loaded: the activity finishes and true tells the WebView
                // the load was handled. Other URLs fall back to default handling, which loads them
                // in this WebView.
                if (url != null && url.contains("player.service.example")) {
                    finish();
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String url = getIntent().getStringExtra("RedirectUrl");
        myWebView.loadUrl(url);

    }
}
