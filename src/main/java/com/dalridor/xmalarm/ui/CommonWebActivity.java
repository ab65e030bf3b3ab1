/*
 * Web page screen: the URL and title come from the intent, and the page loads once onCreate has
 * set up WebView settings and the chrome client. A no-network layout appears when the device is
 * offline at start or a load fails; its reload button hides it only when connected and reloads the
 * stored url. Progress updates drive a progress bar. File-picker requests from the page open an
 * image chooser, whose result goes back through whichever of the two stored callbacks is set. Back
 * navigates the page history before leaving, and onDestroy tears the WebView down.
 */
package com.dalridor.xmalarm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalridor.commonlibs.utils.NetUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.utils.G;

public class CommonWebActivity extends BaseActivity {
    private static final String TAG = "CommonWebActivity";
    public static final String EXTRA_STR_URL = "extraUrl";
    /**
     * A missing or empty title falls back to the app name.
     */
    public static final String EXTRA_STR_TITLE = "extraTitle";
    private WebView mWebView;
    private View mNoNet;
    private ProgressBar mProgressBar;
    /**
     * Set from the intent by handleIntent; the reload button reloads it when it is non-empty.
     */
    private String url;

    /**
     * Request code matched in onActivityResult to recognise the chooser's answer.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * The page's callback for the open picker, answered in onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser, which answers with an array. It is checked before uploadMessage,
     * which the older openFileChooser methods fill.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        mWebView = (WebView) findViewById(R.id.common_web_view);

        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示

        mNoNet = findViewById(R.id.no_net_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.load_progress);

        initActionbar();
        initWebSetting();
        // The page load has already started in initWebSetting; this only shows the offline layout
        // over it.
        if (!NetUtils.isNetworkConnected(this)) {
            mNoNet.setVisibility(View.VISIBLE);
        }
        addListener();
    }

    private void addListener() {
        // The layout is hidden only when connected, but the reload runs whenever a url is known.
        findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isNetworkConnected(CommonWebActivity.this)) {
                    mNoNet.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }
        });
    }

    private void initActionbar() {
        String title = getIntent().getStringExtra(EXTRA_STR_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        titleView.setTitle(title);
    }

    private void handleIntent(Intent intent) {
        url = intent.getStringExtra(EXTRA_STR_URL);
        loadUrl(url);
    }

    /**
     * Each load installs a fresh client. It keeps link clicks inside this WebView by loading them
     * itself and returning true, and shows the offline layout on a load error.
     */
    private void loadUrl(String url) {
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mNoNet.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initWebSetting() {
        // WebView timers are global, and onBackPressed pauses them on exit, so they are resumed
        // before this page runs.
        mWebView.resumeTimers();
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        //设置缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        // The app cache is stored in the directory from G.DEFAULT_OFFLINE_CACHE_DIR.
        webSettings.setAppCachePath(G.DEFAULT_OFFLINE_CACHE_DIR);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // These file-URL access setters exist only from API 16, so they are guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        // Below KitKat the database location is set explicitly to the app's own databases folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }

        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Loads last, so every setting and the chrome client are in place before the first
        // request.
        handleIntent(getIntent());
    }

    /**
     * Opens a system chooser limited to openable images; its answer comes back in onActivityResult
     * under FILE_CHOOSER_RESULT_CODE.
     */
    private void showFileShooser() {
        // Create implicit intent to open file folder
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // a cancelled pick answers null, so the page can open the picker again
            Uri result = resultCode == RESULT_OK && data != null ? data.getData() : null;
            // The newer callback takes an array, so a single picked Uri is wrapped; a null result
            // stays null.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
            }
            // Both callbacks are cleared so a later pick cannot answer a stale request.
            filePathCallback = null;
            uploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only at its start does it pause timers and leave the
        // screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mWebView.pauseTimers();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Children, history and the in-memory cache are cleared before destroy; false keeps cached
        // disk files. Destroy comes last because the WebView cannot be used afterwards.
        mWebView.setFocusable(true);
        mWebView.removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.destroy();
    }

    protected class MyWebChromeClient extends WebChromeClient {
        /**
         * These overloads are not part of the public WebChromeClient API; older WebView versions
         * look them up by signature and pass a single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            showFileShooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            uploadMessage = uploadMsg;
            showFileShooser();
        }

        @Override
        public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]>
                filePathCallback, FileChooserParams fileChooserParams){
            CommonWebActivity.this.filePathCallback = filePathCallback;
            showFileShooser();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // Only 100 hides the bar and shows the page; any lower value, such as 40, keeps the
            // bar visible at that level.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

    }
}
