package com.gartenex.android.core.ui.fragment.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartenex.android.R;

/**
 * Fragment that loads one address from its arguments into its WebView.
 */
public class WebViewFragment extends Fragment {

    // arguments
    private static final String ARGUMENT_URL = "url";
    private WebView mWebView;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     * 
     * @param url
     *            Address to load in the webView
     * @return A new instance of fragment
     */
    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        args.putString(ARGUMENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required empty public constructor
     */
    public WebViewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_fragment, container, false);
        mWebView = (WebView) view.findViewById(R.id.go_web_view);
        // The address is read on every view creation, so coming back from the back stack reloads
        // the page from the start.
        String url = (String) getArguments().get(ARGUMENT_URL);
        // No WebViewClient is set, so link navigation is left to the platform default rather than
        // handled here.
        mWebView.loadUrl(url);
        return view;
    }
}
