/*
 * Shows a frameless, transparent dialog that celebrates a finished session. It inflates its layout
 * and sends home-button clicks to fireHomeEvent. On each resume it runs the congrats animation on
 * the content and home views and logs a page-view event through mTracker.
 */
package com.gartenex.android.core.ui.dialog.congrats;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.util.VisualUtils;

/**
 * Celebrates a completed training session.
 */
public class SessionCompleteDialog extends BaseCongratsDialog {

    /**
     * Set in onCreateView and later passed to the animation in onResume, which runs after the
     * views exist.
     */
    private View mHomeView;
    private View mContentView;

    public static SessionCompleteDialog newInstance() {
        Bundle args = new Bundle();
        SessionCompleteDialog fragment = new SessionCompleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window exists only once the dialog has been created, so the animation style is set
        // here rather than in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CongratsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the content is added, as Window requires, and the transparent
        // background lets the layout define the visible area.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.congrats_session_complete_fragment, container, false);
        mContentView = root.findViewById(R.id.content);
        mHomeView = root.findViewById(R.id.home_btn);

        mHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireHomeEvent();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again whenever the dialog returns to the foreground, so the animation
        // replays and the page view is logged again each time.
        VisualUtils.animateCongratsDialog(getActivity(), mContentView, mHomeView);
        mTracker.trackEvent(ITracker.Event.CELEBRATION_SESSION_ONE_PAGE_VIEW);
    }
}
