/*
 * Shows the FAQ in a WebView. When AppUtils reports no connection it loads the not_connected
 * string as HTML; otherwise it loads a remote page.
 */
package com.valnelin.sms.activity.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.free.R;
import com.valnelin.utils.AppUtils;

public final class FaqActivity
    extends BaseActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.title_faq);
        this.setContentView(R.layout.activity_smartsms_faq);
        final WebView web = (WebView)this.findViewById(R.id.web);
        // Setting a WebViewClient makes link clicks load inside this WebView instead of being
        // handed to another app.
        web.setWebViewClient(new WebViewClient() {

            @Override
            public final void onPageFinished(final WebView view,
                final String url) {
                return;
            };
        });
        // Connectivity is checked only once, at creation; a connection lost or gained later does
        // not change what was loaded.
        if (!(AppUtils.getInstance().isConnected(this))) {
            web.loadDataWithBaseURL(null,
                this.getString(R.string.not_connected),
                "text/html",
                "utf-8",
                null);
        } else {
            web.loadUrl("http://www.sms-help.example/SmartSMS/smartfaq.html");
        }
    }

    @Override
    protected final void onContentReady() {
        super.onContentReady();
        return;
    }
}
