/*
 * Shows a payment page in a WebView whose address comes from the static url field, which must be
 * set before this activity starts. onCreate enables cookies, JavaScript and storage, routes page
 * progress to the window title and console messages to the log, then loads the page. Links
 * containing ".pdf" open through the Google Drive viewer without headers. Any other link gets a
 * login query parameter and login and password headers. The url is written to the saved state and
 * read back when the static field is null.
 */
package com.CyviTor.main.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CyviTor.main.Const;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;

import java.util.HashMap;
import java.util.Map;

public class FNPaymentActivity extends BaseActivity
{

    private WebView webView;

    /**
     * Set by the caller before launch; onCreate reads it without a null check of its own, so it
     * must be non-null by then or present in the saved state.
     */
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fnpayment);

        webView = findViewById(R.id.paymentWeb);

        // Called before CookieManager.getInstance(), as the platform requires for this setting to
        // take effect.
        CookieManager.setAcceptFileSchemeCookies(true);
        // From Lollipop on, third-party cookies are a per-WebView setting and are off by default;
        // older versions only have the global accept flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        else
        {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Logger.e(cm.toString());
                return super.onConsoleMessage(cm);
            }

            @Override
            public void onProgressChanged(WebView view, int progress)
            {

                FNPaymentActivity.this.setTitle("Loading...");
                // The window progress range is 0 to 10000, so the 0 to 100 page progress is
                // scaled: 42 becomes 4200.
                FNPaymentActivity.this.setProgress(progress * 100);

                // Every callback first resets the title to "Loading...", so the app name comes
                // back only once progress reaches 100.
                if (progress == 100)
                    FNPaymentActivity.this.setTitle(R.string.app_name);
            }

        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient()
        {
        });


        // These headers go only with the single loadUrl request below, not with later navigations
        // inside the page.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("login", Const.getLogin());
        extraHeaders.put("password", Const.getCode());
        Const.getLogin();
        Const.getCode();

        // After the process was killed the static link is gone; the saved state still has it.
        if (FNPaymentActivity.url == null && savedInstanceState != null)
            FNPaymentActivity.url = savedInstanceState.getString("url");
        String url = FNPaymentActivity.url;
        String separator = "?";
        if (url.contains("?"))
        {
            separator = "&";
        }

        Logger.d(FNPaymentActivity.url + separator + "login=" + Const.getLogin());

        // PDF documents are shown through the Google Drive viewer, which gets the encoded link
        // alone: the credentials go to this app's own server only, in the headers.
        if (FNPaymentActivity.url.contains(".pdf"))
        {
            // The check matches ".pdf" anywhere in the link, including in its query string.
            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(FNPaymentActivity.url));
        }
        else
        {
            webView.loadUrl(FNPaymentActivity.url + separator + "login=" + Const.getLogin(), extraHeaders);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the static url in the saved state so onCreate can restore it after the process is
        // recreated.
        outState.putString("url", url);
    }
}
