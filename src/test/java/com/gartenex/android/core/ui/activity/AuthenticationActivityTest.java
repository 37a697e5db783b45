/*
 * Drives AuthenticationActivity through sign-up, login, Facebook login, password reset, the
 * licence pages and the error dialogs after login, against the backend replacement. setUp starts
 * the server, launches the app and creates a user before each test, and tearDown stops and ends
 * both. open builds the activity with a navigation command and lets the clock run. The helpers
 * fill fields, tap buttons and wait with idleUntil for the next screen, dialog or toast.
 * Facebook's sign-in and Graph API are never reached: facebookSignsIn hands the SDK a result built
 * by reflection, and ShadowGraphRequest answers each request at once with a fixed profile.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.LogInEvent;
import com.gartenex.android.core.managers.authentication.SingUpUserEvent;
import com.gartenex.android.core.managers.backend.model.SingUpDirectUser;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.dialog.SingUpEmailDialog;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.registration.LicenseAgreementFragment;
import com.gartenex.android.core.ui.fragment.registration.LoginFragment;
import com.gartenex.android.core.ui.fragment.registration.ProgressFragment;
import com.gartenex.android.core.ui.fragment.registration.SignUpFragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q3Fragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The sign-up, login, Facebook, forgot-password and licence screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticationActivityTest.ShadowGraphRequest.class)
public class AuthenticationActivityTest {

    private BackendServer mServer;
    private AuthenticationManager mAuthenticationManager;

    @Before
    public void setUp() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // Kept for the tests and helpers that log out, check stored credentials and listen for
        // results.
        mAuthenticationManager = ServiceContext.getService(AuthenticationManager.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    @Test
    public void signUpByEmail() {
        // QUESTIONNAIRE_COMPLETE opens the sign-up screen with the e-mail and Facebook buttons.
        AuthenticationActivity activity = open(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE);
        // a double tap on the e-mail button opens one dialog
        activity.findViewById(R.id.register_email_btn).performClick();
        // signUp taps register_email_btn a second time, then fills and submits the latest dialog.
        signUp(activity, "Jane", "jane@example.com", "secret1");
        // Only one SingUpEmailDialog may be among all the dialogs shown.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof SingUpEmailDialog).count());
        // the loader covers the screen while the request runs, and back can't abandon it
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader_container).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // nextScreen waits for the activity to finish, then reads which activity it started.
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        // The address in the server's document shows that the sign-up request reached it.
        assertTrue(mServer.sessionDocument(mServer.userIds().get(0)).contains("jane@example.com"));
    }

    @Test
    public void signUpAndLoginWithFacebook() throws Exception {
        // no Google Play services on this device, whose advertising id the SDK asks for
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AuthenticationActivity activity = open(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE);
        activity.findViewById(R.id.register_fb_btn).performClick();
        // The click above has asked for FacebookActivity; facebookSignsIn takes that request and
        // answers it with the given permissions granted.
        facebookSignsIn(activity, "public_profile", "email");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader_container).getVisibility());
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        // The e-mail comes from ShadowGraphRequest's /me answer, not from the login result.
        assertTrue(mServer.sessionDocument(mServer.userIds().get(0)).contains(ShadowGraphRequest.EMAIL));

        // After logout the same Facebook user logs in again, this time through the ALREADY_MEMBER
        // screen.
        mAuthenticationManager.logout();
        AuthenticationActivity login = open(NavigationCommandsEnum.ALREADY_MEMBER);
        login.findViewById(R.id.login_fb_btn).performClick();
        // Login grants only public_profile, so this token carries no e-mail permission.
        facebookSignsIn(login, "public_profile");
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertTrue(mAuthenticationManager.isLoggedIn());
    }

    @Test
    public void loginByEmail() {
        // The account is made through the manager, so only the login goes through the screen.
        registerAndLogOut("joe@example.com", "pass1");
        AuthenticationActivity activity = open(NavigationCommandsEnum.ALREADY_MEMBER);
        logIn(activity, "joe@example.com", "pass1");
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertTrue(mAuthenticationManager.isLoggedIn());
        // the password is not kept in storage
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences(AuthenticationManager.SHARED_PREF_FILE, 0).getString(AuthType.BASIC.name(), null));
    }

    @Test
    public void wrongPasswordClearsCredentialsAndRepeatedOnesLock() {
        registerAndLogOut("joe@example.com", "pass1");
        AuthenticationActivity activity = open(NavigationCommandsEnum.ALREADY_MEMBER);
        // Each of five wrong logins must show the wrong-credentials toast and leave no BASIC
        // credentials stored.
        for (int i = 0; i < 5; i++) {
            logIn(activity, "joe@example.com", "wrong");
            idleUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(activity.getString(R.string.user_authentication_wrong_credentials), ShadowToast.getTextOfLatestToast());
            assertFalse(mAuthenticationManager.hasAuthentication(AuthType.BASIC));
            // Resetting makes the next idleUntil wait for a new toast rather than the one already
            // counted.
            ShadowToast.reset();
        }
        // After the five failures, even the right password gets the locked toast and no login.
        logIn(activity, "joe@example.com", "pass1");
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.user_authentication_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(mAuthenticationManager.isLoggedIn());
    }

    @Test
    public void alreadyRegisteredEmailShowsItsMessage() {
        registerAndLogOut("joe@example.com", "pass1");
        TestSupport.createUser();
        AuthenticationActivity activity = open(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE);
        signUp(activity, "Other", "joe@example.com", "other1");

        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The expected text is the resource formatted with 409, the HTTP conflict status.
        assertEquals(activity.getString(R.string.server_error_already_registered_direct, 409), ShadowToast.getTextOfLatestToast());
        // The loader must be hidden again once the request has failed.
        assertEquals(View.GONE, activity.findViewById(R.id.loader_container).getVisibility());
    }

    @Test
    public void forgotPassword() {
        registerAndLogOut("joe@example.com", "pass1");
        AuthenticationActivity activity = open(NavigationCommandsEnum.ALREADY_MEMBER);
        activity.findViewById(R.id.login_forgot_password).performClick();
        // The forgot-password view appears only after the click, so its field is looked up once it
        // exists.
        idleUntil(() -> activity.findViewById(R.id.forgot_email) != null);
        type(activity.findViewById(R.id.forgot_email), "joe@example.com");
        activity.findViewById(R.id.forgot_submit_btn).performClick();
        // passwordMailedTo gives a non-null value once the server has received the reset request
        // for that address.
        idleUntil(() -> mServer.passwordMailedTo("joe@example.com") != null);

        // A second tap on the same button, now in its thank-you state, returns to the login
        // fragment.
        activity.findViewById(R.id.forgot_submit_btn).performClick();
        idleUntil(() -> visible(activity) instanceof LoginFragment);
    }

    @Test
    public void invalidEmailIsRefusedWithoutRequest() {
        AuthenticationActivity activity = open(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE);
        // "jane.example.com" has no @; the dialog must mark the field and stay open.
        Dialog dialog = signUp(activity, "Jane", "jane.example.com", "secret1");
        assertNotNull(((EditText) dialog.findViewById(R.id.sign_up_email)).getError());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        activity.findViewById(R.id.already).performClick();
        idleUntil(() -> activity.findViewById(R.id.login_email) != null);
        // "joe@example" must be refused by the login form as well, and no BASIC credentials may be
        // stored.
        logIn(activity, "joe@example", "pass1");
        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        assertFalse(mAuthenticationManager.hasAuthentication(AuthType.BASIC));

        activity.findViewById(R.id.login_forgot_password).performClick();
        idleUntil(() -> activity.findViewById(R.id.forgot_email) != null);
        // "@example.com" has nothing before the @ and must be refused the same way.
        type(activity.findViewById(R.id.forgot_email), "@example.com");
        activity.findViewById(R.id.forgot_submit_btn).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.forgot_email)).getError());
        // the view turns to its thank-you state only when it sends
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot_email).getVisibility());
    }

    @Test
    public void licenceIsShownAndSignUpGoesOn() {
        AuthenticationActivity activity = open(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE);
        // The licence link must put LicenseAgreementFragment into the content container.
        activity.findViewById(R.id.sign_up_selection_license_link).performClick();
        idleUntil(() -> visible(activity) instanceof LicenseAgreementFragment);
        WebView webView = activity.findViewById(R.id.webview_license);
        assertEquals(AuthenticationActivity.LICENSE_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.welcome_license_agreement_title), activity.getSupportActionBar().getTitle());
        // The WebView client's hook is called directly, as a link tap inside the page would call
        // it; loading the privacy policy must change the title.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AuthenticationActivity.PRIVACY_POLICY_URL);
        assertEquals(activity.getString(R.string.welcome_privacy_policy_title), activity.getSupportActionBar().getTitle());

        // Back from the licence page must return to the sign-up fragment with its buttons.
        activity.onBackPressed();
        idleUntil(() -> visible(activity) instanceof SignUpFragment);
        assertNotNull(activity.findViewById(R.id.register_email_btn));
    }

    @Test
    public void sessionDataFailureAfterLoginShowsExitDialog() {
        // With the cache cleared and the server gone, the network error dialog shows, and its
        // positive button must finish the screen without starting another.
        AuthenticationActivity activity = logInAsServerGoes(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.server_error_network), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cachedSessionDataAfterLoginIsNotedThenLeadsOn() {
        // With the cache kept, a dialog reports that cached data was loaded, and its button leads
        // on to MainActivity.
        AuthenticationActivity activity = logInAsServerGoes(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.system_session_data_loaded_from_cache_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void progressFragmentWhileQuestionnaireSessionDataLoads() {
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        // The main looper is run right after, so the fragment change takes place before the check.
        activity.onNextClicked(Q3Fragment.newInstance(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof ProgressFragment);
        // peek waits without consuming the intent; the get below then consumes it for the check.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    private AuthenticationActivity open(NavigationCommandsEnum command) {
        // REGISTER's command string is the extra's key and the chosen command its value.
        Intent intent = ApplicationUtils.getAuthenticationActivityIntent(RuntimeEnvironment.getApplication())
                .putExtra(NavigationCommandsEnum.REGISTER.getCommand(), command.getCommand());
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        // the sign-up screen ignores taps within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** Fills the sign-up screen's e-mail dialog and taps join; returns the dialog. */
    private static Dialog signUp(Activity activity, String name, String email, String password) {
        activity.findViewById(R.id.register_email_btn).performClick();
        // The latest dialog is the one that this tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.sign_up_name), name);
        type(dialog.findViewById(R.id.sign_up_email), email);
        type(dialog.findViewById(R.id.sign_up_password), password);
        // The dialog is returned whether or not the entry was accepted, so callers can check its
        // field errors.
        dialog.findViewById(R.id.sign_up_join_btn).performClick();
        return dialog;
    }

    private static void logIn(Activity activity, String email, String password) {
        type(activity.findViewById(R.id.login_email), email);
        type(activity.findViewById(R.id.login_password), password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    private static String nextScreen(Activity activity) {
        // Finishing marks that the screen has moved on; the next started intent then names the
        // screen it went to.
        idleUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static android.support.v4.app.Fragment visible(AuthenticationActivity activity) {
        // The fragment currently held by content_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** The current user signs up with e-mail and password through the manager, then logs out. */
    private void registerAndLogOut(String email, String password) {
        final SingUpUserEvent[] result = new SingUpUserEvent[1];
        // The listener stores the event so the wait below ends when the sign-up result arrives.
        mAuthenticationManager.addListener(SingUpUserEvent.SING_UP_RESULT, event -> result[0] = (SingUpUserEvent) event);
        // Signs up the current user directly, with no screen involved.
        mAuthenticationManager.singUpDirectUser(new SingUpDirectUser("Joe", email, password));
        idleUntil(() -> result[0] != null);
        assertEquals(SingUpUserEvent.SingUpResult.SUCCESSFUL, result[0].getRegistrationResult());
        // Logged out so the tests start from a login.
        mAuthenticationManager.logout();
    }

    /** A registered user logs in, and the server goes away between the login and the session data. */
    private AuthenticationActivity logInAsServerGoes(boolean cached) {
        registerAndLogOut("joe@example.com", "pass1");
        if (!cached) {
            // Clearing the cache makes the session data after login depend on the server alone.
            ServiceContext.getService(SessionDataManager.class).clearCache();
        }
        // Stopping the server as soon as the login result arrives lets the login succeed but cuts
        // off the session data request after it.
        mAuthenticationManager.addListener(LogInEvent.LOGIN_RESULT, event -> mServer.stop());
        AuthenticationActivity activity = open(NavigationCommandsEnum.ALREADY_MEMBER);
        // Saved so that the wait below ends once a different dialog, the one showing the session
        // data outcome, is the latest.
        Dialog launchProgress = ShadowDialog.getLatestDialog();
        logIn(activity, "joe@example.com", "pass1");
        idleUntil(() -> ShadowDialog.getLatestDialog() != launchProgress);
        return activity;
    }

    /**
     * Facebook's own sign-in can't be reached here: the app has asked the SDK to log in (its activity
     * is started for a result), and the SDK's answer comes back as Facebook's activity would give it.
     */
    private static void facebookSignsIn(Activity activity, String... permissions) throws Exception {
        // Takes the FacebookActivity request that the app started for a result, so the answer can
        // be sent back for that request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        // LoginManager keeps its pending request private; reflection reads it so the result is
        // built for the request the SDK is waiting on.
        Method pending = LoginManager.class.getDeclaredMethod("getPendingLoginRequest");
        pending.setAccessible(true);
        Object loginRequest = pending.invoke(LoginManager.getInstance());
        List<String> granted = Arrays.asList(permissions);
        // The token is issued to ShadowGraphRequest.ID with the given permissions granted; the
        // remaining arguments are null.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), ShadowGraphRequest.ID, granted, null, null, null, null);
        // LoginClient.Result and its factory are not public, so reflection builds the result that
        // goes under the extra key the SDK's login fragment reads.
        Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = resultClass.getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, loginRequest, token));
        // Delivers the result to the activity as FacebookActivity would, with RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** Facebook's Graph API can't be reached here either: /me answers as it would for the signed-in user. */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * The same id is used in the token and in the /me answer.
         */
        static final String ID = "10001";
        static final String EMAIL = "jane.fb@example.com";

        @RealObject
        private GraphRequest mRequest;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            JSONObject me = new JSONObject().put("id", ID).put("name", "Jane").put("email", EMAIL);
            // GraphResponse's constructor is not public, so it is opened by reflection; the
            // connection argument is null.
            Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(GraphRequest.class,
                    HttpURLConnection.class, String.class, JSONObject.class);
            response.setAccessible(true);
            mRequest.getCallback().onCompleted(response.newInstance(mRequest, null, me.toString(), me));
            return null;
        }
    }
}
