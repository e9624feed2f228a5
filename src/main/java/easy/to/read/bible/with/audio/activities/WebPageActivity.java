/*
 * Shows a remote page in a WebView chosen by the "whoUrl" extra, which is appended with a trailing
 * slash to a base address from resources and also picks the action bar title and the analytics
 * screen name. A WebChromeClient drives the progress bar and cancels each JavaScript alert,
 * confirm and prompt. A WebViewClient hides or shows the page depending on whether an error
 * arrived during the load, and sends mail, phone, sms and map links to other apps. Back steps
 * through the WebView history before leaving, and the WebView is paused, resumed and destroyed
 * along with the activity.
 */
package easy.to.read.bible.with.audio.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import easy.to.read.bible.with.audio.AppState;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.BaseActivity;

public class  WebPageActivity extends BaseActivity{

    private WebView webView;
    private TextView titleView;

    private String pageUrl;

    /**
     * pageError is set by onReceivedError, cleared in onPageStarted and read in onPageFinished;
     * webViewPaused records that onPause really paused the WebView, so onResume resumes it only
     * then.
     */
    private boolean pageError, webViewPaused;

    @Override
    public void onBackPressed() {

        // Back first walks the WebView's own history and closes the screen only when there is no
        // earlier page.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.outla_sophere);

        ProgressBar progressBar = findViewById(R.id.frzjhmNeighbo);
        // The bar stays hidden until onPageStarted shows it and onPageFinished hides it again.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(R.id.jcdjfqTentm);

        appHelper.applyWindowStyle(context,getWindow());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View mCustomView = LayoutInflater.from(this).inflate(R.layout.armie_thirty,null);
            titleView = mCustomView.findViewById(R.id.wiksdjAddit);

            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        AppState.counter = 0;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            pageUrl = extras.getString("whoUrl");

            if (pageUrl != null) {

                // Any value other than "str" or "vid" keeps the default title; the raw value is
                // also logged as the screen name.
                int title = R.string.eitselfThcg;

                switch (pageUrl) {
                    case "str":
                        title = R.string.yyfikhTesting;
                        break;
                    case "vid":
                        title = R.string.irdfmOrvkq;
                        break;
                }

                if (analyticsTracker != null) {
                    analyticsTracker.logScreenView(this, pageUrl);
                }

                titleView.setText(getResources().getString(title));
            }

        }

        // KitKat and later draw the WebView on a hardware layer, older versions on a software
        // layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true marks the dialog as handled and cancel() dismisses it, so no alert,
            // confirm or prompt is ever shown; a cancelled confirm reads as false and a cancelled
            // prompt as null to the page.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult
                    result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, which the bar mirrors.
                progressBar.setProgress(newProgress);
            }
        });

        webSettings.setJavaScriptEnabled(true);
        // Pages cannot open new windows, either by script or through multiple window support.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true); //enable cache
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (pageError) {
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The error flag is reset for each new page. onPageFinished hides the view if
                // onReceivedError fired during that load, and shows it again otherwise.
                pageError = false;
                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
            }

            // Each scheme check runs on its own; returning true stops the WebView from loading the
            // URL and false lets it load in place. Example: "tel:123" opens the dialer and returns
            // true, an ordinary https address returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean override = false;

                // if is mailTo = true;
                if (MailTo.isMailTo(url)) {

                    //Parse opne in email app
                    String to = "";
                    String subject = "";
                    String body = "";

                    // Missing recipient, subject or body fall back to empty strings so the extras
                    // are never null.
                    MailTo mailTo = MailTo.parse(url);

                    if(mailTo.getTo() != null){
                        to = mailTo.getTo();
                    }

                    if(mailTo.getSubject() != null){
                        subject = mailTo.getSubject();
                    }

                    if(mailTo.getBody() != null){
                        body = mailTo.getBody();
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // add a new string which contains the to, subject and body
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    emailIntent.setType("message/rfc822");

                    // A missing handler is caught and printed, and the link still counts as
                    // handled.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    override =  true;
                }

                if (url.startsWith("tel:")) {

                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                    try {
                        startActivity(phone);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    override =  true;
                }

                if(url.startsWith("sms:") || url.startsWith("smsto:")){

                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    override =  true;
                }

                if (url.startsWith("whatsapp:")) {
                    // whatsapp links are swallowed without opening anything.
                    override =  true;
                }

                if (url.startsWith("map:")) {

                    // The four-character "map:" prefix is stripped and the rest becomes the map
                    // query, so "map:Paris" searches for "Paris".
                    String newUrl = "http://maps.google.com/maps?q=" + url.substring(4);
                    Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));

                    try {
                        startActivity(intentMap);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    override =  true;
                }

                return override;
            }
        });

        // Loads only when a network is available and an extra was given; "str", for example, loads
        // the base address plus "str/". Otherwise a long message is shown and the WebView stays
        // empty.
        if (appHelper.isNetworkAvailable(context) && pageUrl != null) {

            webView.loadUrl(context.getResources().getString(R.string.wbethuelAnakim) + pageUrl + "/");
        } else {
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.asearcQuick)), "LONG",0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the WebView frees its native resources once the activity is gone.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            // Up navigation closes the screen directly instead of stepping back through the page
            // history.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView is only paused while a network is available, and resumed if it was paused.
        if (appHelper.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
                webViewPaused = true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a WebView paused in onPause is resumed, and the flag is cleared for the next cycle.
        if (webViewPaused) {
            webView.onResume();
            webViewPaused = false;
        }

    }
}
