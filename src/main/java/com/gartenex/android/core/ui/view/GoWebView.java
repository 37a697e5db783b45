/*
 * Hosts a WebView whose pages drive native actions. loadUrl remembers the URL and headers so the
 * retry layer can reload them; the inner client shows PROGRESS when a page starts and, when it
 * finishes, RETRY if onReceivedError fired since the last load or MAIN otherwise. Navigations to
 * certain URLs are cancelled and turned into ViewListener callbacks, and page scripts can send
 * analytics events through an object exposed as GOApp. mErrorReported is the state shared between
 * the load methods and the client callbacks.
 */
package com.gartenex.android.core.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartenex.android.R;

import java.util.Map;

public class GoWebView extends AbstractViewContainer
{
    public interface ViewListener
    {
        public void onStartSession();
        public void onCloseClicked();
        public void onContactUsClicked(String text);
        public void onUpgradeSubscriptionClicked();
        public void onStartTrialClicked(String productID);
        public void onRateUsClicked();
        public void onUpgradeAppClicked();
        public void onChangePaceClicked();
        public void onTrackGAEvent(String category, String action, String label, int value);
    }

    private Context mContext;
    private WebView mWebView;
    private String mLoadedUrl;
    private Map<String, String> mLoadedAdditionalHttpHeaders;
    /**
     * Set by onReceivedError and read only in onPageFinished; every load resets it so an earlier
     * failure does not put a new page on the retry layer.
     */
    private boolean mErrorReported;
    private ViewListener mViewListener;

    public GoWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public void setViewListener(ViewListener viewListener)
    {
        mViewListener = viewListener;
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
        // Stored before loading because onRetryButtonClicked replays exactly this URL and header
        // map.
        mLoadedUrl = url;
        mLoadedAdditionalHttpHeaders = additionalHttpHeaders;
        mErrorReported = false;
        mWebView.loadUrl(mLoadedUrl, mLoadedAdditionalHttpHeaders);
    }

    public void loadData(String htmlString)
    {
        mErrorReported = false;
        mWebView.loadData(htmlString, "text/html", null);
        // Switches to MAIN right away instead of waiting for onPageFinished.
        showViewLayer(ViewLayer.MAIN);
    }

    public void setWebViewBackgroundColor(int color)
    {
        mWebView.setBackgroundColor(color);
    }

    @Override
    protected View createMainView()
    {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_go_web_view, null);

        mWebView = (WebView) rootView.findViewById(R.id.go_web_view);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new GoWebViewClient());
        // Scripts in loaded pages reach the inner class as window.GOApp; only its
        // @JavascriptInterface method is callable from them.
        mWebView.addJavascriptInterface(new GOWebViewJavascriptInterface(), "GOApp");
        mWebView.getSettings().setJavaScriptEnabled(true);

        return rootView;
    }

    @Override
    protected void onRetryButtonClicked()
    {
        loadUrl(mLoadedUrl, mLoadedAdditionalHttpHeaders);
        mErrorReported = false;
    }

    private class GOWebViewJavascriptInterface
    {
        /**
         * Called from page script on a WebView background thread, not the UI thread; the event is
         * forwarded only when a listener is set.
         */
        @JavascriptInterface
        public void trackGAEvent(String category, String action, String label, int value)
        {
            if (mViewListener != null)
            {
                mViewListener.onTrackGAEvent(category, action, label, value);
            }
        }
    }

    private class GoWebViewClient extends WebViewClient
    {
        /**
         * Returning true cancels the WebView navigation after firing a callback; false lets the
         * page load normally, which is the outcome for every URL when no listener is set.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (mViewListener == null)
                return false;

            // These two checks look at the whole URL string, query included, so both .../Next and
            // ...?step=Next close the page.
            if (url.endsWith("Next"))
            {
                mViewListener.onCloseClicked();
                return true;
            }
            else if (url.endsWith("Upgrade"))
            {
                mViewListener.onUpgradeSubscriptionClicked();
                return true;
            }

            Uri parsedUri = Uri.parse(url);
            String path = parsedUri.getPath();
            if (path == null)
                return false;
            String pageName = path.substring(path.lastIndexOf('/') + 1);

            if (pageName.equals("ContactUs"))
            {
                // getQueryParameter returns null when the parameter is absent, and that null is
                // passed on to the listener as is.
                String text = parsedUri.getQueryParameter("subject");
                mViewListener.onContactUsClicked(text);
                return true;
            }
            else if (pageName.equals("StartTrialSubscription"))
            {
                String productId = parsedUri.getQueryParameter("productId");
                mViewListener.onStartTrialClicked(productId);
                return true;
            }
            else if (pageName.equals("RateUs"))
            {
                mViewListener.onRateUsClicked();
                return true;
            }
            else if (pageName.equals("UpgradeApp"))
            {
                mViewListener.onUpgradeAppClicked();
                return true;
            }
            else if (pageName.equals("StartSession"))
            {
                mViewListener.onStartSession();
                return true;
            }
            else if (pageName.equals("GotoChangeTrainingPace"))
            {
                mViewListener.onChangePaceClicked();
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            showViewLayer(ViewLayer.PROGRESS);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The layer is chosen only here, after loading ends, since an error can be reported
            // before the page finishes.
            if (mErrorReported)
                showViewLayer(ViewLayer.RETRY);
            else
                showViewLayer(ViewLayer.MAIN);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            mErrorReported = true;
        }
    }
}
