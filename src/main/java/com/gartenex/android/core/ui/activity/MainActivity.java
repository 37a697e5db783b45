/*
 * Main screen of the app after start-up: a navigation drawer whose rows swap fragments in the
 * content area or open other activities, plus an options menu, dialogs and the gate that decides
 * whether a training session may start. onCreate loads the current session data, runs tracking and
 * pace checks against stored preferences, may show a server-sent web message, then builds the
 * drawer and opens the home row. Much of the class reads the PsyData held in mSessionData, and
 * mFragment tracks the fragment in the content container. Its listener on SessionDataManager
 * delivery events is registered in onCreate and removed in onDestroy; on a fresh delivery it can
 * restart this activity with a new instance via refreshActivity.
 */
package com.gartenex.android.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyDrSharpMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegments;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceItem;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStateMessageAB;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.WebMessageService;
import com.gartenex.android.core.service.model.WebMessage;
import com.gartenex.android.core.ui.activity.tutorial.TutorialType;
import com.gartenex.android.core.ui.activity.tutorial.TutorialVisionEvaluationActivity;
import com.gartenex.android.core.ui.adapter.NavDrawerListAdapter;
import com.gartenex.android.core.ui.control.IMainController;
import com.gartenex.android.core.ui.control.MainControllerDelegate;
import com.gartenex.android.core.ui.dialog.CustomAlertMessageDialog;
import com.gartenex.android.core.ui.dialog.HPStateAlertMessageDialog;
import com.gartenex.android.core.ui.dialog.LogoutDialog;
import com.gartenex.android.core.ui.dialog.PaceDialogFragment;
import com.gartenex.android.core.ui.enums.CommonCommandsEnum;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.AboutUsDialogFragment;
import com.gartenex.android.core.ui.fragment.HomeFragment;
import com.gartenex.android.core.ui.fragment.OVCFragment;
import com.gartenex.android.core.ui.fragment.StartVEFragment;
import com.gartenex.android.core.ui.fragment.common.WebMessageDialogFragment;
import com.gartenex.android.core.ui.fragment.common.WebPageDialogFragment;
import com.gartenex.android.core.ui.fragment.help.HelpFragment;
import com.gartenex.android.core.ui.fragment.payment.PaymentFragment;
import com.gartenex.android.core.ui.fragment.testimonials.TestimonialFragment;
import com.gartenex.android.core.ui.fragment.vision.VisionFragment;
import com.gartenex.android.core.ui.model.NavDrawerItem;
import com.gartenex.android.core.ui.model.OVCParams;
import com.gartenex.android.core.ui.model.TrainingState;
import com.gartenex.android.core.ui.model.WebMessageParams;
import com.gartenex.android.core.ui.util.CustomLinkMovementMethod;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.TypefaceSpan;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.BusinessUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends CommonActionBarActivity implements IMainController, IEventListener {
  /**
   * Preference keys for the last program status and state recorded by checkProComplete and
   * checkTrialComplete; both are read and written with the boolean argument false.
   */
  public static final String PREFERENCE_TRACKER_PRO_KEY = "GOAPP_PRO_TRACKING_KEY";
  public static final String PREFERENCE_TRACKER_TRIAL_KEY = "GOAPP_TRIAL_TRACKING_KEY";
  /**
   * Fragment tag shared by the server-sent web message dialog and the pushed web message dialog.
   */
  public static final String WEB_MESSAGE_TAG = "web_message_tag";
  /**
   * Session id that marks the user's first real training session; startPsySession and the "not
   * recommended" alert use it to choose the DrSharp flow over the vision test intro.
   */
  private static final int FIRST_REAL_SESSION_ID = 1;
  private final ModelWrapper mModelWrapper = ModelWrapper.getInstance();
  /**
   * Helper used to show the custom alerts built by the handle* methods.
   */
  private VisualUtils mVisualUtils = new VisualUtils(this);
  @Inject
  private BackendManager mBackendManager;
  @Inject
  private BusinessUtils mBusinessUtils;
  @Inject
  private AuthenticationManager mAuthenticationManager;
  @Inject
  private DeviceManager mDeviceManager;
  @Inject
  private UserStatusManager mUserStatusManager;
  @Inject
  private SessionDataManager mSessionDataManager;
  @Inject
  private QuestionnaireManager mQuestionnaireManager;
  @Inject
  private MainControllerDelegate mMainControllerDelegate;
  @Inject
  private PreferenceService mPreferenceService;
  @Inject
  private WebMessageService mWebMessageService;
  private DrawerLayout mDrawerLayout;
  private ListView mNavDrawerList;
  private ActionBarDrawerToggle mDrawerToggle;
  private CharSequence mDrawerTitle;
  private CharSequence mTitle;
  private List<NavDrawerItem> mNavDrawerItems;
  /**
   * Upgrade drawer row; stays null when the session data lists no subscriptions, which turns off
   * upgrade navigation in onUpgradeSubscriptionClicked.
   */
  private NavDrawerItem upgradeNavDrawer;
  private NavDrawerItem mMyVisionNavDrawer;
  /**
   * Session data loaded once in onCreate; the drawer, the menu, fragment construction and the
   * eligibility checks all read it.
   */
  private PsyData mSessionData;
  /**
   * Fragment last put into the content container by navigate; onActivityResult, onEvent and
   * isDisplayingHomeFragment branch on its type.
   */
  private Fragment mFragment;
  /**
   * Last web message dialog shown; onEvent checks whether it is still visible before refreshing.
   */
  private WebMessageDialogFragment mWebMessageDialogFragment;
  /**
   * Tab to open in the next VisionFragment; -1 means none, and generateVisionFragment resets it to
   * -1 after using it.
   */
  private int mVisionTabIndex = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If start-up initialization has not run, this instance closes and the launch activity starts
    // instead. Returning here skips the layout, the event registration and the drawer setup.
    SystemInitializer systemInitializer = SystemInitializer.getInstance();
    if (!systemInitializer.isInitialized()) {
      finish();
      Intent intent = ApplicationUtils.getLaunchActivityIntent(this);
      startActivity(intent);
      return;
    }

    setContentView(R.layout.main_activity);

    // Order matters: initializeSessionData must fill mSessionData before showWebMessageIfNeeded
    // and initDrawer read it.
    registerForEvents();
    initializeSessionData();
    showWebMessageIfNeeded();

    // Runs before the options menu is built so the overflow menu button shows in the action bar.
    forceActionMenu();
    initDrawer(savedInstanceState);

    Intent intent = getIntent();

    // An intent carrying a main-control action has all its extras handed to the delivery delegate,
    // with this activity as the controller.
    if (!TextUtils.isEmpty(intent.getStringExtra(MainControllerDelegate.MAIN_CONTROL_ACTION))) {
      mMainControllerDelegate.invoke(getIntent().getExtras(),
          this);
    }
  }

  @Override
  protected void onDestroy() {
    unregisterFromEvents();
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Tracked on every resume, not only on first creation.
    mTracker.trackEvent(ITracker.Event.ACTIVATED);
    // Checked on every resume, so a message pushed while the screen was in the background shows
    // when the user returns.
    showPushedWebMessageIfNeeded();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Intents that carry a CommonCommandsEnum under this key act as commands. REFRESH_STATE
    // restarts the activity, DO_NOT_REFRESH_STATE and any other value do nothing, and CLOSE_APP
    // finishes it. Intents without the key go to the default handling. setIntent is not called, so
    // getIntent still returns the launching intent.
    if (intent.getSerializableExtra("VISION_TEST_DATA_KEY") != null) {
      CommonCommandsEnum commonCommandsEnum = (CommonCommandsEnum) intent.getSerializableExtra("VISION_TEST_DATA_KEY");

      if (commonCommandsEnum == CommonCommandsEnum.REFRESH_STATE) {
        refreshActivity();
      } else if (commonCommandsEnum == CommonCommandsEnum.DO_NOT_REFRESH_STATE) {
        return;
      } else if (commonCommandsEnum == CommonCommandsEnum.CLOSE_APP) {
        finish();
      }
    } else {
      super.onNewIntent(intent);
    }
  }

  private void initializeSessionData() {
    // Takes the manager's current session data; the rest of onCreate relies on this being set.
    mSessionData = mSessionDataManager.getCurrentSessionData();

    addBugsenseInformation();

    // Failures in the two tracking checks are only logged, so they cannot stop the screen from
    // being created; checkPaceSaved runs outside this guard.
    try {
      checkTrialComplete();
      checkProComplete();
    } catch (Exception e) {
      Log.e("Unable to track PRo and TRIAL complete events." + e);
    }

    checkPaceSaved();
  }

  private void addBugsenseInformation() {
    // Sends the session data and the name of the last delivery result to the crash-reporting
    // helper.
    SessionDataDeliveryEvent.DeliveryResult result = mSessionDataManager.getCurrentSessionDataDeliveryResult();
    ApplicationUtils.refreshBugsenseInformation(mSessionData, result.name());
  }

  private void addApssflyerInformation() {
    ApplicationUtils.refreshAppsflyerUserInformation(mSessionData.getUserData());
  }

  /**
   * The first call stores the current program state under PREFERENCE_TRACKER_TRIAL_KEY. Later
   * calls never rewrite it, so they compare against that first stored state. Example: stored
   * "OPEN" and current BLOCKED means the states differ and the current one is BLOCKED, so
   * TRIAL_COMPLETE is tracked with the user id as a string. If the stored value is already
   * "BLOCKED", nothing is tracked.
   */
  private void checkTrialComplete() {
    PsyUserStatus.PsyProgramStateEnum state = mSessionData.getUserData().getUserStatus().getState();
    String trackedState = mPreferenceService.get(PREFERENCE_TRACKER_TRIAL_KEY, false);

    if (trackedState == null) {
      mPreferenceService.put(PREFERENCE_TRACKER_TRIAL_KEY, state.toString(), false);
    } else {
      if (!trackedState.equals(state.toString())) {
        if (state.toString().equals(PsyUserStatus.PsyProgramStateEnum.BLOCKED.toString())) {
          mTracker.trackEvent(ITracker.Event.TRIAL_COMPLETE, mSessionData.getUserData().getUserProfile().getUserId() + "");
        }
      }
    }
  }

  /**
   * Same scheme as checkTrialComplete, but for the program status: PRO_COMPLETE fires when the
   * stored status differs from the current one and the current one is VISION_CARE.
   */
  private void checkProComplete() {
    PsyUserStatus.PsyProgramStatusEnum status = mSessionData.getUserData().getUserStatus().getProgramStatus();
    String trackedStatus = mPreferenceService.get(PREFERENCE_TRACKER_PRO_KEY, false);

    if (trackedStatus == null) {
      mPreferenceService.put(PREFERENCE_TRACKER_PRO_KEY, status.toString(), false);
    } else {
      if (!trackedStatus.equals(status.toString())) {
        if (status.toString().equals(PsyUserStatus.PsyProgramStatusEnum.VISION_CARE.toString())) {
          mTracker.trackEvent(ITracker.Event.PRO_COMPLETE, mSessionData.getUserData().getUserProfile().getUserId());
        }
      }
    }
  }

  /**
   * Makes the session's trial pace follow the pace the user last chose, which is stored per user
   * as an item id. Example: the stored id "3" maps to a pace item with value 1500 while the
   * session params hold 2000, so timeBeforeTrial becomes 1500 in memory and the backend gets an
   * update request for id 3 with no callback. With no stored id, an id missing from the
   * dictionary, or equal values, nothing changes.
   */
  private void checkPaceSaved() {
    String keyForUser = mPreferenceService.getKeyForUser(
        "GOAPP_USER_PACE_KEY",
        mSessionData.getUserData().getUserProfile().getUserId());
    String paceId = mPreferenceService.get(keyForUser, false);
    if (!TextUtils.isEmpty(paceId)) {
      int id = Integer.parseInt(paceId);
      PsyTrainingPaceItem psyTrainingPaceItem = mSessionData.getTrainingPaceDict().getItemById(id);
      if (psyTrainingPaceItem != null) {
        int paceValue = psyTrainingPaceItem.getValue();
        if (paceValue != mSessionData.getRegular().getSessionParams().getTimeBeforeTrial()) {
          mSessionData.getRegular().getSessionParams().setTimeBeforeTrial(paceValue);
          mBackendManager.setUserPaceUpdateRequest(id, null);
        }
      }
    }
  }

  /**
   * Builds the drawer rows in a fixed order, because navigate picks its action from the row index:
   * 0 user name (header), 1 home, 2 my vision, 3 help, 4 testimonials, and 5 upgrade only when the
   * user has subscriptions on offer.
   */
  private void initDrawer(Bundle savedInstanceState) {
    mTitle = getTitle();
    mDrawerTitle = getResources().getString(R.string.main_drawer_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    mNavDrawerItems = new ArrayList<NavDrawerItem>();
    // The header row shows the user's first name, or the guest text when there is none.
    String userFirstName = mBusinessUtils.getUserFirstName(mSessionData, getString(R.string.guest_user_text));
    mNavDrawerItems.add(new NavDrawerItem(userFirstName, R.drawable.ic_avatar));
    mNavDrawerItems.add(new NavDrawerItem(R.string.nav_drawer_home, R.drawable.ic_menu_home));
    mMyVisionNavDrawer = new NavDrawerItem(R.string.nav_drawer_my_vision, R.drawable.ic_menu_graff);
    mNavDrawerItems.add(mMyVisionNavDrawer);
    mNavDrawerItems.add(new NavDrawerItem(R.string.nav_drawer_help, R.drawable.ic_menu_help));
    mNavDrawerItems.add(new NavDrawerItem(R.string.nav_drawer_testimonials, R.drawable.ic_menu_testimonials));

    if (!mSessionData.getSubscriptions().getSubscriptions().isEmpty()) {
      upgradeNavDrawer = new NavDrawerItem(R.string.nav_drawer_upgrade, R.drawable.ic_menu_upgrade);
      mNavDrawerItems.add(upgradeNavDrawer);
    }

    mNavDrawerList = (ListView) findViewById(R.id.nav_drawer_list);
    mNavDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row with a title resource reports that resource's text to tracking; a row made from a
        // plain string, such as the user-name header, reports its string.
        NavDrawerItem item = (NavDrawerItem) parent.getAdapter().getItem(position);
        navigate(item);
        String title = item.getTitleRes() != -1 ? getResources().getString(item.getTitleRes()) : item.getTitle();
        mTracker.trackEvent(ITracker.Event.DRAWER_ITEM_TAPPED, title);
      }
    });

    // The adapter is told whether the user is signed up, taken from whether the profile has an
    // email.
    mNavDrawerList.setAdapter(new NavDrawerListAdapter(getApplicationContext(),
        mNavDrawerItems, isUserSignedUp()));

    mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the sliding drawer and the action bar app icon
    mDrawerToggle = new ActionBarDrawerToggle(
        this,                  /* host Activity */
        mDrawerLayout,         /* DrawerLayout object */
        0,  /* "open drawer" description for accessibility */
        0  /* "close drawer" description for accessibility */
    ) {
      // Restores the title of the current screen when the drawer closes; mTitle is kept current by
      // the setTitle override.
      public void onDrawerClosed(View view) {
        getSupportActionBar().setTitle(getStyledActionBarTitle(mTitle));
        // Rebuilds the options menu so it matches the drawer state.
        ActivityCompat.invalidateOptionsMenu(MainActivity.this);
      }

      // Shows the drawer title while the drawer is open.
      public void onDrawerOpened(View drawerView) {
        getSupportActionBar().setTitle(getStyledActionBarTitle(mDrawerTitle));
        ActivityCompat.invalidateOptionsMenu(MainActivity.this);
      }
    };

    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // Only on first creation; when the activity is recreated the fragment manager restores the
    // content fragment, so it is not replaced again.
    if (savedInstanceState == null) {
      // on first time display view for first nav item
      navigate(mNavDrawerItems.get(1));
    }
  }

  //Force the overflow menu to show in the action bar on all devices
  private void forceActionMenu() {
    // Sets ViewConfiguration's private sHasPermanentMenuKey flag to false through reflection, so
    // devices with a hardware menu key still get the overflow button. Any failure, such as a
    // platform without that field, is ignored and the default behavior stays.
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    // Users whose program status is INITIAL get no pace item.
    if (mSessionData.getUserData().getUserStatus().getProgramStatus() ==
        PsyUserStatus.PsyProgramStatusEnum.INITIAL) {
      menu.removeItem(R.id.action_pace);
    }

    // The settings item stays only when the service configuration turns on hidden settings.
    if (!CommonApplication.getAppContext().getServiceConfiguration().isHiddenSettings()) {
      menu.removeItem(R.id.action_settings);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The drawer toggle handles taps on the home icon first; other items are tracked by title and
    // dispatched below.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    mTracker.trackEvent(ITracker.Event.MENU_TAPPED, item.getTitle());

    switch (item.getItemId()) {
      case R.id.action_see_how_it_works:
        // The video URL comes from a formatted string resource with the user's locale filled in.
        String welcomeVideoUrl = String.format(getResources().getString(R.string.welcome_activity_video_url),
            mSessionDataManager.getCurrentSessionData().getUserData().getLocale());

        Intent intent = ApplicationUtils.getVideoPlayerActivityIntent(this,
            welcomeVideoUrl, true, true, false);
        startActivity(intent);
        return true;

      case R.id.action_logout:
        logout();
        // The trial logout tap is tracked after the logout dialog opens, and only for trial users.
        if (mUserStatusManager.isUserInTrial()) {
          mTracker.trackEvent(ITracker.Event.TRIAL_MENU_LOGOUT_TAPPED);
        }
        return true;
      case R.id.action_contact_us:
        navigateToContactUs();
        return true;
      case R.id.action_about_us:
        navigateToAboutUs();
        return true;
      case R.id.action_privacy_policy:
        navigateToPrivacyPolicy();
        return true;
      case R.id.action_pace:
        navigateToPace();
        return true;
      case R.id.action_settings: {
        // SINGLE_TOP and REORDER_TO_FRONT bring an existing settings screen forward instead of
        // stacking a new one.
        Intent hiddenSettings = new Intent(this, HiddenSettingsActivity.class);
        hiddenSettings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(hiddenSettings);
      }
      return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  private void navigate(NavDrawerItem item) {
    // mFragment is cleared here and restored for the rows that start an activity, so the current
    // content stays in place.
    // An item missing from the list (index -1) falls to default and gets an empty Fragment.
    Fragment previousFragment = mFragment;
    mFragment = null;

    // Index 0 (the header) starts sign-up instead of replacing content. Index 1 picks the home
    // content from the program status: INITIAL gets the start screen, VISION_CARE the OVC screen,
    // and every other status HomeFragment. Indexes 2 to 5 map to vision, help, testimonials and
    // payment.
    switch (mNavDrawerItems.indexOf(item)) {
      case 0:
        navigateToSignUpFlow();
        mFragment = previousFragment;
        return;
      case 1:
        PsyUserStatus.PsyProgramStatusEnum psyProgramStatusEnum =
            mSessionData.getUserData().getUserStatus().getProgramStatus();
        switch (psyProgramStatusEnum) {
          case INITIAL:
            mFragment = generateHowItWorksFragment();
            break;
          case TRIAL:
          case PRO:
            mFragment = generateHomeFragment();
            break;
          case VISION_CARE:
            mFragment = generateOVCFragment();
            break;
          default:
            mFragment = generateHomeFragment();
            break;
        }

        break;
      case 2:
        mFragment = generateVisionFragment();
        break;
      case 3:
        mFragment = HelpFragment.newInstance();
        break;
      case 4:
        mFragment = TestimonialFragment.newInstance();
        break;
      case 5:
        mFragment = PaymentFragment.newInstance(false);
        break;
      case 6:
        Intent historyIntent = new Intent(this, VisionEvaluationSummaryActivity.class);
        historyIntent.putExtra("PSY_SCORE",
            mSessionData.getVTestChartData().getScore());
        startActivity(historyIntent);
        break;
      case 7:
        Intent weeklyChartIntent = new Intent(this, VisionEvaluationSummaryActivity.class);
        weeklyChartIntent.putExtra("PSY_SCORE",
            mSessionData.getVTestChartData().getScore());
        startActivity(weeklyChartIntent);
        break;
      case 8:
        Intent tutorialApparatusIntent = new Intent(this, TutorialVisionEvaluationActivity.class);
        tutorialApparatusIntent.putExtra("type",
            TutorialType.SINGLE_TARGET.name());
        startActivity(tutorialApparatusIntent);
        break;

      default:
        mFragment = new Fragment();
        break;
    }

    // The drawer closes for every row, including the ones that leave the content unchanged.
    mDrawerLayout.closeDrawer(mNavDrawerList);

    // When a new fragment was built, it replaces the content and its row is marked checked and
    // selected. Otherwise the previous fragment is still tracked as the content.
    if (mFragment != null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mFragment).commit();
      // update selected item and title, then close the drawer
      mNavDrawerList.setItemChecked(mNavDrawerItems.indexOf(item), true);
      mNavDrawerList.setSelection(mNavDrawerItems.indexOf(item));
    } else {
      mFragment = previousFragment;
    }

    // Uses the row's string title when it has one (the header), otherwise its resource title.
    if (TextUtils.isEmpty(item.getTitle())) {
      setTitle(item.getTitleRes());
    } else {
      setTitle(item.getTitle());
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    mTitle = title;
    getSupportActionBar().setTitle(getStyledActionBarTitle(mTitle));
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggles
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void onStartPsySessionClicked() {
    // Called by content fragments through IMainController.
    startPsySession();
  }

  @Override
  public void onBackPressed() {
    // Back closes the activity only on top-level content; from any other content it returns to the
    // home row.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);

    if (ApplicationUtils.isTopLevelFragment(fragment)) {
      super.onBackPressed();
    } else {
      navigate(mNavDrawerItems.get(1));
    }
  }

  @Override
  public void onRefreshHomePageClicked() {
    // Only rebuilds the home content when home is what is showing, so a refresh request never
    // pulls the user away from another screen.
    if (isDisplayingHomeFragment()) {
      navigate(mNavDrawerItems.get(1));
    }
  }

  @Override
  public void onChangePaceClicked() {
    navigateToPace();
  }

  private void startPsySession() {
    // The eligibility check shows its own alert when it refuses, so a false result just stops
    // here.
    if (!determinePsySessionEligibility()) {
      return;
    }

    if (mSessionData.getRegular().getSessionId() == FIRST_REAL_SESSION_ID) {
      navigateToDrSharpFlow();
    } else {
      navigateToIntroFBRFlow();
    }
  }

  @Override
  public void onUpgradeSubscriptionClicked(boolean blocked) {
    // Blocked users get the state alert. Others go to the payment row, which exists only when the
    // session data listed subscriptions.
    if (blocked) {
      showUserBlockedDialog();
    } else {
      if (upgradeNavDrawer != null) {
        navigate(upgradeNavDrawer);
      }
    }
  }

  @Override
  public void onMyVisionClicked(int type) {
    if (mMyVisionNavDrawer != null) {
      // Stores the requested tab before navigating; generateVisionFragment reads it once and
      // resets it.
      mVisionTabIndex = type;
      navigate(mMyVisionNavDrawer);
    }
  }

  @Override
  public void onContactUsClicked(String subject) {
    navigateToContactUs(subject);
  }

  public void onUpgradeComplete() {
    refreshActivity();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Activity results go on only to PaymentFragment, and only when it is the current content.
    if (mFragment instanceof PaymentFragment) {
      mFragment.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onEvent(IEvent event) {
    if (event instanceof SessionDataDeliveryEvent) {
      SessionDataDeliveryEvent sessionDataDeliveryEvent = (SessionDataDeliveryEvent) event;
      // Only fresh deliveries matter, and only in two situations: on the payment screen, users in
      // FORCE_REGISTRATION_FLOW_B are sent to sign-up and all others get a restart; with the web
      // message dialog still visible, the activity restarts and the dialog is dismissed. Any other
      // screen ignores the event.
      if (sessionDataDeliveryEvent.getDeliveryResult() ==
          SessionDataDeliveryEvent.DeliveryResult.SUCCESSFUL_FRESH) {

        if (mFragment instanceof PaymentFragment) {
          switch (mUserStatusManager.getUserStatus()) {
            case FORCE_REGISTRATION_FLOW_B:
              navigateToSingUp();
              break;

            default:
              refreshActivity();
              break;
          }
        } else if (mWebMessageDialogFragment != null && mWebMessageDialogFragment.isVisible()) {
          //need to refresh main activity if user has seen dr Sharp message
          refreshActivity();
          dismissDialogGracefully(mWebMessageDialogFragment);
          mWebMessageDialogFragment = null;
        }
      }
    }
  }

  private void navigateToSingUp() {
    // Unlike navigateToSignUpFlow, this always opens authentication, with the
    // questionnaire-complete command, and closes this activity.
    Intent intent = ApplicationUtils.getAuthenticationActivityIntent(this);
    intent.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
        NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand());
    startActivity(intent);
    finish();
  }

  private CharSequence getStyledActionBarTitle(CharSequence title) {
    // Devices that should not use styled strings get the title unchanged.
    if (!ApplicationUtils.shouldUseStyledStrings(mDeviceManager.getCurrentDevice())) {
      return title;
    }

    SpannableString spannableString = new SpannableString(title);
    Typeface font = FontManager.getTypeFace(this, FontManager.TYPE_FACE_OPEN_SANS, FontManager.TEXT_STYLE_REGULAR);

    TypefaceSpan typefaceSpan = new TypefaceSpan(font);
    // The span covers the whole title; for "Home" that is characters 0 to 4 in Open Sans regular.
    spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannableString;
  }

  private void logout() {
    // The dialog is told whether the user is signed up, so it can offer sign-up to guests.
    LogoutDialog logoutDialog = new LogoutDialog(this, isUserSignedUp());
    logoutDialog.setListener(new LogoutDialog.Listener() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onSignUp() {
        navigateToSignUpFlow();
        if (mUserStatusManager.isUserInTrial()) {
          mTracker.trackEvent(ITracker.Event.TRIAL_LOGOUT_POPUP_SIGN_UP_TAPPED);
        }
      }

      @Override
      public void onLogout() {
        // Logout clears state in order: the authentication session, the session data cache, the
        // stored questionnaire answers for the default user and current version, the Facebook
        // login, and the vision test disclaimer flag. Only then does the welcome flow open.
        mAuthenticationManager.logout();
        mSessionDataManager.clearCache();
        mQuestionnaireManager.clearQuestionnaireAnswers(QuestionnaireManager.DEFAULT_USER_ID, QuestionnaireManager.CURRENT_VERSION);
        LoginManager.getInstance().logOut();
        clearVisionTestIntroData();
        navigateToWelcomeFlow();

        if (mUserStatusManager.isUserInTrial()) {
          mTracker.trackEvent(ITracker.Event.TRIAL_LOGOUT_POPUP_LOGOUT_TAPPED);
        } else {
          mTracker.trackEvent(ITracker.Event.HP_LOGOUT_TAPPED);
        }
      }
    });
    logoutDialog.show();

    // The logout popup view is tracked only for trial users, right after the dialog is shown.
    if (mUserStatusManager.isUserInTrial()) {
      mTracker.trackEvent(ITracker.Event.TRIAL_LOGOUT_POPUP_PAGE_VIEW);
    }
  }

  private void clearVisionTestIntroData() {
    // Removes the flag that records that the vision test disclaimer was shown.
    mPreferenceService.remove(VisionTestIntroActivity.PREF_KEY_DISCLAIMER_SHOWED);
  }

  @SuppressLint("NewApi")
  private void navigateToWelcomeFlow() {
    // On newer platforms finishAffinity closes every activity of this task before the welcome
    // screen starts. Otherwise welcome starts with the other flag value and only this activity
    // finishes.
    if (ApplicationUtils.isAboveIcecreamSandwich()) {
      finishAffinity();
      Intent intent = ApplicationUtils.getWelcomeActivityIntent(this, false);
      startActivity(intent);
    } else {
      Intent intent = ApplicationUtils.getWelcomeActivityIntent(this, true);
      startActivity(intent);
      finish();
    }
  }

  private void navigateToIntroFBRFlow() {
    Intent intent = ApplicationUtils.getVisionTestIntroActivityIntent(this);
    // NO_HISTORY keeps the intro screen off the back stack once the user leaves it; SINGLE_TOP and
    // REORDER_TO_FRONT reuse an existing instance.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  private void navigateToDrSharpFlow() {
    Intent intent = ApplicationUtils.getDrSharpActivityIntent(this);
    // Same launch flags as the vision test intro flow.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  private void navigateToSignUpFlow() {
    // Signed-up users stay where they are; only users without a profile email are sent to
    // register.
    if (!isUserSignedUp()) {
      Intent intent = ApplicationUtils.getAuthenticationActivityIntent(this);
      intent.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
          NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand());
      startActivity(intent);
    }
  }

  private StartVEFragment generateHowItWorksFragment() {
    return StartVEFragment.newInstance();
  }

  private TrainingState generateTrainingState() {
    // Takes a snapshot of segments, history, score, performance list, session id and user status
    // from the session data for the home and vision screens.
    PsySegments segments = mSessionData.getSegments();
    PsySessionsHistory sessionsHistory = mSessionData.getSessionsHistory();
    PsyScore score = mSessionData.getVTestChartData().getScore();
    List<PsyPerformance> performanceList = mSessionData.getVTestChartData().getPerformanceList();
    int sessionId = mSessionData.getRegular().getSessionId();
    PsyUserStatus psyUserStatus = mSessionData.getUserData().getUserStatus();

    return new TrainingState(segments, sessionsHistory, score, sessionId, psyUserStatus, performanceList);
  }

  private HomeFragment generateHomeFragment() {
    TrainingState trainingState = generateTrainingState();

    // The fragment receives a ModelWrapper.Wrapper handle rather than the TrainingState itself.
    ModelWrapper.Wrapper trainingStateWrapper = mModelWrapper.wrap(trainingState);
    return HomeFragment.newInstance(trainingStateWrapper);
  }

  private OVCFragment generateOVCFragment() {
    OVCParams ovcParams = generateOVCParams();
    ModelWrapper.Wrapper wrapper = mModelWrapper.wrap(ovcParams);
    return OVCFragment.newInstance(wrapper);
  }

  private VisionFragment generateVisionFragment() {
    ModelWrapper.Wrapper trainingWrapper = mModelWrapper.wrap(generateTrainingState());
    ModelWrapper.Wrapper historyWrapper = mModelWrapper.wrap(mSessionData.getSessionsHistory());
    ModelWrapper.Wrapper chartWrapper = mModelWrapper.wrap(mSessionData.getVTestChartData());

    // The vision screen gets the program status, the training state, the history and the chart
    // data, each wrapped, plus the pending tab index.
    VisionFragment visionFragment = VisionFragment.newInstance(
        mModelWrapper.wrap(mSessionData.getUserData().getUserStatus().getProgramStatus()),
        trainingWrapper,
        historyWrapper,
        chartWrapper,
        mVisionTabIndex);

    mVisionTabIndex = -1;
    return visionFragment;
  }

  private OVCParams generateOVCParams() {
    // The next-session date is now plus daysLeft days, in epoch millis. Example: daysLeft 3 gives
    // three days ahead. daysLeft 0 or -2 gives today or two days ago, and in WAIT or OPEN state
    // makes the session DELAYED.
    int orientativeDays = mSessionData.getSettings().getMaintenance().getDaysLeft();
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    cal.add(Calendar.DATE, orientativeDays);

    int sessionsNumber = mSessionData.getSettings().getMaintenance().getFrequency();

    OVCParams.SessionStateEnum sessionStateEnum;
    PsyUserStatus.PsyProgramStateEnum psyProgramStateEnum =
        mSessionData.getUserData().getUserStatus().getState();

    // BLOCKED maps to EXPIRED, WAIT and OPEN to NORMAL or DELAYED depending on the days left, and
    // any other state to NORMAL.
    switch (psyProgramStateEnum) {
      case BLOCKED:
        sessionStateEnum = OVCParams.SessionStateEnum.EXPIRED;
        break;
      case WAIT:
      case OPEN:
        sessionStateEnum = orientativeDays > 0 ? OVCParams.SessionStateEnum.NORMAL : OVCParams.SessionStateEnum.DELAYED;
        break;
      default:
        sessionStateEnum = OVCParams.SessionStateEnum.NORMAL;
        break;
    }

    long timeInMillis = cal.getTime().getTime();

    return new OVCParams(sessionStateEnum, timeInMillis, sessionsNumber);
  }

  private void showWebMessageIfNeeded() {
    SessionDataDeliveryEvent.DeliveryResult deliveryResult =
        mSessionDataManager.getCurrentSessionDataDeliveryResult();
    // Server messages are shown only when the current data came from a fresh delivery, not from
    // cache.
    if (deliveryResult != SessionDataDeliveryEvent.DeliveryResult.SUCCESSFUL_FRESH) {
      return;
    }

    PsyDrSharpMessage drSharpMessage = mSessionData.getMessages().getDrSharpMessage();
    int messageId = drSharpMessage.getId();

    // An id of 0 or less means there is no message to show.
    if (messageId > 0) {
      String userLocale = mSessionDataManager.getCurrentSessionData().getUserData().getLocale();
      mWebMessageDialogFragment = ApplicationUtils
          .generateWebDialogFragment(
              userLocale, messageId,
              drSharpMessage.getCancellable(),
              drSharpMessage.getData());
      // Kept in mWebMessageDialogFragment so onEvent can restart the screen and dismiss it once
      // fresh data arrives.
      mWebMessageDialogFragment.show(getSupportFragmentManager(), WEB_MESSAGE_TAG);

      // Clearing the id of a cancellable message makes a later check against this same data object
      // skip it; non-cancellable messages keep their id.
      if (drSharpMessage.getCancellable()) {
        drSharpMessage.setId(0);
      }
    }

  }

  /**
   * A web message that arrived by push is stored until the main screen resumes. Its link is the
   * page shown, with the user's authentication.
   */
  private void showPushedWebMessageIfNeeded() {
    WebMessage webMessage = mWebMessageService.pop();
    if (webMessage != null) {
      WebMessageParams webParams = new WebMessageParams();
      webParams.setUrl(webMessage.getLink());
      webParams.setAuthenticated(true);
      // Assigned to the same field as the server-sent message, so onEvent treats a visible pushed
      // message the same way.
      mWebMessageDialogFragment = WebMessageDialogFragment.newInstance(mModelWrapper.wrap(webParams));
      mWebMessageDialogFragment.show(getSupportFragmentManager(), WEB_MESSAGE_TAG);
    }
  }

  private void refreshActivity() {
    // Restarting yields a new instance that reloads the session data and rebuilds the drawer and
    // content from it.
    finish();
    startActivity(ApplicationUtils.getMainActivityIntent(this, false));
  }

  private void registerForEvents() {
    // Paired with unregisterFromEvents in onDestroy so the manager does not keep calling a
    // destroyed activity.
    mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
  }

  private void unregisterFromEvents() {
    // The null check covers teardown when injection did not supply the manager.
    if (mSessionDataManager != null) {
      mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
    }
  }

  /**
   * The checks run in order and stop at the first failure, which shows its own alert: WAIT state,
   * then pending mandatory session results, then data not usable now, then use not recommended
   * now. Only when all pass does the session start.
   */
  private boolean determinePsySessionEligibility() {
    PsyUserStatus.PsyProgramStateEnum state = mSessionData.getUserData().getUserStatus().getState();

    switch (state) {
      case WAIT:
        handleProgramStateWait();
        return false;
      default:
        break;
    }

    // check mandatory session results
    if (mSessionDataManager.isMandatorySessionResultsAvailable()) {
      handleMandatorySessionResultsNotSent();
      return false;
    }

    //check session usage
    if (!mSessionDataManager.isCurrentSessionDataUsableNow()) {
      handleSessionDataNotUsableNow();
      return false;
    }

    //check session recommendation
    if (!mSessionDataManager.isCurrentSessionDataUseRecommendedNow()) {
      handleSessionDataUseNotRecommendedNow();
      return false;
    }

    return true;
  }

  private void navigateToContactUs() {
    ApplicationUtils.navigateToContactUs(this, mBusinessUtils, mDeviceManager, mSessionDataManager);
  }

  private void navigateToContactUs(String subject) {
    ApplicationUtils.navigateToContactUs(this, mBusinessUtils, mDeviceManager, mSessionDataManager, subject);
  }

  private void navigateToAboutUs() {
    // Removes any About Us dialog already present in the same transaction, adds the transaction to
    // the back stack so Back dismisses the new one, and show() commits it. The privacy policy,
    // pace and blocked-state dialogs follow the same pattern.
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    Fragment prevAboutUsDialog = fragmentManager
        .findFragmentByTag(AboutUsDialogFragment.class.getName());
    if (prevAboutUsDialog != null) {
      ft.remove(prevAboutUsDialog);
    }
    ft.addToBackStack(null);

    AboutUsDialogFragment aboutUsDialogFragment = AboutUsDialogFragment
        .newInstance();
    aboutUsDialogFragment.show(ft, AboutUsDialogFragment.class.getName());
  }

  private void navigateToPrivacyPolicy() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    Fragment prevPrivacyPolicyDialog = fragmentManager
        .findFragmentByTag(WebPageDialogFragment.class.getName());
    if (prevPrivacyPolicyDialog != null) {
      ft.remove(prevPrivacyPolicyDialog);
    }
    ft.addToBackStack(null);

    WebPageDialogFragment privacyPolicyDialogFragment = WebPageDialogFragment
        .newInstance("file:///android_asset/privacy_policy_v2.html",
            getString(R.string.privacy_policy_title));
    privacyPolicyDialogFragment.show(ft, WebPageDialogFragment.class.getName());
  }

  private void navigateToPace() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    Fragment prevPaceDialog = fragmentManager
        .findFragmentByTag(PaceDialogFragment.class.getName());
    if (prevPaceDialog != null) {
      ft.remove(prevPaceDialog);
    }
    ft.addToBackStack(null);

    PaceDialogFragment paceDialogFragment = PaceDialogFragment
        .newInstance(mSessionData, mPreferenceService, mBackendManager);
    paceDialogFragment.show(ft, PaceDialogFragment.class.getName());
    mTracker.trackEvent(ITracker.Event.HP_CHANGE_PACE_TAPED);
  }

  private void handleMandatorySessionResultsNotSent() {
    VisualUtils.CustomAlertParams alertParams = new VisualUtils.CustomAlertParams();
    alertParams.setTitleTextId(R.string.system_session_usage_title);
    alertParams.setMessageTextId(R.string.system_mandatory_session_data_not_sent);
    alertParams.setPositiveBtnTextId(R.string.system_session_usage_positive_btn);
    // The only button just dismisses the alert; the email link handler below makes links in the
    // message open contact by email.
    alertParams.setPositiveBtnClickListener(new CustomAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        fragment.dismiss();
      }
    });

    //setting the link callback
    CustomLinkMovementMethod linkMovementMethod = VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils,
        mDeviceManager, mSessionDataManager);
    mVisualUtils.showCustomAlert(alertParams, getSupportFragmentManager(), linkMovementMethod);
  }

  private void handleSessionDataNotUsableNow() {
    VisualUtils.CustomAlertParams alertParams = new VisualUtils.CustomAlertParams();
    alertParams.setTitleTextId(R.string.system_session_usage_title);
    alertParams.setMessageTextId(R.string.system_session_data_not_usable_now);
    alertParams.setPositiveBtnTextId(R.string.system_session_usage_positive_btn);
    // Same single-button alert, with the text for data that cannot be used now.
    alertParams.setPositiveBtnClickListener(new CustomAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        fragment.dismiss();
      }
    });

    //setting the link callback
    CustomLinkMovementMethod linkMovementMethod = VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils,
        mDeviceManager, mSessionDataManager);
    mVisualUtils.showCustomAlert(alertParams, getSupportFragmentManager(), linkMovementMethod);
  }

  private void handleProgramStateWait() {
    VisualUtils.CustomAlertParams alertParams = new VisualUtils.CustomAlertParams();
    alertParams.setTitleTextId(R.string.system_session_usage_title);
    // The WAIT state reuses the user-blocked message text.
    alertParams.setMessageTextId(R.string.system_user_blocked_message);
    alertParams.setPositiveBtnTextId(R.string.system_session_usage_positive_btn);
    alertParams.setPositiveBtnClickListener(new CustomAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        fragment.dismiss();
      }
    });

    //setting the link callback
    CustomLinkMovementMethod linkMovementMethod = VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils,
        mDeviceManager, mSessionDataManager);
    mVisualUtils.showCustomAlert(alertParams, getSupportFragmentManager(), linkMovementMethod);
  }

  private void handleSessionDataUseNotRecommendedNow() {
    VisualUtils.CustomAlertParams alertParams = new VisualUtils.CustomAlertParams();
    alertParams.setTitleTextId(R.string.system_session_data_not_recommended_now_title);
    alertParams.setMessageTextId(R.string.system_session_data_not_recommended_now_message);
    alertParams.setPositiveBtnTextId(R.string.system_session_data_not_recommended_now_positive_btn);
    alertParams.setLabelTextId(R.string.system_session_data_not_recommended_now_label);
    // The label lets the user start anyway, skipping the remaining checks and using the same
    // first-session branching as startPsySession; the positive button only dismisses.
    alertParams.setLabelClickListener(new CustomAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        if (mSessionData.getRegular().getSessionId() == FIRST_REAL_SESSION_ID) {
          navigateToDrSharpFlow();
        } else {
          navigateToIntroFBRFlow();
        }
      }
    });
    alertParams.setPositiveBtnClickListener(new CustomAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        fragment.dismiss();
      }
    });

    //setting the link callback
    CustomLinkMovementMethod linkMovementMethod = VisualUtils.getEmailLinkMovementMethod(this, mBusinessUtils,
        mDeviceManager, mSessionDataManager);
    mVisualUtils.showCustomAlert(alertParams, getSupportFragmentManager(), linkMovementMethod);
  }

  private void showUserBlockedDialog() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    Fragment prevDialog = fragmentManager
        .findFragmentByTag(HPStateAlertMessageDialog.class.getName());
    if (prevDialog != null) {
      ft.remove(prevDialog);
    }
    ft.addToBackStack(null);

    // The message variant falls back to A when the user data has none.
    PsyUserStateMessageAB.PsyUserStateMessageABEnum messageType = mSessionData.getUserData().getUserStateMessageAB().getMessageOrdinal();
    final PsyUserStatus userStatus = mSessionData.getUserData().getUserStatus();
    HPStateAlertMessageDialog dialogFragment = HPStateAlertMessageDialog.newInstance(userStatus,
        messageType == null ? PsyUserStateMessageAB.PsyUserStateMessageABEnum.A :
            messageType);

    // Not cancelable, so the user must pick a button.
    dialogFragment.setCancelable(false);
    dialogFragment.setPositiveButton(new HPStateAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment confirmDialog) {
        confirmDialog.dismiss();
        // userStatus is captured when the dialog is built; PRO users who confirm go on to the
        // payment row through the non-blocked upgrade path.
        if (userStatus.getProgramStatus() ==
            PsyUserStatus.PsyProgramStatusEnum.PRO) {
          onUpgradeSubscriptionClicked(false);
        }
      }
    });
    dialogFragment.setNegativeButton(new HPStateAlertMessageDialog.ButtonClickListener() {
      @Override
      public void onClick(int which, DialogFragment fragment) {
        fragment.dismiss();
      }
    });

    dialogFragment.show(ft, HPStateAlertMessageDialog.class.getName());
  }

  private boolean isDisplayingHomeFragment() {
    return mFragment instanceof HomeFragment;
  }

  private boolean isUserSignedUp() {
    // Signed up means the session data has a user profile with a non-empty email; any missing link
    // in the chain counts as not signed up.
    return mSessionData != null
        && mSessionData.getUserData() != null
        && mSessionData.getUserData().getUserProfile() != null
        && !TextUtils.isEmpty(mSessionData.getUserData().getUserProfile().getEmail());
  }
}
