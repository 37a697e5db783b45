/*
 * Shows a web page full screen in a frameless dialog, with a title bar whose left icon closes it.
 * newInstance stores the address and title in the arguments bundle, and onViewCreated reads both
 * back. onViewCreated then wires the close touch handler and a WebView client, and only after that
 * starts loading. The client sends links that begin with the mail prefix to another app and shows
 * a progress bar from each page start until its finish.
 */
package com.gartenex.android.core.ui.fragment.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartenex.android.R;

public class WebPageDialogFragment extends DialogFragment
{

	// arguments
	private static final String ARGS_KEY_URL	= "url";
	private static final String ARGS_KEY_TITLE	= "title";

	// new instance

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param url
	 *            Address of the web page to load
	 * @param title
	 *            Title shown above the web page
	 * @return A new instance of fragment
	 */
	public static WebPageDialogFragment newInstance(String url, String title)
	{
		Bundle args = new Bundle();
		// Both values go into the arguments bundle rather than fields, so onViewCreated reads them
		// back from there.
		args.putString(ARGS_KEY_URL, url);
		args.putString(ARGS_KEY_TITLE, title);

		WebPageDialogFragment fragment = new WebPageDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	// constructor

	/**
	 * Required empty public constructor
	 */
	public WebPageDialogFragment()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME with the app theme drops the standard dialog frame, so the layout's own
		// title bar is the only header shown.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.web_page_dialog_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		final TextView titleView = (TextView) view.findViewById(R.id.title);
		WebView webView = (WebView) view.findViewById(R.id.web_view);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.web_view_progress);

		titleView.setText(getArguments().getString(ARGS_KEY_TITLE));
		// A release counts as a close tap when its x lies within the left padding plus the width
		// of the left drawable; with 16 px padding and a 24 px icon, releases at x up to 40 px
		// dismiss.
		titleView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// handle touch of compound drawable (close icon)
				if( event.getAction() == MotionEvent.ACTION_UP )
					if( event.getX() <= titleView.getPaddingLeft()
							+ titleView.getCompoundDrawables()[0].getBounds().width() )
						dismiss();

				// Returning true consumes every touch on the title, including the down event, so
				// the release reaches this listener; the title must have a left compound drawable,
				// because its bounds are read on each release.
				return true;
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link starting with the mail prefix string goes to a mail app through
				// ACTION_SENDTO, and returning true keeps the WebView from loading it; any other
				// link is loaded into this same WebView.
				if ( url.startsWith(getResources().getString(R.string.about_us_web_mail_to))) {
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
					mailIntent.setData(Uri.parse(url));
					try {
						startActivity(mailIntent);
					} catch (ActivityNotFoundException e) {
						// No app handles the link, so the current page stays shown.
					}
					return true;
				} else {
					view.loadUrl(url);
				}
				return false;
			}
			
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				// The progress bar becomes visible at each page start and is hidden again in
				// onPageFinished.
				progress.setVisibility(View.VISIBLE);
				super.onPageStarted(webview, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView webview, String url) {
				progress.setVisibility(View.GONE);
				super.onPageFinished(webview, url);
			}
        });
		webView.getSettings().setJavaScriptEnabled(true);

		// Loading starts only after the client is set, so the first page also drives the progress
		// bar.
		webView.loadUrl(getArguments().getString(ARGS_KEY_URL));
	}

}
