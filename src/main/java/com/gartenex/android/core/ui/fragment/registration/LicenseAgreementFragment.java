/*
 * Displays a document in a WebView and takes both the URL to load and the action bar title from
 * the arguments set by newInstance. Link taps inside the page are intercepted. Links to the
 * bundled privacy policy and license agreement asset pages load in the same WebView and switch the
 * action bar title to match. Mailto links go to an email app through an ACTION_SENDTO intent, and
 * every other link falls back to the WebView client's default handling.
 */
package com.gartenex.android.core.ui.fragment.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;

public class LicenseAgreementFragment extends AbstractMainFragment {

    private static final String ARGUMENT_URL = "url";
    private static final String TITLE = "title";

    private WebView mWebView;

    public static LicenseAgreementFragment newInstance(String url, String actionBarTitle) {
        Bundle args = new Bundle();
        LicenseAgreementFragment fragment = new LicenseAgreementFragment();
        args.putString(ARGUMENT_URL, url);
        args.putString(TITLE, actionBarTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showActionBar();
        View fragmentView = inflater.inflate(R.layout.welcome_license_agreement_fragment, container, false);
        mWebView = (WebView) fragmentView.findViewById(R.id.webview_license);
        final String url = (String) getArguments().get(ARGUMENT_URL);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched by prefix, so a link to the asset file that carries an anchor or a query
                // still matches.
                if (url.startsWith("file:///android_asset/privacy_policy_v2.html")) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.getSupportActionBar().setTitle(getResources().getString(R.string.welcome_privacy_policy_title)) ;
                    mWebView.loadUrl(url);
                } else if (url.startsWith("file:///android_asset/license_agreement_v2.html")) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.getSupportActionBar().setTitle(getResources().getString(R.string.welcome_license_agreement_title));
                    mWebView.loadUrl(url);
                } else if(url.startsWith("mailto")) {
                    handleMailToLink(url);
                } else {
                    // With the base client's default answer, the WebView loads the link itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Returning true tells the WebView that the link was handled here and that it must
                // not load it on its own.
                return true;
            }
        });

        return fragmentView;
    }

    @Override
    protected String getActionBarTitle() {
        return (String) getArguments().get(TITLE);
    }

    private void handleMailToLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // Takes the text between the scheme and any query. For example, "mailto:one;two?subject=s"
        // gives "one;two", which the next step splits on ';' into two recipients.
        String strEmail = url.split("[:?]")[1];
        if (!TextUtils.isEmpty(strEmail)) {
            intent.putExtra(Intent.EXTRA_EMAIL, strEmail.split(";"));
        }
        if (!TextUtils.isEmpty(strEmail))  {
            // resolveActivity returns null when no installed app handles ACTION_SENDTO, and in
            // that case a toast is shown instead of starting the intent.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
               Toast.makeText(getContext(),"No email client found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
