/*
 * Shows the forgot-password form and sends the entered email address to the backend as a
 * password-reset request. ForgotPasswordView reports the submit and dismiss actions through the
 * ViewListener callbacks, which this fragment registers when the view is inflated. Dismissal is
 * handed on to the registration controller. The outcome of the backend call is not shown to the
 * user from here.
 */
package com.gartenex.android.core.ui.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.gartenex.android.R;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.view.ForgotPasswordView;
import com.google.inject.Inject;

public class ForgotPasswordFragment extends AbstractMainFragment implements ForgotPasswordView.ViewListener {

	/**
	 * Supplied by Guice field injection, not created in this class.
	 */
	@Inject
	private BackendManager mBackendManager;

    public static ForgotPasswordFragment newInstance() {
        Bundle args = new Bundle();

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ForgotPasswordView view = (ForgotPasswordView) inflater.inflate(R.layout.forgot_password_fragment, null);
        view.setViewListener(this);

        showActionBar();

        return view;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.welcome_forgot_title);
    }

	@Override
	public void onSubmitPasswordClicked(String emailAddress) {
		mBackendManager.postForgotPasswordRequest(emailAddress, new AbstractResponseListener<Void>() {
			@Override
			public void onSuccessResponse(Void response) {
				// nothing to do
			}

			@Override
			protected boolean handleErrorResponse(VolleyError volleyError) {
				return false;
			}
		});
		// Tracked right after the request call returns, without waiting for its response listener,
		// so it is counted whether the request succeeds or fails.
		mTracker.trackEvent(ITracker.Event.SEND_PASSWORD_TAPPED);
	}

    @Override
    public void onDismissButtonClicked() {
        getRegistrationController().onForgotPasswordDismissClicked();
    }
}
