/*
 * Shows a progress dialog, subscribes to the shared system start and, once a session exists,
 * injects its managers and picks a route. A logged-out user is routed at once. A logged-in user
 * first waits for a session data delivery event, which ends the wait and decides between failure
 * and navigation. Every route starts one activity and finishes this one, and every failure shows a
 * blocking dialog whose OK resets the system. onDestroy drops the subscription, the listener and
 * the dialog, so a screen that is going away gets no late result.
 */
package com.gartenex.android.core.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyLoginMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.service.android.QuestionnairesUploadService;
import com.gartenex.android.core.service.android.SessionRecordUploadService;
import com.gartenex.android.core.service.exception.AppForceUpgradeException;
import com.gartenex.android.core.service.exception.NetworkException;
import com.gartenex.android.core.service.model.Session;
import com.gartenex.android.core.ui.component.CustomProgressDialog;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

import rx.Observer;
import rx.Subscription;

/**
 * The app's start: starts the system, refreshes the session data of a logged-in user and opens the
 * screen the user's status calls for. Every other screen comes back here when the system has not
 * been started, e.g. after the process was restarted.
 */
public class LaunchActivity extends CommonFragmentActivity implements IEventListener {

    /**
     * These managers stay null until onSystemStarted injects them, so code that can run before the
     * start finishes must check for null.
     */
    @Inject
    private AuthenticationManager mAuthenticationManager;
    @Inject
    private SessionDataManager mSessionDataManager;
    @Inject
    private UserStatusManager mUserStatusManager;

    /**
     * Created in onCreate and dismissed both on failure and in onDestroy.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can stop callbacks into a finished activity. The start is cached, so
     * unsubscribing here does not take the result away from other subscribers.
     */
    private Subscription mStartSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subscribing, because a start that has already finished replays its
        // session during subscribe, and both result paths expect the dialog to exist.
        mProgressDialog = CustomProgressDialog.show(this, false);

        // start hands every caller the same cached observable until a start fails, so a repeat
        // launch gets the earlier session without registering the device again.
        mStartSubscription = SystemInitializer.getInstance().start((CommonApplication) getApplication()).subscribe(new Observer<Session>() {
            @Override
            public void onNext(Session session) {
                onSystemStarted();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors arrive already mapped: a Volley failure with no response becomes a
                // NetworkException.
                onFailure(throwable);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        mStartSubscription.unsubscribe();
        // The manager is still null if the start never finished, and then no listener was ever
        // added.
        if (mSessionDataManager != null) {
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void onSystemStarted() {
        // Injection before the start was a no-op, so the managers are injected now.
        ServiceContext.inject(this);
        // A logged-out user has no session data to refresh, so the route comes from the user
        // status alone.
        if (!mAuthenticationManager.isLoggedIn()) {
            navigate();
            return;
        }
        // The listener is added before the refresh, so a delivery dispatched while
        // refreshSessionData runs still reaches onEvent.
        mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        mSessionDataManager.refreshSessionData();
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof SessionDataDeliveryEvent) {
            // Removed on the first delivery, so one refresh leads to exactly one navigation or one
            // failure dialog.
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
            // Only FAILED stops the launch; every other delivery result lets navigation go ahead.
            if (((SessionDataDeliveryEvent) event).getDeliveryResult() == SessionDataDeliveryEvent.DeliveryResult.FAILED) {
                onFailure(new NetworkException("Could not fetch session data"));
            } else {
                navigate();
                // The server answered, so what waits for upload is sent now.
                if (((SessionDataDeliveryEvent) event).getDeliveryResult() == SessionDataDeliveryEvent.DeliveryResult.SUCCESSFUL_FRESH) {
                    startService(new Intent(this, SessionRecordUploadService.class));
                    startService(new Intent(this, QuestionnairesUploadService.class));
                }
            }
        }
    }

    private void navigate() {
        // Example: CREATED_NOT_REGISTERED opens authentication with the REGISTER extra set to
        // QUESTIONNAIRE_COMPLETE. Any status not listed here falls through to the main flow.
        switch (mUserStatusManager.getUserStatus()) {
            case NO_USER:
            case CREATED_NO_QUESTIONNAIRE:
                startActivity(ApplicationUtils.getWelcomeActivityIntent(this, false));
                break;
            case CREATED_NOT_REGISTERED:
            case FORCE_REGISTRATION_FLOW_B:
                Intent signUpIntent = ApplicationUtils.getAuthenticationActivityIntent(this);
                signUpIntent.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
                        NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand());
                startActivity(signUpIntent);
                break;
            default:
                navigateToMainFlow();
                break;
        }
        // Reached in every branch, so Back from the next screen does not return to the launch
        // screen.
        finish();
    }

    /**
     * As after a login: the evaluation summary while the program waits for it, else the login
     * message of fresh data, else the main screen.
     */
    private void navigateToMainFlow() {
        final PsyData sessionData = mSessionDataManager.getCurrentSessionData();
        final PsyLoginMessage loginMessage = sessionData.getMessages().getLoginMessage();
        // The evaluation summary comes first: a user in VTEST sees the score even when fresh data
        // carries a login message.
        if (sessionData.getUserData().getUserStatus().getProgramStatus() == PsyUserStatus.PsyProgramStatusEnum.VTEST) {
            startActivity(ApplicationUtils.getVisionEvaluationSummaryActivityIntent(this, sessionData.getVTestChartData().getScore(), true, false));
        } else if (loginMessage.getId() > 0
                && mSessionDataManager.getCurrentSessionDataDeliveryResult() == SessionDataDeliveryEvent.DeliveryResult.SUCCESSFUL_FRESH) {
            // A login message is shown only if its id is above zero and the last delivery was
            // SUCCESSFUL_FRESH, so data from any other delivery result goes straight to the main
            // screen.
            new VisualUtils(this).navigateToWebMessageActivity(loginMessage, false);
        } else {
            startActivity(ApplicationUtils.getMainActivityIntent(this, false));
        }
    }

    /**
     * The start failed: a dialog that can't be cancelled tells why, and OK leaves the app.
     */
    private void onFailure(Throwable exception) {
        String message;
        // Only a forced upgrade shows the exception's own text; network failures and every other
        // error use string resources.
        if (exception instanceof AppForceUpgradeException) {
            message = exception.getMessage();
        } else if (exception instanceof NetworkException) {
            message = getString(R.string.server_error_network);
        } else {
            message = getString(R.string.system_general_error_message);
        }
        // No navigation follows a failure, so the progress dialog ends here rather than in
        // navigate.
        mProgressDialog.dismiss();
        // Being not cancellable, the dialog can be left only through OK.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((CommonApplication) getApplication()).onExit();
                // onExit has already run, flushing crash reports and resetting the system, so the
                // next launch builds the service context and session anew instead of reusing this
                // failed state.
                finish();
            }
        }).setCancelable(false).show();
    }
}
