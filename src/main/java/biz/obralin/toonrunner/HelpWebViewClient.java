/*
 * WebView client for help pages that returns false for every link, so the WebView loads each URL
 * itself.
 */
package biz.obralin.toonrunner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
