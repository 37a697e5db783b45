/*
 * Builds the registration screen, which offers sign-up by e-mail through a dialog or through
 * Facebook login, and sends link taps to the registration controller. onCreateView wires every
 * listener, picks the title and text from the user status, and registers a Facebook login callback
 * on a CallbackManager. onActivityResult must feed that CallbackManager, because the login result
 * comes back as an activity result. After a Facebook login with a usable token, a Graph request
 * fetches id, name and e-mail, and its callback signs the user up before telling the controller.
 * E-mail sign-up passes name, e-mail and password to the authentication manager, then tells the
 * controller.
 */
package com.gartenex.android.core.ui.fragment.registration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gartenex.android.R;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.backend.model.SingUpDirectUser;
import com.gartenex.android.core.managers.backend.model.SingUpFacebookUser;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.dialog.SingUpEmailDialog;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends AbstractMainFragment {

    @Inject private QuestionnaireManager mQuestionnaireManager;
    @Inject private AuthenticationManager mAuthenticationManager;
    @Inject private UserStatusManager mUserStatusManager;

    /**
     * Created in onCreateView and read by onActivityResult; the Facebook login callback is
     * registered on this instance, so both must use the same one.
     */
    private CallbackManager callbackManager;

    /** Last accepted tap on the e-mail dialog's join button; the e-mail button keeps its own. */
    private long mJoinLastClickTime = 0;

    /** Default empty constructor. */
    public SignUpFragment() {
    }

    /** Static constructor. */
    public static SignUpFragment newInstance() {
        Bundle args = new Bundle();

        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_up_fragment, null);

        rootView.findViewById(R.id.register_email_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come less than 1000 ms after the last accepted one, timed on the
                // elapsed-realtime clock, which wall-clock changes do not move; e.g. a tap at 5300
                // ms after one accepted at 4800 ms is ignored.
                if(SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L){
                    return;
                }
                mButtonLastClickTime = SystemClock.elapsedRealtime();

                // Users in FORCE_REGISTRATION_FLOW_B log the trial-after-payment event, and
                // everyone else logs the plain sign-up tap; both are tagged as a direct user.
                if(mUserStatusManager.getUserStatus() == UserStatusManager.UserStatus.FORCE_REGISTRATION_FLOW_B){
                    mTracker.trackEvent(ITracker.Event.TRIAL_SIGN_UP_AFTER_PAYMENT_TAPPED,ITracker.UserType.DIRECT_USER.toString());
                }
                else {
                    mTracker.trackEvent(ITracker.Event.SIGN_UP_TAPPED,ITracker.UserType.DIRECT_USER.toString());
                }
                // A new dialog is built for each accepted tap; the listener below closes over it
                // so it can dismiss it on join.
                final SingUpEmailDialog dialog = new SingUpEmailDialog(getActivity());

                dialog.setViewListener(new SingUpEmailDialog.ViewListener() {
                    @Override
                    public void onJoinNowClicked(String name, String email, String password) {
                        // The dialog's join button has its own one-second guard.
                        if(SystemClock.elapsedRealtime() - mJoinLastClickTime < 1000L){
                            return;
                        }
                        mJoinLastClickTime = SystemClock.elapsedRealtime();
                        // The dialog is closed before the sign-up request starts, so it is gone
                        // whatever the authentication manager does next.
                        dialog.dismiss();

                        SingUpDirectUser user = new SingUpDirectUser(name, email, password);
                        // The controller is told right after the request is handed off; whether
                        // the sign-up has finished by then depends on the authentication manager.
                        mAuthenticationManager.singUpDirectUser(user);
                        // Only the forced status logs a completion event here; other statuses log
                        // nothing for the join itself.
                        if(mUserStatusManager.getUserStatus() == UserStatusManager.UserStatus.FORCE_REGISTRATION_FLOW_B){
                            mTracker.trackEvent(ITracker.Event.TRIAL_REGISTRATION_AFTER_PAYMENT_COMPLETE,ITracker.UserType.DIRECT_USER.toString());
                        }

                        getRegistrationController().onJoinClicked();
                    }
                });

                dialog.show();
            }
        });

        rootView.findViewById(R.id.sign_up_selection_license_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegistrationController().onLicenseAgreementClicked();
            }
        });

        rootView.findViewById(R.id.privacy_policy_selection_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegistrationController().onPrivacyPolicyClicked();
            }
        });

        View alreadyCustomerView = rootView.findViewById(R.id.already);
        alreadyCustomerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegistrationController().onAlreadyUserClicked();
            }
        });

        // The flow A title and text are the defaults; the flow B branch below always replaces the
        // text, and it replaces the title only for the forced status.
        String completeTitle = getResources().getString(R.string.quest_register_title);
        String completeText = getResources().getString(R.string.quest_register_text_flow_a);
        // If the manager is null, the flow A texts stay and the already-customer link stays
        // visible.
        if(mUserStatusManager != null && !mUserStatusManager.isFlowA()){
            // It applicable only for FLOW_B
            switch (mUserStatusManager.getUserStatus()) {
                case FORCE_REGISTRATION_FLOW_B:
                    completeTitle = getResources().getString(R.string.quest_register_title_flow_b_force);
                    completeText = getResources().getString(R.string.quest_register_text_flow_b_force);
                    break;
                default:
                    completeText = getResources().getString(R.string.quest_register_text_flow_b);
            }
            // Every status outside flow A hides the already-customer link.
            alreadyCustomerView.setVisibility(View.GONE);
        }
        // Set title
        TextView titleTextView = (TextView)rootView.findViewById(R.id.title);
        titleTextView.setText(completeTitle);

        // Set main text
        TextView textTextView = (TextView)rootView.findViewById(R.id.text);
        textTextView.setText(completeText);

        // Hide action bar.
        hideActionBar();

        // A fresh CallbackManager is made on each view creation; the callback registered below is
        // tied to it, and onActivityResult passes results to it.
        callbackManager = CallbackManager.Factory.create();

        CustomTextView registerViaFacebook = (CustomTextView)rootView.findViewById(R.id.register_fb_btn);
        registerViaFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for public profile and e-mail read permissions with this fragment as the
                // caller, so the login result returns through this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(
                        SignUpFragment.this,
                        new ArrayList<String>(Arrays.asList(
                                FacebookPermissionsEnum.PUBLIC_PROFILE.getValue(),
                                "email")));
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // Goes on only when the token string and its user id are both present; any
                        // missing piece shows the permission error dialog instead.
                        if(loginResult != null && loginResult.getAccessToken() != null && loginResult.getAccessToken().getUserId() != null && loginResult.getAccessToken().getToken() != null) {

                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            try {
                                                // Any missing field becomes an empty string, so a
                                                // user who did not share an e-mail is still signed
                                                // up with an empty e-mail; the token is taken from
                                                // the login result, not from the Graph response.
                                                String name = object.has("name") ?
                                                        object.getString("name") :
                                                        "";
                                                String userId = object.has("id") ?
                                                        object.getString("id") :
                                                        "";
                                                String email = object.has("email") ?
                                                        object.getString("email") :
                                                        "";

                                                SingUpFacebookUser user = new SingUpFacebookUser(name, email, userId, loginResult.getAccessToken().getToken());

                                                mAuthenticationManager.singUpFacebookUser(user);
                                                getRegistrationController().onFacebookJoinClicked();

                                            } catch (JSONException e) {
                                                // On a JSON error the stack trace is only printed;
                                                // no sign-up is made and the controller is not told.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Limits the Graph response to the three fields read in onCompleted.
                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            // The request runs in the background, and onCompleted is called when
                            // it finishes.
                            request.executeAsync();
                        } else {
                            showFacebookError();
                        }
                    }

                    // A cancelled login leaves the screen as it was.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Shows the same permission-not-granted dialog as showFacebookError, but
                        // uses the fragment's context without the attachment check.
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.facebook_activity_cancelled)
                                .setMessage(R.string.facebook_activity_permission_not_granted)
                                .setPositiveButton(R.string.facebook_activity_ok, null).show();
                    }
                });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to Facebook's CallbackManager, which routes login results
        // to the callback registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }

    /**
     * Shows the dialog only while the fragment is attached, since getActivity returns null once it
     * is detached.
     */
    private void showFacebookError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.facebook_activity_cancelled)
                    .setMessage(R.string.facebook_activity_permission_not_granted)
                    .setPositiveButton(R.string.facebook_activity_ok, null).show();
        }
    }

}
