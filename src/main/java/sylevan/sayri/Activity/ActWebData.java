/*
 * Shows a terms page in a WebView under an action bar whose up arrow closes the screen. onCreate
 * sets the title and binds the view, then startWebView sets WebView options, starts loading the
 * fixed URL and attaches the clients. The WebViewClient shows a blocking progress dialog when each
 * page starts and hides it when the page finishes. It also turns links containing "@gmail" into an
 * email chooser. The progress field is shared by showProgress and hideProgress, so only the most
 * recently created dialog is tracked.
 */
package sylevan.sayri.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import sylevan.sayri.R;

public class ActWebData extends AppCompatActivity {

    private WebView webView;
    /**
     * Fixed address loaded once by startWebView; nothing in this class reassigns it.
     */
    private String loadUrl = "https://terms.example/tandc.html";
    private ProgressDialog progress;


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature must be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_webdata);

        // getSupportActionBar returns null when the theme provides no action bar, and the calls
        // below then throw, so the layout's theme must supply one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.tc));

        webView = findViewById(R.id.web_data);
        startWebView();
    }


    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up arrow finishes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void startWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The terms are always fetched from the network and never served from a stale copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Images fetched over the network are not loaded; setLoadsImagesAutomatically(true) below
        // still lets images from other sources load.
        settings.setBlockNetworkImage(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);

        webView.loadUrl(this.loadUrl);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the link. Any URL containing "@gmail"
            // instead opens a chooser for a mailto intent to the support address with a preset
            // subject. Every other URL returns false and loads in place.
            public boolean shouldOverrideUrlLoading(WebView webView, String strUrl) {
                if (strUrl.contains("@gmail")) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.fromParts("mailto", "support@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "This is my subject text");
                    startActivity(Intent.createChooser(intent, null));
                    return true;
                }
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hideProgress only dismisses a dialog that is showing, so a finish with no
                // matching start does nothing.
                hideProgress();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start replaces the dialog with a new non-cancelable one, which stays up
                // until onPageFinished hides it.
                showProgress(getResources().getString(R.string.hi_wait));
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            }

            // Returning true marks each console message as handled. The three-argument overload it
            // forwards to has an empty body, so nothing further happens with the message.
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                return true;
            }

            public void onConsoleMessage(String message, int lineNumber, String sourceID) {

            }
        });
    }


    /**
     * Dismissing the current dialog before the field is replaced means back-to-back page starts,
     * such as a redirect, leave one dialog visible instead of a stack of them.
     */
    private void showProgress(String message) {
        hideProgress();
        progress = new ProgressDialog(this);
        progress.setMessage(message);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
    }

    private void hideProgress() {
        // progress is null until the first page start, which is why the null check comes first.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }


}
