/*
 * Builds a frameless about dialog that shows a title, a logo, the app version, the current user id
 * and a body text taken from a string resource. The body's first line is styled bold-italic in the
 * main blue colour. Each link span in the body is replaced by a clickable span that opens a
 * WebPageDialogFragment as a child dialog: the terms and privacy links load bundled HTML assets,
 * and every other link loads the web site. An ACTION_UP touch on the title's left drawable area
 * dismisses the dialog.
 */
package com.gartenex.android.core.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.common.WebPageDialogFragment;

public class AboutUsDialogFragment extends BaseDialogFragment {
    /**
     * Link targets as they appear in the body text resource; getBodyText compares each span URL to
     * these, ignoring case, to pick a navigation code.
     */
    private static final String URL_TERMS_AND_CONDITION_FAKE = "www.app-vendor.example/terms";
    public static final String URL_PRIVACY_POLICY_FAKE = "www.app-vendor.example/privacy";

    /**
     * Pages actually loaded for the terms and privacy links, read from the app's bundled assets
     * rather than the targets written in the body text.
     */
    private static final String URL_TERMS_AND_CONDITION = "file:///android_asset/license_agreement_v2.html";
    public static final String URL_PRIVACY_POLICY = "file:///android_asset/privacy_policy_v2.html";
    private static final String URL_WEB_SITE = "http://www.app-vendor.example";

    /**
     * Each ClickableSpan captures one of these codes to choose the dialog it opens; a URL that
     * matches neither link gets 0, the web site.
     */
    public static final int NAVIGATION_CODE_TERMS_AND_CONDITION = 1;
    public static final int NAVIGATION_CODE_PRIVACY_POLICY = 2;
    public static final int NAVIGATION_CODE_WEB_SITE = 0;

    private ImageView mLogoImage;
    private TextView mTitleView;
    private TextView mVersionView;
    private TextView mUserIdView;
    private TextView mBodyTextView;

    public static AboutUsDialogFragment newInstance() {

        // The arguments bundle is empty, and this class reads nothing from it.
        Bundle args = new Bundle();

        AboutUsDialogFragment fragment = new AboutUsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the default dialog frame and applies the app theme to the dialog window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_us_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleView = (TextView) view.findViewById(R.id.title);
        mLogoImage = (ImageView) view.findViewById(R.id.logo);
        mVersionView = (TextView) view.findViewById(R.id.version);
        mUserIdView = (TextView) view.findViewById(R.id.user_id);
        mBodyTextView = (TextView) view.findViewById(R.id.body_text);

        mTitleView.setText(R.string.about_us_title);
        mLogoImage.setImageResource(R.drawable.ic_abt_logo);

        // Fallback text shown when the package info lookup throws; otherwise versionName replaces
        // it before it is formatted into about_us_version.
        String version = "- 1.0";
        try {
            version = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        mVersionView.setText(String.format(getActivity().getResources().getString(
                R.string.about_us_version), version));

        // When a session manager was injected, the profile user id is converted to an Integer;
        // otherwise an empty string is used, so the format string gets an argument either way.
        Object userId = (mSessionDataManager != null) ?
                Integer.valueOf(mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile().getUserId()) : "";
        mUserIdView.setText(String.format(getActivity().getResources().getString(
                R.string.about_us_user_id), userId));

        mBodyTextView.setText(getBodyText());
        // LinkMovementMethod lets taps on the ClickableSpans set by getBodyText reach their
        // onClick.
        mBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // back button close the fragment
        mTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses only on ACTION_UP when x lies within the left padding plus the width
                // of the left compound drawable; for example, padding 16 and a 48-wide drawable
                // dismiss for x up to 64. Returning true consumes every touch on the title,
                // including touches that do not dismiss.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() <= (mTitleView.getPaddingLeft() + mTitleView.getCompoundDrawables()[0].getBounds().width())) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private Spannable getBodyText() {
        // getText keeps the resource's own styling, including its URLSpans, which the loop below
        // swaps for ClickableSpans.
        Spannable body = Spannable.Factory.getInstance().newSpannable(getText(R.string.about_us_main_text));

        // the first line is styled as a heading
        final String newLine = "\n";
        int newLineIndex = body.toString().indexOf(newLine);
        // Without a newline no heading style is applied; for the text "About\nBody", bold-italic
        // and blue cover indices 0 to 5, the word About.
        if (newLineIndex != -1) {
            body.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, newLineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            body.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue_color)), 0, newLineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        URLSpan[] urls = body.getSpans(0, body.length(), URLSpan.class);

        for (URLSpan span : urls) {
            // The range is read before removeSpan, because the span's start and end can no longer
            // be looked up once it is removed.
            int start = body.getSpanStart(span);
            int end = body.getSpanEnd(span);

            body.removeSpan(span);

            // Declared final so the anonymous ClickableSpan can capture the code chosen for this
            // particular span.
            final int navigationCode;
            if (span.getURL().equalsIgnoreCase(URL_TERMS_AND_CONDITION_FAKE)) {
                navigationCode = NAVIGATION_CODE_TERMS_AND_CONDITION;
            } else if (span.getURL().equalsIgnoreCase(URL_PRIVACY_POLICY_FAKE)) {
                navigationCode = NAVIGATION_CODE_PRIVACY_POLICY;
            } else {
                navigationCode = NAVIGATION_CODE_WEB_SITE;
            }

            // The new span covers the same range, so the link text stays in place and still draws
            // as a link, but a click opens an in-app dialog instead of following the URL.
            body.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (navigationCode == NAVIGATION_CODE_WEB_SITE) {
                        showWebSiteDialog();
                    } else if (navigationCode == NAVIGATION_CODE_TERMS_AND_CONDITION) {
                        showTermsAndConditionDialog();
                    } else if (navigationCode == NAVIGATION_CODE_PRIVACY_POLICY) {
                        showPrivacyPolicyDialog();
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return body;
    }

    /**
     * Removes any WebPageDialogFragment already shown under the same tag, then adds the
     * transaction to the back stack before showing the new one. This keeps a single page dialog
     * open, and popping the back stack removes it again.
     */
    private void showTermsAndConditionDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(
                WebPageDialogFragment.class.getName());
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        DialogFragment dialog = WebPageDialogFragment.newInstance(
                URL_TERMS_AND_CONDITION,
                getString(R.string.about_us_terms_and_condition_title));

        dialog.show(fragmentTransaction, WebPageDialogFragment.class.getName());
    }

    /**
     * Uses the same remove, back-stack and show sequence as the terms dialog, loading the bundled
     * privacy policy asset.
     */
    private void showPrivacyPolicyDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(
                WebPageDialogFragment.class.getName());
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        DialogFragment dialog = WebPageDialogFragment.newInstance(
                URL_PRIVACY_POLICY,
                getString(R.string.privacy_policy_title));

        dialog.show(fragmentTransaction, WebPageDialogFragment.class.getName());
    }

    /**
     * Uses the same sequence with URL_WEB_SITE; it is reached for any body link that is neither
     * the terms link nor the privacy link.
     */
    private void showWebSiteDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(
                WebPageDialogFragment.class.getName());
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        DialogFragment dialog = WebPageDialogFragment.newInstance(
                URL_WEB_SITE,
                getString(R.string.about_us_web_site_title));

        dialog.show(fragmentTransaction, WebPageDialogFragment.class.getName());
    }

}
