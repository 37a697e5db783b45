/*
 * Builds the screen with two buttons. One opens the video player on a URL made from a string
 * resource and the current user's locale. The other records a tap event and asks the controller to
 * start the session, guarded against double taps.
 */
package com.gartenex.android.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

/**
 * Home screen before the first vision evaluation: plays the "how it works" video and starts the
 * vision evaluation.
 */
public class StartVEFragment extends BaseFragment {

    /**
     * This field is injected and read only inside the first click listener, so the session data is
     * looked up when the button is tapped, not when the view is created.
     */
    @Inject
    private SessionDataManager mSessionDataManager;

    public static StartVEFragment newInstance() {
        return new StartVEFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.start_ve_fragment, container, false);

        rootView.findViewById(R.id.start_ve_how_it_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string resource is a format pattern whose placeholder takes the locale of
                // the current session's user, so the video follows the user's language at the
                // moment of the tap.
                String url = String.format(getResources().getString(R.string.welcome_activity_video_url),
                        mSessionDataManager.getCurrentSessionData().getUserData().getLocale());
                Intent intent = ApplicationUtils.getVideoPlayerActivityIntent(getActivity(), url, true, true, false);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.start_ve_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap within DOUBLE_CLICK_PREVENT_DELAY, so the session starts once.
                if (SystemClock.elapsedRealtime() - mButtonLastClickTime < DOUBLE_CLICK_PREVENT_DELAY) {
                    return;
                }
                // This is stamped only after the check passes, so the window is measured from the
                // last accepted tap, not from ignored ones; for example, taps 0 ms and 200 ms
                // apart start the session once if the delay is longer than 200 ms.
                mButtonLastClickTime = SystemClock.elapsedRealtime();

                mTracker.trackEvent(ITracker.Event.E_TEST_HP_START_TAPPED);
                getController().onStartPsySessionClicked();
            }
        });

        return rootView;
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.E_TEST_HP_PAGE_VIEW;
    }
}
