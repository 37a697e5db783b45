/*
 * Hosts the sign-in and sign-up screens. It picks the first fragment from the launch intent and
 * swaps fragments as the hosted screens report clicks through IAuthenticationController. It also
 * listens to the authentication, purchase and session data managers. A successful login (after
 * confirming any pending purchase) or sign-up triggers a session data refresh, and the delivery
 * result decides whether to open the next screen at once, after a cached-data notice, or to show
 * an error dialog whose only button exits. Join clicks start a welcome timer, and
 * navigateToMainFlow defers itself until that timer ends; both flags involved are touched only on
 * the UI thread, with the timer task posting there through runOnUiThread.
 */
package com.gartenex.android.core.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.LogInEvent;
import com.gartenex.android.core.managers.authentication.SingUpUserEvent;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyLoginMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.purchase.PurchaseEvent;
import com.gartenex.android.core.managers.purchase.PurchaseManager;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.android.SessionRecordUploadService;
import com.gartenex.android.core.service.exception.AppForceUpgradeException;
import com.gartenex.android.core.service.exception.NetworkException;
import com.gartenex.android.core.ui.control.IAuthenticationController;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.registration.ForgotPasswordFragment;
import com.gartenex.android.core.ui.fragment.registration.LicenseAgreementFragment;
import com.gartenex.android.core.ui.fragment.registration.LoginFragment;
import com.gartenex.android.core.ui.fragment.registration.ProgressFragment;
import com.gartenex.android.core.ui.fragment.registration.SignUpFragment;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.BusinessUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AuthenticationActivity extends CommonActionBarActivity implements IAuthenticationController, IEventListener {

    /**
     * Asset URLs handed to LicenseAgreementFragment by onLicenseAgreementClicked and
     * onPrivacyPolicyClicked, together with the matching title string.
     */
    public static final String PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy_v2.html";
    public static final String LICENSE_AGREEMENT_URL = "file:///android_asset/license_agreement_v2.html";

    /**
     * Milliseconds (10 s) by which startTimer holds back navigateToMainFlow after a join click.
     */
    private static final int WELCOME_TIMER_DELAY = 10000;

    /**
     * Created anew by each startTimer call; its single task fires once.
     */
    private Timer timer;

    /**
     * Value of the REGISTER extra, kept after checkIntentAndNavigate reads it; null when the
     * intent carries no such extra.
     */
    private String mCurrentCommandString;

    private VisualUtils mVisualUtils;

    /**
     * True from startTimer until its task runs; while set, navigateToMainFlow only records the
     * request and returns.
     */
    private boolean mWelcomeTimerDelay;
    /**
     * Set by every navigateToMainFlow call so the timer task knows to repeat it once the delay
     * ends. Example: session data arrives 3 s after a join click, so navigation waits until the 10
     * s mark; if it arrives at 12 s, navigation happens at once.
     */
    private boolean mNeedNavigateToMainFlow;
    /**
     * Cleared only when onCreate bails out before registerForEvents, so onDestroy does not try to
     * remove listeners that were never added.
     */
    private boolean mIsInitialized = true;

    @Inject
    private QuestionnaireManager mQuestionnaireManager;

    @Inject
    private AuthenticationManager mAuthenticationManager;

    @Inject
    private PurchaseManager mPurchaseManager;

    @Inject
    private BusinessUtils mBusinessUtils;

    @Inject
    private UserStatusManager mUserStatusManager;

    @Inject
    private DeviceManager mDeviceManager;

    @Inject
    private SessionDataManager mSessionDataManager;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent introIntent = getIntent();

        // A null intent is treated as a programming error and crashes the activity.
        if (introIntent == null) {
            throw new RuntimeException("The activity was not started with intent!!!");
        }

        // If the core system is not initialized, this instance finishes and hands over to the
        // launch activity, returning before any listener, layout or fragment is set up.
        if (!SystemInitializer.getInstance().isInitialized()) {
            mIsInitialized = false;
            finish();
            startActivity(ApplicationUtils.getLaunchActivityIntent(this));
            return;
        }

        mVisualUtils = new VisualUtils(this);

        // Adds listeners for login, sign-up and session data delivery results; onDestroy removes
        // them again.
        registerForEvents();

        // request notification toolbar disappear
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.registration_activity);
        /** Retrieve command and decide where we should navigate */
        checkIntentAndNavigate(introIntent);

    }

    /**
     * Chooses the first screen from the REGISTER extra, ignoring case: ALREADY_MEMBER opens login
     * and QUESTIONNAIRE_COMPLETE opens sign-up. With no extra, no fragment is placed, and any
     * other value throws.
     */
    private void checkIntentAndNavigate(final Intent introIntent) {
        mCurrentCommandString = introIntent.getStringExtra(NavigationCommandsEnum.REGISTER.getCommand());

        if (mCurrentCommandString != null) {
            if (mCurrentCommandString.equalsIgnoreCase(NavigationCommandsEnum.ALREADY_MEMBER.getCommand())) {
                changeMainFragment(LoginFragment.newInstance());
            } else if (mCurrentCommandString.equalsIgnoreCase(NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand())) {
                changeMainFragment(SignUpFragment.newInstance());
            } else {
                throw new RuntimeException("Unknown command in extra!!!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the activity is destroyed so the managers stop calling back
        // into it.
        unregisterFromEvents();
        super.onDestroy();
    }

    @Override
    public void onForgotPasswordDismissClicked() {
        // Goes back to the screen that opened the forgot-password fragment by popping its back
        // stack entry.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onForgotPasswordClicked() {
        changeMainFragment(ForgotPasswordFragment.newInstance());
    }

    @Override
    public void onLicenseAgreementClicked() {
        changeMainFragment(LicenseAgreementFragment.newInstance(LICENSE_AGREEMENT_URL, getResources().getString(R.string.welcome_license_agreement_title)));
    }

    @Override
    public void onPrivacyPolicyClicked() {
        changeMainFragment(LicenseAgreementFragment.newInstance(PRIVACY_POLICY_URL, getResources().getString(R.string.welcome_privacy_policy_title)));
    }

    @Override
    public void onJoinClicked() {
        // Only shows the loader and starts the welcome delay; the screen change that follows comes
        // from the results handled in onEvent.
        showLoader();
        startTimer();
    }

    @Override
    public void onFacebookJoinClicked() {
        showLoader();
        startTimer();
    }

    @Override
    public void onAlreadyUserClicked() {
        changeMainFragment(LoginFragment.newInstance());
    }

    @Override
    public void onCreateAccountClicked() {
        // A user created without a finished questionnaire is sent to the questionnaire activity;
        // every other status gets the sign-up fragment.
        switch (mUserStatusManager.getUserStatus()) {

            case CREATED_NO_QUESTIONNAIRE:
                navigateToQuestionnaire();
                break;
            default:
                changeMainFragment(SignUpFragment.newInstance());
                break;
        }
    }

    @Override
    public void onJoinFailure() {
        hideLoader();
    }

    private void navigateToQuestionnaire() {
        final Intent questIntent = ApplicationUtils.getQuestionnaireActivityIntent(AuthenticationActivity.this);
        // SINGLE_TOP with CLEAR_TOP reuses a running questionnaire activity and clears the
        // activities above it instead of stacking a new copy.
        questIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(questIntent);
    }

    private void startTimer() {
        mWelcomeTimerDelay = true;
        timer = new Timer();
        // The task runs on the timer thread, so it posts its work to the UI thread, where
        // navigateToMainFlow also reads and writes the same flags.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWelcomeTimerDelay = false;
                        // Carries out a navigation that was requested while the delay was active.
                        if (mNeedNavigateToMainFlow) {
                            navigateToMainFlow();
                        }
                    }
                });
            }
        }, WELCOME_TIMER_DELAY);
    }

    @Override
    public void onBackPressed() {
        final Fragment currentFragment = getVisibleFragment();
        // Back is ignored while the progress fragment is on screen or the loader overlay is
        // visible; otherwise the default handling pops the fragment back stack or closes the
        // activity.
        if (!(currentFragment instanceof ProgressFragment) && findViewById(R.id.loader_container).getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Find which fragment is visible
     */
    private Fragment getVisibleFragment() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Scans from the most recently added fragment backwards and returns the first one whose
        // user-visible hint is set; null entries are skipped, and null is returned when none
        // qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof LogInEvent) {
            // Failed login results get no handling here.
            if (((LogInEvent) event).getLoginResult() == LogInEvent.LoginResult.SUCCESSFUL) {
                final PurchaseData confirmationData = mPurchaseManager.getConfirmationData();
                /** A purchase is waiting for confirmation -> confirm it first */
                if (confirmationData != null) {
                    // Registering before confirmPurchase means a result delivered during that call
                    // still reaches this activity; the PurchaseEvent branch removes the listener
                    // again.
                    mPurchaseManager.addListener(PurchaseEvent.PURCHASE_RESULT, this);
                    mPurchaseManager.confirmPurchase(confirmationData);
                } else {
                    mSessionDataManager.refreshSessionData();
                }
            }
        }

        if (event instanceof PurchaseEvent) {
            // Whatever the purchase result, the one-off listener is dropped and session data is
            // refreshed, the same next step as a login with no pending purchase.
            mPurchaseManager.removeListener(PurchaseEvent.PURCHASE_RESULT, this);
            mSessionDataManager.refreshSessionData();
        }

        if (event instanceof SingUpUserEvent) {
            final SingUpUserEvent.SingUpResult registrationResult = ((SingUpUserEvent) event).getRegistrationResult();
            try {
                // Each failure shows a toast and hides the loader; a successful sign-up keeps the
                // loader up until the session data delivery result arrives.
                if (registrationResult == SingUpUserEvent.SingUpResult.SUCCESSFUL) {
                    mSessionDataManager.refreshSessionData();
                } else if (registrationResult == SingUpUserEvent.SingUpResult.FAILED_INTERNAL) {
                    mVisualUtils.showToast(R.string.server_error_internal, ((SingUpUserEvent) event).getStatusCode());
                    hideLoader();
                } else if (registrationResult == SingUpUserEvent.SingUpResult.FAILED_ALREADY_REGISTERED) {
                    mVisualUtils.showToast(R.string.server_error_already_registered_direct, ((SingUpUserEvent) event).getStatusCode());
                    hideLoader();
                } else if (registrationResult == SingUpUserEvent.SingUpResult.FAILED_NETWORK) {
                    mVisualUtils.showToast(R.string.server_error_network);
                    hideLoader();
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException thrown while toasting or hiding the loader is logged
                // and swallowed, so event handling goes on.
                Log.d("Fragments stack was popped OR toast shown after onSaveInstanceState(...)", e);
            }
        }
        if (event instanceof SessionDataDeliveryEvent) {
            final SessionDataDeliveryEvent deliveryEvent = (SessionDataDeliveryEvent) event;
            // SUCCESSFUL_CACHE shows a notice whose OK button navigates; SUCCESSFUL_FRESH
            // navigates and starts the upload service; FAILED ends in the exit-only error dialog;
            // any other result does nothing.
            switch (deliveryEvent.getDeliveryResult()) {
                case SUCCESSFUL_CACHE: {
                    final Spannable spannable = new SpannableString(getString(R.string.system_session_data_loaded_from_cache_message));
                    // Linkify turns addresses and URLs in the message into links, and the movement
                    // method set below handles taps on them.
                    Linkify.addLinks(spannable, Linkify.ALL);
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(spannable).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateToMainFlow();
                                }
                            }).create();
                    alertDialog.show();

                    // The message TextView is looked up only after show(), once the dialog's views
                    // exist.
                    final TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
                    tv.setMovementMethod(VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils, mDeviceManager, mSessionDataManager));
                    break;
                }
                case SUCCESSFUL_FRESH: {
                    navigateToMainFlow();
                    /** Start upload service to check if there is something to upload */
                    startService(new Intent(this, SessionRecordUploadService.class));
                    break;
                }
                case FAILED: {
                    onFailure(new NetworkException("Could not fetch session data"));
                    break;
                }
                default:
                    break;
            }
            /** Remove the listener */
            ServiceContext.getService(SessionDataManager.class).removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }

    }

    private void registerForEvents() {
        mAuthenticationManager.addListener(LogInEvent.LOGIN_RESULT, this);
        mAuthenticationManager.addListener(SingUpUserEvent.SING_UP_RESULT, this);
        mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
    }

    private void unregisterFromEvents() {
        if (mIsInitialized) {
            mAuthenticationManager.removeListener(LogInEvent.LOGIN_RESULT, this);
            mAuthenticationManager.removeListener(SingUpUserEvent.SING_UP_RESULT, this);
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
    }

    /**
     * Picks the message text: a force-upgrade exception supplies its own, a network failure uses
     * the network string, and anything else uses the general error string. The dialog cannot be
     * cancelled, so OK, which calls the application's onExit and then finishes, is the only way
     * out.
     */
    private void onFailure(Throwable exception) {
        String errorString;
        if (exception instanceof AppForceUpgradeException) {
            errorString = exception.getMessage();
        } else if (exception instanceof NetworkException) {
            errorString = getString(R.string.server_error_network);
        } else {
            errorString = getString(R.string.system_general_error_message);
        }

        final Spannable spannable = new SpannableString(errorString);
        Linkify.addLinks(spannable, Linkify.ALL);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(spannable).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CommonApplication app = (CommonApplication) getApplication();
                app.onExit();
                finish();
            }
        }).setCancelable(false).create();
        alertDialog.show();

        final TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
        tv.setMovementMethod(VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils, mDeviceManager, mSessionDataManager));
    }

    /**
     * The lint suppression covers finishAffinity, which is called only when
     * isAboveIcecreamSandwich returns true.
     */
    @SuppressLint("NewApi")
    private void navigateToMainFlow() {
        /** Be sure that navigation will be done even if timer finishes before communication with server */
        mNeedNavigateToMainFlow = true;
        if (mWelcomeTimerDelay) {
            return;
        }
        /** Clear fullscreen flag */
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Expects the current session data to carry user status, messages and, for VTEST, chart
        // data; a null anywhere in these chains throws.
        final PsyData currentSessionData = mSessionDataManager.getCurrentSessionData();
        mTracker.trackEvent(ITracker.Event.SESSION_DATA_UPDATED, currentSessionData);

        final boolean isAboveIceCream = ApplicationUtils.isAboveIcecreamSandwich();
        // Three targets: a VTEST program status opens the vision evaluation summary with the test
        // score; otherwise a login message with a positive id opens the web message screen, but
        // only after a fresh delivery; anything else opens the main activity. Example: id 5 with
        // SUCCESSFUL_CACHE goes to the main activity.
        if (currentSessionData.getUserData().getUserStatus().getProgramStatus() == PsyUserStatus.PsyProgramStatusEnum.VTEST) {
            // When the version check passes, finishAffinity closes this task's activities before
            // the target is started with its last flag false; otherwise the target is started with
            // true and only this activity finishes.
            if (isAboveIceCream) {
                finishAffinity();
                startActivity(ApplicationUtils
                        .getVisionEvaluationSummaryActivityIntent(this, currentSessionData.getVTestChartData().getScore(), true, false));
            } else {
                startActivity(ApplicationUtils.getVisionEvaluationSummaryActivityIntent(this, currentSessionData.getVTestChartData().getScore(),
                        true, true));
                finish();
            }
        } else {
            final PsyLoginMessage loginMessage = currentSessionData.getMessages().getLoginMessage();
            if (loginMessage.getId() > 0 && mSessionDataManager.getCurrentSessionDataDeliveryResult() == SessionDataDeliveryEvent.DeliveryResult.SUCCESSFUL_FRESH) {

                if (isAboveIceCream) {
                    finishAffinity();
                    mVisualUtils.navigateToWebMessageActivity(loginMessage, false);
                } else {
                    mVisualUtils.navigateToWebMessageActivity(loginMessage, true);
                    finish();
                }
            } else {
                if (isAboveIceCream) {
                    finishAffinity();
                    startActivity(ApplicationUtils.getMainActivityIntent(this, false));
                } else {
                    startActivity(ApplicationUtils.getMainActivityIntent(this, true));
                    finish();
                }
            }
        }
    }

    private void showLoader() {
        // This visibility is also what onBackPressed checks when deciding whether to ignore back.
        findViewById(R.id.loader_container).setVisibility(View.VISIBLE);
    }

    protected void hideLoader() {
        findViewById(R.id.loader_container).setVisibility(View.GONE);
    }

}
