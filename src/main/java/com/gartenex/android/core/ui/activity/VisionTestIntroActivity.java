/*
 * Runs the intro wizard before the vision test. It shows a disclaimer page once, then an attention
 * page with sound, then an FBR page whose texts, images and audio depend on the user's eyewear
 * answer. onCreate picks the first page from the program status and a stored preference. Each
 * page's next listener calls the following show method, and the FBR page or its skip conditions
 * end in navigateToVisionTestActivity. mCurrFragment holds the page on screen and is read by
 * onBackPressed; mShowSoundIcon is read by onCreateOptionsMenu each time a show method calls
 * invalidateOptionsMenu.
 */
package com.gartenex.android.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.gartenex.android.R;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.managers.backend.model.QAnswer;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserProfile;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;
import com.gartenex.android.core.ui.fragment.intro.AttentionFragment;
import com.gartenex.android.core.ui.fragment.intro.DisclaimerFragment;
import com.gartenex.android.core.ui.fragment.intro.FBRFragment;
import com.gartenex.android.core.util.AnimatedSoundImageView;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

public class VisionTestIntroActivity extends CommonActionBarActivity {
	
	/**
	 * Passed to the FBR page as its timer duration; that timer is started only from the page's
	 * playback-end listener.
	 */
	private static final int FBR_AUTO_NEXT_DURATION = 7000;;
	/**
	 * The values 1 and 2 are compared with stored answer integers, not with ordinals, so NO means
	 * a stored answer of 1 to the medical-condition question.
	 */
	private static enum YesNoEnum {
		NO(1),
		YES(2);
		
		private int value;

		private YesNoEnum(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Answer codes for the wearable question. The getFBR methods branch on DISTANCE, READING and
	 * TWO, and send BIFOCALS and any unknown code to the multifocal branch.
	 */
	private static enum VisionEnum {
		NO(1),
		DISTANCE(2),
		READING(3),
		TWO(4),
		BIFOCALS(5);
		
		private int value;

		private VisionEnum(int value) {
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
	}

	/**
	 * Key for saving data and get from shared preferences. Shows do disclaimer
	 * page displayed or not
	 */
	public static final String PREF_KEY_DISCLAIMER_SHOWED = VisionTestIntroActivity.class.getName() + "#disclaimer_showed";
	

	@Inject
	private PreferenceService mPreferenceService;
	

	private Menu mMenu;
	private boolean mShowSoundIcon;
	private BaseWizardFragment mCurrFragment = null;
	
	@Inject
	private SessionDataManager mSessionDataManager;
	
	@Inject
	private QuestionnaireManager mQuestionnaireManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_vision_test_intro);
		
		SystemInitializer systemInitializer = com.gartenex.android.core.SystemInitializer.getInstance();
        // Without an initialized system the activity finishes and reopens the launch screen, so no
        // session data is read below.
        if (!systemInitializer.isInitialized()) {
            finish();
            startActivity(ApplicationUtils.getLaunchActivityIntent(this));
            return;
        }
		// Restored pages have lost their listeners, so the flow starts again from its first page.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		/**
		 * if the user status is INITIAL when we have to show FBR page 
		 * after disclaimer and attention pages
		 */
        PsyData psyData = mSessionDataManager.getCurrentSessionData();
        // Any status other than INITIAL skips the disclaimer and attention pages. The FBR page is
        // then shown without a back stack entry, so Back from its first page leaves the activity.
        PsyUserStatus userStatus = psyData.getUserData().getUserStatus();
        boolean isUserStatusInitial = userStatus.getProgramStatus() == PsyUserStatus.PsyProgramStatusEnum.INITIAL; 
		
		if (!isUserStatusInitial) {
			showFBRPage(false);
			return;
		}
		
		// The disclaimer appears until its next button stores this flag; after that, the flow
		// starts at the attention page.
		if(!mPreferenceService.getBoolean(PREF_KEY_DISCLAIMER_SHOWED, false)) {
			showDisclaimerPage();
		}else {
			showAttentionPage();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quest, menu);
		mMenu = menu;
		final MenuItem soundPlay = menu.findItem(R.id.sound_play);
		// The animated sound view is attached only when the version check passes; otherwise the
		// item keeps what the menu resource defines.
		if (ApplicationUtils.isVersionAboveTen()) {
			soundPlay.setActionView(new AnimatedSoundImageView(this));
		}
		// Visibility follows mShowSoundIcon, which every show method resets to false before the
		// menu is rebuilt.
		if (!mShowSoundIcon){
			soundPlay.setVisible(false);
		} else {
			soundPlay.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * mMenu stays null until onCreateOptionsMenu has run, so this needs the menu to exist already.
	 */
	private void hideSoundIcon(){
		mMenu.findItem(R.id.sound_play).setVisible(false);
	}

	@Override
	public void onBackPressed() {
		// On an FBR page past index 0, Back steps to the previous page inside the fragment.
		// Otherwise default handling runs, which pops the FBR entry when it was added to the back
		// stack.
		if (mCurrFragment != null && mCurrFragment instanceof FBRFragment 
				&& ((FBRFragment)mCurrFragment).getPageIndex() > 0) {
			
			((FBRFragment)mCurrFragment).onLeftButtonClick();
		} else {
			// hide the sound icon on the action bar when leaving the attention page
			if (mCurrFragment != null && mCurrFragment instanceof AttentionFragment) {
				hideSoundIcon();
			}
			super.onBackPressed();
		}
	}

	private void showDisclaimerPage () {
		mCurrFragment = DisclaimerFragment.newInstance();
		mCurrFragment.setOnNextClickListener(new BaseWizardFragment.OnNextClickListener() {
			
			@Override
			public void onNextEvent() {
				// The flag is saved before moving on, so the disclaimer is not shown again even if
				// the user leaves from the attention page.
				mPreferenceService.put(PREF_KEY_DISCLAIMER_SHOWED, true);
				showAttentionPage();
			}
		});
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Replaced without a back stack entry, so once the attention page replaces it, Back leaves
		// the activity instead of returning here.
		transaction.replace(R.id.content, mCurrFragment, DisclaimerFragment.class.getName());
		transaction.commit();
		
		mShowSoundIcon = false;
	}
	
	private void showAttentionPage() {
		mCurrFragment = AttentionFragment.newInstance();
		mCurrFragment.setOnNextClickListener(new BaseWizardFragment.OnNextClickListener() {

			@Override
			public void onNextEvent() {
				showFBRPage(true);
			}
		});
		// The page's back button goes through onBackPressed so the sound icon is hidden before
		// leaving.
		mCurrFragment.setOnBackClickListener(new BaseWizardFragment.OnBackClickListener() {
			
			@Override
			public void onBackEvent() {
				onBackPressed();
			}
		});
		mCurrFragment.setOnPlaybackEndListener(new BaseWizardFragment.OnPlaybackEndListener() {
			
			@Override
			public void onPlaybackEnd() {
				// When the attention audio ends, the sound icon is hidden by rebuilding the menu.
				mShowSoundIcon = false;
				invalidateOptionsMenu();
			}
		});
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.content, mCurrFragment, mCurrFragment.getTag());
		transaction.commit();
		
		mShowSoundIcon = false;
		invalidateOptionsMenu();
	}
		
	private void showFBRPage(boolean needAddToBackStack) {
		// A null result means there is no session user profile; the FBR page is skipped and the
		// test starts directly.
		UserQuestionnaireAnswers answers = getUserQuestionnaireAnswers();
		if (answers == null) {
			navigateToVisionTestActivity();
			return;
		}
		
		QAnswer[] qAnswers = answers.getQAnswers();
		
		// Answers are indexed by QuestionsEnum ordinal, so the array must follow that order, as
		// createFallbackAnswers builds it.
		int wearable = qAnswers[QuestionnaireManager.QuestionsEnum.WEARABLE.ordinal()].getAnswer();
		int medicalCondition = qAnswers[QuestionnaireManager.QuestionsEnum.MEDICAL_CONDITION.ordinal()].getAnswer();
		
		// Example: medical condition 1 and wearable 1 skip the page. Wearable 1 with medical
		// condition 2 shows it, and the getFBR methods then take their last branch, giving the
		// multifocal texts.
		if (medicalCondition == YesNoEnum.NO.getValue() && wearable == VisionEnum.NO.getValue()) {
			navigateToVisionTestActivity();
			return;
		}
		
		int[] fbrAudioFiles = getFBRAudioFiles(answers);
		
		mCurrFragment = FBRFragment.newInstance(getFBRDescriptions(answers), getFBRImages(answers), fbrAudioFiles);
		mCurrFragment.setMediaFileResId(BaseWizardFragment.NO_MEDIA);
		mCurrFragment.setTimerDuration(FBR_AUTO_NEXT_DURATION);
		mCurrFragment.setOnPlaybackEndListener(new BaseWizardFragment.OnPlaybackEndListener() {
			
			@Override
			public void onPlaybackEnd() {
				// The timer starts only after playback ends, so the auto-advance delay counts from
				// the end of the audio.
				mCurrFragment.initTimer();
			}
		});
		mCurrFragment.setOnNextClickListener(new BaseWizardFragment.OnNextClickListener() {
			
			@Override
			public void onNextEvent() {
				navigateToVisionTestActivity();
			}
		});
		
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.content, mCurrFragment , mCurrFragment.getTag());
		// Only the path from the attention page adds a back stack entry, so Back from the FBR
		// first page returns to the attention page.
		if (needAddToBackStack) {
			transaction.addToBackStack(mCurrFragment.getTag());
		}
		transaction.commit();
		
		mShowSoundIcon = false;
		invalidateOptionsMenu();
	}
	
	private void navigateToVisionTestActivity() {
		Intent intent = ApplicationUtils.getVisionTestActivityIntent(this);
		// These flags bring an existing vision test activity to the front instead of stacking a
		// new one, and finish removes the intro from the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		startActivity(intent);
		finish();
	}
	
	private String[] getFBRDescriptions (UserQuestionnaireAnswers userQuestionnaireAnswers) {

		int wearable = userQuestionnaireAnswers.getQAnswers()[QuestionnaireManager.QuestionsEnum.WEARABLE
				.ordinal()].getAnswer();

		String[] result;
		// The getFBR methods share this branching so their arrays line up. DISTANCE and READING
		// give one entry each; TWO gives two pairs of texts with book and distance images and
		// reading then distance audio.
		if (wearable == VisionEnum.DISTANCE.getValue()) {
			result = new String[] { getResources().getString(
					R.string.fbr_only_distance_answer_text) };
		} else if (wearable == VisionEnum.READING.getValue()) {
			result = new String[] { getResources().getString(
					R.string.fbr_only_reading_answer_text) };
		} else if (wearable == VisionEnum.TWO.getValue()) {
			result = new String[] {
					getResources().getString(
							R.string.fbr_two_pairs_first_answer_text),
					getResources().getString(
							R.string.fbr_two_pairs_second_answer_text) };
		} else {
			result = new String[] {
					getResources().getString(
							R.string.fbr_multifocal_first_answer_text),
					getResources().getString(
							R.string.fbr_multifocal_second_answer_text) };
		}

		return result;
	}

	private int[] getFBRImages (UserQuestionnaireAnswers userQuestionnaireAnswers) {
		
		int wearable = userQuestionnaireAnswers.getQAnswers()[QuestionnaireManager.QuestionsEnum.WEARABLE.ordinal()].getAnswer();
		int[] result;
		if (wearable == VisionEnum.DISTANCE.getValue()) {
			result = new int[] {R.drawable.ic_fbr_distance};
		} else if (wearable == VisionEnum.READING.getValue()) {
			result = new int[] {R.drawable.ic_fbr_book};
		} else if (wearable == VisionEnum.TWO.getValue()) {
			result = new int [] {R.drawable.ic_fbr_book, R.drawable.ic_fbr_distance};
		} else {
			result = new int [] {R.drawable.ic_fbr_book, R.drawable.ic_fbr_distance};
		}
		
		return result;
	}
	
	private int[] getFBRAudioFiles(UserQuestionnaireAnswers userQuestionnaireAnswers) {
		
		int wearable = userQuestionnaireAnswers.getQAnswers()[QuestionnaireManager.QuestionsEnum.WEARABLE.ordinal()].getAnswer();
		int[] result;
		if (wearable == VisionEnum.DISTANCE.getValue()) {
			result = new int[] {R.raw.vt_make_sure_distance};
		} else if (wearable == VisionEnum.READING.getValue()) {
			result = new int[] {R.raw.vt_do_not_reading_glasses};
		} else if (wearable == VisionEnum.TWO.getValue()) {
			result = new int [] {R.raw.vt_do_not_reading_glasses, R.raw.vt_make_sure_distance};
		} else {
			result = new int [] {R.raw.vt_fbr_1_1, R.raw.vt_fbr_2_1};
		}
		
		return result;
	}

	
	private UserQuestionnaireAnswers getUserQuestionnaireAnswers() {
		PsyData psyData = mSessionDataManager.getCurrentSessionData();
		
		// Each step is null-guarded, so a missing session, user data or profile returns null
		// instead of throwing.
		PsyUserData userData = (psyData != null) ? psyData.getUserData() : null;
		PsyUserProfile userProfile = null; 
				
		userProfile = (userData != null) ? userData.getUserProfile() : null;

		if (userProfile == null) {
			return null;
		}
		
		UserQuestionnaireAnswers result = userProfile.getQuestionnaireAnswers();
		
		if (result != null) {
			return result;
		}

		// The profile exists but carries no answers, so answers are loaded or built from other
		// data.
		return createFallbackAnswers (userProfile);
	}
	
	/**
	 * @param userProfile - pending user profile
	 * @return - fallback questionnaire answers
	 */
	private UserQuestionnaireAnswers createFallbackAnswers (PsyUserProfile userProfile) {
		// Answers stored for this user and the current questionnaire version are used first; the
		// defaults below apply only when none exist.
		UserQuestionnaireAnswers userQuestionnaireAnswers = mQuestionnaireManager
				.getQuestionnaireAnswers(userProfile.getUserId(),
						QuestionnaireManager.CURRENT_VERSION);
		
		if (userQuestionnaireAnswers == null) {
			userQuestionnaireAnswers = new UserQuestionnaireAnswers();
			userQuestionnaireAnswers.setVersion(QuestionnaireManager.CURRENT_VERSION);

			QAnswer qa1 = new QAnswer();
			qa1.setQuestion(QuestionnaireManager.QuestionsEnum.WEARABLE.getQuestion());
			// The defaults give wearable BIFOCALS (5) and medical condition 1. Because 5 is not
			// NO, showFBRPage does not skip, and the multifocal branches are used.
			qa1.setAnswer(VisionEnum.BIFOCALS.getValue());
			
			QAnswer qa2 = new QAnswer();
			qa2.setQuestion(QuestionnaireManager.QuestionsEnum.MEDICAL_CONDITION.getQuestion());
			qa2.setAnswer(VisionEnum.NO.getValue());
			
			// A size of 2 works only while the ordinals of WEARABLE and MEDICAL_CONDITION are 0
			// and 1.
			QAnswer[] qAnswers = new QAnswer[2];
			qAnswers[QuestionnaireManager.QuestionsEnum.WEARABLE.ordinal()] = qa1;
			qAnswers[QuestionnaireManager.QuestionsEnum.MEDICAL_CONDITION.ordinal()] = qa2;
			
			userQuestionnaireAnswers.setAnswers(qAnswers);
		}
		
		return userQuestionnaireAnswers;
	}

}
