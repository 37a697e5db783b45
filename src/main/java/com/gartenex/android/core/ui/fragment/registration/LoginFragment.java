/*
 * Signs the user in, either with an email and password typed into LoginView or through Facebook
 * login. Email login and the forgot-password and create-account links arrive through LoginView's
 * ViewListener callbacks, and the last two are passed to the registration controller. For
 * Facebook, the button starts a login that asks only for the public profile permission. The result
 * comes back through onActivityResult, which forwards it to the CallbackManager created in
 * onCreateView, and that manager calls the callback registered there. A success result with a user
 * id and a token becomes FacebookCredentials for the authentication manager, while an error or a
 * result missing that data shows an alert.
 */
package com.gartenex.android.core.ui.fragment.registration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gartenex.android.R;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.backend.model.FacebookCredentials;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.view.AbstractViewContainer;
import com.gartenex.android.core.ui.view.LoginView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginFragment extends AbstractMainFragment implements LoginView.ViewListener {

    LoginView mLoginView;

    @Inject
    private AuthenticationManager mAuthenticationManager;
    /**
     * Created each time the view is created and registered with LoginManager below;
     * onActivityResult relies on it to deliver Facebook results.
     */
    private CallbackManager callbackManager;
    private CustomTextView mFbButton;

    /**
     * Set at the start of a Facebook success callback and cleared only after the credentials have
     * gone to the authentication manager, so it stays set when the result lacks token data.
     */
    private boolean mPendingFBRequest;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoginView = (LoginView) inflater.inflate(R.layout.login_fragment, null);
        mLoginView.setViewListener(this);

        showActionBar();

        callbackManager = CallbackManager.Factory.create();
        mFbButton = (CustomTextView) mLoginView.findViewById(R.id.login_fb_btn);
        mFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment lets the result of the Facebook login activity come back to
                // this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this,
                new ArrayList<String>(Arrays.asList(
                        FacebookPermissionsEnum.PUBLIC_PROFILE.getValue()
                )));
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                mPendingFBRequest = true;
                // All four values are checked because a success result may still lack access token
                // data, and any missing one is handled like an error by showing the alert.
                if(result != null && result.getAccessToken() != null && result.getAccessToken().getUserId() != null && result.getAccessToken().getToken() != null) {
                    String userId = result.getAccessToken().getUserId();
                    String token = result.getAccessToken().getToken();
                    // The progress layer is shown before the login call is made.
                    mLoginView.showViewLayer(AbstractViewContainer.ViewLayer.PROGRESS);
                    mAuthenticationManager.login(new FacebookCredentials(userId, token));
                    mPendingFBRequest = false;
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.facebook_activity_cancelled)
                            .setMessage(R.string.facebook_activity_permission_not_granted)
                            .setPositiveButton(R.string.facebook_activity_ok, null)
                            .show();
                }
            }

            @Override
            public void onCancel() {
                // user canceled/disabled fb
            }

            @Override
            public void onError(FacebookException e) {
                // Shows the same alert as a success result without complete token data.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.facebook_activity_cancelled)
                        .setMessage(R.string.facebook_activity_permission_not_granted)
                        .setPositiveButton(R.string.facebook_activity_ok, null)
                        .show();
            }
        });

        return mLoginView;
    }

    @Override
    public void onLoginBtnClicked(String email, String password) {
        mAuthenticationManager.login(email, password);
        // Tagged as a direct-user login so that it is told apart from Facebook logins in tracking.
        mTracker.trackEvent(ITracker.Event.LOGIN_TAPPED, ITracker.UserType.DIRECT_USER.toString());
    }

    @Override
    public void onForgotPasswordClicked() {
        getRegistrationController().onForgotPasswordClicked();
        mTracker.trackEvent(ITracker.Event.FORGOT_PASSWORD_TAPPED);
    }

    @Override
    public void onCreateAccountClicked() {
        getRegistrationController().onCreateAccountClicked();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.welcome_login_title);
    }

    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass call so that the CallbackManager can pick out the
        // Facebook login result and call the callback registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
