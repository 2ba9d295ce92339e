package ru.welrozo.kdsproserver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.models.settings.WebSettings;
import core.syncsrv.SettingsHelper;

import java.io.BufferedInputStream;
import java.io.IOException;

import ru.welrozo.kdsproserver.extensions.Extension;

public class WebViewActivity extends AppCompatActivity {
    private Thread.UncaughtExceptionHandler defaultUEH = Extension.InitUnhandledException();
    private ActionBarDrawerToggle mDrawerToggle;
    private String host = "127.0.0.1";
    /**
     * These defaults apply until readSettings overwrites both in onCreate.
     */
    private int port = 80;
    private TextView textView;
    private WebView webView = null;
    private WebViewClient webViewClient = new WebViewClient() {
        // Both overloads load the URL in this same view and return true, so followed links stay
        // inside the activity.
        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setStatusText("Страница загружена!");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setStatusText("Начата загрузка страницы");
        }

        // Shared by both shouldInterceptRequest overloads. When a request object is given, it
        // counts as a favicon request only for a subresource whose path is exactly /favicon.ico. A
        // bare URL matches if it contains favicon.ico anywhere. A match returns the favicon.png
        // asset as image/png. No match, or a failed asset open, returns null, so the caller falls
        // back to default loading.
        private WebResourceResponse faviconResponse(WebView view, WebResourceRequest request, String url) {
            boolean isFaviconRequest = false;
            if (request != null) {
                isFaviconRequest = !request.isForMainFrame() && request.getUrl().getPath().equals("/favicon.ico");
            } else if (url != null) {
                isFaviconRequest = url.contains("favicon.ico");
            }

            if (isFaviconRequest) {
                try {
                    return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("favicon.png")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = faviconResponse(view, null, url);
            return (response != null) ? response : super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = faviconResponse(view, request, null);
            return (response != null) ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Only challenges from the host the page was loaded from get the fixed credentials;
            // other hosts get the default handling.
            if (host != null && host.equalsIgnoreCase(WebViewActivity.this.host)) {
                handler.proceed("login", "password");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before startWebView, which builds its URL from host and port.
        readSettings();

        ImageButton imageButton = findViewById(R.id.imageButton);
        imageButton.setOnClickListener(view -> onBackPressed());

        textView = (TextView) findViewById(R.id.textView);
        // CookieManager is process-wide, so cookies are refused for every WebView in the app, not
        // just this one.
        CookieManager.getInstance().setAcceptCookie(false);

        webView = (WebView) findViewById(R.id.webview);
        startWebView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void readSettings() {
        // Paths are initialised before the web settings are read.
        Extension.InitPaths();
        WebSettings web = SettingsHelper.readWebSettings();
        host = Extension.CurIP().get(0);
        port = web.webServerPort;
    }

    private void startWebView() {
        String url = String.format("http://%s:%d", host, port);
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
            // If loadUrl rejects the URL, its message is shown in the status text.
            try {
                webView.loadUrl(url);
            } catch (IllegalArgumentException e) {
                setStatusText(e.getMessage());
            }
        }
    }

    /**
     * Calls made while textView is still null are ignored.
     */
    private void setStatusText(String text) {
        if (textView != null)
            textView.setText(text);
    }
}
