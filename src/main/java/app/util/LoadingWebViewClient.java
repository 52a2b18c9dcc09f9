/*
 * Keeps link navigation inside one WebView, shows a progress bar while a page loads, and swaps in
 * an inline error page when loading fails. The bar is made visible at construction only when
 * isLoading is true, and it is hidden whenever a page finishes.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class LoadingWebViewClient extends WebViewClient {

    private ProgressBar progressBar;

    public LoadingWebViewClient(ProgressBar progressBar, boolean isLoading) {
        this.progressBar = progressBar;
        if (isLoading) this.progressBar.setVisibility(View.VISIBLE);
    }

    private void showErrorPage(WebView view) {
        String data = "<html><body>" +
                "<h3 style='text-align: center; padding: 20px;'>Error loading page !</h3>" +
                "</body></html>";
        view.loadData(data, "text/html", "UTF-8");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both error callbacks, the older one and the API 23 one, lead to the same inline page.
        showErrorPage(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps the link inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        showErrorPage(view);
    }
}
