/*
 * Routes the user after a vision evaluation. With a serialized PsyScore extra it first shows a
 * program forecast fragment; without it, it goes straight to the payment fragment. The forecast's
 * controller callbacks lead on to payment, to the main or login-message screen, or to a full
 * logout and restart. From onCreate to onDestroy the activity listens to the purchase and
 * session-data managers, and a fresh session-data delivery moves the user to sign-up or the main
 * screen depending on user status. onActivityResult is forwarded to the current payment fragment.
 */
package com.gartenex.android.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.gartenex.android.R;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyLoginMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.purchase.PurchaseEvent;
import com.gartenex.android.core.managers.purchase.PurchaseManager;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.control.IVisionEvaluationSummaryController;
import com.gartenex.android.core.ui.dialog.ProgramForecastFragment;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.fragment.payment.PaymentFragment;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

/**
 * @brief <p>
 *        The <code>VisionEvaluationSummaryActivity</code> class provides a {@link android.app.Activity} that manages the
 *        user flow while vision evaluation process.
 *        </p>
 */
public class VisionEvaluationSummaryActivity extends CommonFragmentActivity implements IVisionEvaluationSummaryController, IEventListener {
	// ------------------------------------------
	// Member variables.
	// ------------------------------------------
	@Inject
	private AuthenticationManager mAuthenticationmanager;
	@Inject
	private QuestionnaireManager mQuestionnaireManager;
	@Inject
	private SessionDataManager mSessionDataManager;
	@Inject
	private UserStatusManager mUserStatusManager;
	@Inject
	private PurchaseManager mPurchaseManager;

	/**
	 * Score from the intent extra, set only when the forecast is shown.
	 */
	private PsyScore mPsyScore;
	private boolean mIsShowLogoutButton;

	/**
	 * Built at field initialisation with this activity, before onCreate runs.
	 */
	private final VisualUtils mVisualUtils = new VisualUtils(this);

	/**
	 * Last fragment passed to changeMainFragment; onActivityResult uses it to reach the payment
	 * fragment.
	 */
	private Fragment mFragment;

	// ------------------------------------------
	// Constants.
	// ------------------------------------------

	/**
	 * @brief Intent extra key that defines logout button visibility.
	 */
	public static final String EXTRAS_KEY_SHOW_LOG_OUT = "LOG_OUT";

	/**
	 * @brief Intent extra key that expects the {@link PsyScore} object as an argument to show program forecast. If not
	 *        provided, the program forecast is being skipped.
	 */
	public static final String EXTRAS_KEY_PSY_SCORE = "PSY_SCORE";

	// ------------------------------------------
	// Inherited methods.
	// ------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gartenex.android.core.ui.activity.CommonFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system is not initialised, the activity finishes and hands over to the launch
		// activity before inflating views or registering listeners. onDestroy still runs
		// unregisterFromEvents in that case.
		if (!SystemInitializer.getInstance().isInitialized()) {
			finish();
			startActivity(ApplicationUtils.getLaunchActivityIntent(this));
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vision_eval_summary_activity);

		// Listeners are added before the first fragment is shown, so session-data events are
		// received while it is set up.
		registerForEvents();

		Intent activityIntent = getIntent();
		if (activityIntent == null) {
			throw new RuntimeException("This activity is to be started via intent only!");
		}

		mIsShowLogoutButton = activityIntent.getBooleanExtra(EXTRAS_KEY_SHOW_LOG_OUT, false);

		// If program forecast should be shown
		if (activityIntent.getSerializableExtra(EXTRAS_KEY_PSY_SCORE) != null) {
			// The extra is read twice: once for the null test and once for the cast.
			mPsyScore = (PsyScore) activityIntent.getSerializableExtra(EXTRAS_KEY_PSY_SCORE);
			showProgramForecast();
		} else {
			showPaymentFlow();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gartenex.android.core.ui.activity.CommonFragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		unregisterFromEvents();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFragment instanceof PaymentFragment) {
			((PaymentFragment) mFragment).onActivityResult(requestCode, resultCode, data);
		}
	}

	// ------------------------------------------
	// IVisionEvaluationSummaryController methods.
	// ------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see
	 * com.gartenex.android.core.ui.control.IVisionEvaluationSummaryController#onDismissClicked()
	 */
	@Override
	public void onDismissClicked() {
		navigateToMainActivity();
	}

	/*
	 * (non-Javadoc)
	 * @see com.gartenex.android.core.ui.control.IVisionEvaluationSummaryController#onGetStartedClicked()
	 */
	@Override
	public void onGetStartedClicked() {
		showPaymentFlow();
	}

	/*
	 * (non-Javadoc)
	 * @see com.gartenex.android.core.ui.control.IVisionEvaluationSummaryController#onRestartClick()
	 */
	@Override
	public void onRestartClick() {
		// Logout, cache clearing and the questionnaire reset all happen before the welcome screen
		// starts. Answers are cleared only for the default user id and the current questionnaire
		// version.
		mAuthenticationmanager.logout();
		mSessionDataManager.clearCache();
		mQuestionnaireManager.clearQuestionnaireAnswers(QuestionnaireManager.DEFAULT_USER_ID,
				QuestionnaireManager.CURRENT_VERSION);
		startActivity(ApplicationUtils.getWelcomeActivityIntent(this, false));
		finish();
		// Tracked after finish(); mTracker comes from the superclass.
		mTracker.trackEvent(ITracker.Event.HP_LOGOUT_TAPPED);
	}

	/**
	 * @brief Changes main fragment to {@link PaymentFragment}.
	 */
	private void showPaymentFlow() {
		changeMainFragment(PaymentFragment.newInstance(true));
	}

	/**
	 * @brief Changes main fragment to {@link ProgramForecastFragment}.
	 */
	private void showProgramForecast() {
		changeMainFragment(ProgramForecastFragment.newInstance(
				ModelWrapper.getInstance().wrap(mPsyScore), mIsShowLogoutButton));
		// Tracking needs the user id from the current session chain. Any exception along that
		// chain is logged, and the forecast stays shown.
		try {
			// The user id is turned into a string by concatenating it with an empty string.
			mTracker.trackEvent(
					ITracker.Event.VE_COMPLETE,
					""
							+ mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile()
									.getUserId());
		} catch (Exception e) {
			Log.e("Unable to track ve_complete", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.gartenex.android.core.ui.activity.CommonFragmentActivity#changeMainFragment(com.gartenex.android.core.ui
	 * .fragment.common.AbstractMainFragment)
	 */
	@Override
	protected void changeMainFragment(AbstractMainFragment fragment) {
		// Recorded before the superclass swaps the fragment, so onActivityResult targets the
		// latest one.
		mFragment = fragment;
		super.changeMainFragment(fragment);
	}

	// ------------------------------------------
	// IEventListener methods.
	// ------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.gartenex.android.core.common.eventdispatcher.IEventListener#onEvent(com.gartenex.android.core.common
	 * .eventdispatcher.IEvent)
	 */
	@Override
	public void onEvent(IEvent event) {
		if (event instanceof SessionDataDeliveryEvent) {
			SessionDataDeliveryEvent sessionDataDeliveryEvent = (SessionDataDeliveryEvent) event;
			// Only a SUCCESSFUL_FRESH delivery navigates; other delivery results and other event
			// types are ignored here.
			switch (sessionDataDeliveryEvent.getDeliveryResult()) {
				case SUCCESSFUL_FRESH:
					switch (mUserStatusManager.getUserStatus()) {
						// Users in FORCE_REGISTRATION_FLOW_B are sent to sign-up; every other
						// status goes to the login message or the main activity.
						case FORCE_REGISTRATION_FLOW_B: {
							navigateToSingUp();
							break;
						}
						default:
							navigateToMainActivity();
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * @brief Handles registration flow - starts registration activity.
	 */
	private void navigateToSingUp() {
		Intent intent = ApplicationUtils.getAuthenticationActivityIntent(this);
		// The extra uses the REGISTER command as its key and the QUESTIONNAIRE_COMPLETE command as
		// its value.
		intent.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
				NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand());
		startActivity(intent);
		finish();
	}

	/**
	 * @brief Navigates user to the login message, if there is one, otherwise to the main activity.
	 */
	private void navigateToMainActivity() {
		PsyLoginMessage loginMessage = mSessionDataManager.getCurrentSessionData().getMessages().getLoginMessage();
		// A login message id above 0 counts as a message to show, and it replaces the main
		// activity. Both branches finish this activity.
		if (loginMessage.getId() > 0) {
			mVisualUtils.navigateToWebMessageActivity(loginMessage, false);
			finish();
		} else {
			startActivity(ApplicationUtils.getMainActivityIntent(this, false));
			finish();
		}
	}

	/**
	 * @brief Registers for all necessary events.
	 */
	private void registerForEvents() {
		mPurchaseManager.addListener(PurchaseEvent.PURCHASE_RESULT, this);
		mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
	}

	/**
	 * @brief Unregisters from all registered events.
	 */
	private void unregisterFromEvents() {
		// Both removals tolerate a null manager.
		if (mPurchaseManager != null) {
			mPurchaseManager.removeListener(PurchaseEvent.PURCHASE_RESULT, this);
		}
		if (mSessionDataManager != null) {
			mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
		}
	}
}
