package com.gartenex.android.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.bugsense.trace.BugSenseHandler;
import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.backend.network.requests.messages.GetWebMessageRequest;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegment;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegments;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.model.SessionResults;
import com.gartenex.android.core.ui.activity.AuthenticationActivity;
import com.gartenex.android.core.ui.activity.DrSharpActivity;
import com.gartenex.android.core.ui.activity.LaunchActivity;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.ui.activity.QuestionnaireActivity;
import com.gartenex.android.core.ui.activity.VideoPlayerActivity;
import com.gartenex.android.core.ui.activity.VisionEvaluationSummaryActivity;
import com.gartenex.android.core.ui.activity.VisionTestActivity;
import com.gartenex.android.core.ui.activity.VisionTestIntroActivity;
import com.gartenex.android.core.ui.activity.WebMessageActivity;
import com.gartenex.android.core.ui.activity.WelcomeActivity;
import com.gartenex.android.core.ui.fragment.HomeFragment;
import com.gartenex.android.core.ui.fragment.OVCFragment;
import com.gartenex.android.core.ui.fragment.StartVEFragment;
import com.gartenex.android.core.ui.fragment.common.WebMessageDialogFragment;
import com.gartenex.android.core.ui.model.WebMessageParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Utility static class for general application logic which is relevant only to our
 * application use - thus, we offer methods that are specific to our application general business logic.
 *
 */
public class ApplicationUtils {
	
	public enum OriginEnum {
		/**
		 * Default menu option
		 */
		DEFAULT,
		
		/**
		 * Main menu option from VE (vision evaluation) process.
		 */
		VISION_EVALUATION
	}

    private static final String CHARSET_UTF8 = "UTF-8";

	private static final String MANUFACTURER_LG_STRING = "LGE";
	
	private static final String GLASSES_OFF_PLAY_STORE_URI_STRING = "market://details?id=com.gartenex.android";

    private static final String MAIL_TO_STRING = "mailto:";
	
	/**
	 * Returns true if the device is above (but not equal to) android 2.3 (SDK version of 10)
	 * @return <code>true</code> if the android version is above 10, else <code>false</code>.
	 */
	public static boolean isVersionAboveTen()
	{
		return Build.VERSION.SDK_INT > 10;
	}
	
    public static boolean isAboveHoneyComb() {
    	return Build.VERSION.SDK_INT > 11;
    }

    public static boolean isAboveIcecreamSandwich() {
        return Build.VERSION.SDK_INT > 15;
    }
    
    public static Intent getMainActivityIntent(Context context, boolean clearTop) {
		Intent intent = new Intent(context, MainActivity.class);
		
		// Flag to activate the existing instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		return intent;
	}
    
    public static Intent getVisionEvaluationSummaryActivityIntent(Context context, PsyScore score, boolean prevIntentLogOut, boolean clearTop) {
    	Intent intent = new Intent(context, VisionEvaluationSummaryActivity.class);
    	 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	
    	intent.putExtra("PSY_SCORE", score);
    	intent.putExtra("LOG_OUT", prevIntentLogOut);
		return intent;
	}
    
    public static Intent getWebMessageActivityIntent(Context context, int messageId, boolean pendingFlow, boolean clearTop) {
    	Intent intent = new Intent(context, WebMessageActivity.class);
    	
    	intent.putExtra(WebMessageActivity.EXTRA_MESSAGE_ID, messageId);
    	intent.putExtra(WebMessageActivity.EXTRA_MESSAGE_CANCELLABLE, pendingFlow);
    	
    	if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    	return intent;
    }
    
    public static Intent getWelcomeActivityIntent(Context context, boolean clearTop) {
    	Intent intent = new Intent(context, WelcomeActivity.class);
    	
    	// Very specific flags to make sure we are at the root activity of the task
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	
    	return intent;
    }
    
    public static Intent getVisionTestActivityIntent(Context context) {
    	return new Intent(context, VisionTestActivity.class);
    }
    
    public static Intent getLaunchActivityIntent(Context context) {
    	Intent intent = Intent.makeRestartActivityTask(new ComponentName(
				context, LaunchActivity.class));
		return intent;
    }
    
    public static Intent getVideoPlayerActivityIntent(Context context, String media_url, boolean isCancellable, boolean finishOnComplete, boolean finishOnError) {
    	Intent intent = new Intent(context, VideoPlayerActivity.class);
    	
    	intent.putExtra("media_url", media_url);
    	intent.putExtra("is_cancellable", isCancellable);
    	intent.putExtra("finish_on_complete", finishOnComplete);
    	intent.putExtra("finish_on_error", finishOnError);
    	
    	return intent;
    }
    
    public static Intent getQuestionnaireActivityIntent(Context context) {
    	return new Intent(context, QuestionnaireActivity.class);
    }
    
    public static Intent getAuthenticationActivityIntent(Context context) {
    	return new Intent(context, AuthenticationActivity.class);
    }
    
    public static Intent getVisionTestIntroActivityIntent(Context context) {
    	return new Intent(context, VisionTestIntroActivity.class);
    }
    
    public static Intent getDrSharpActivityIntent(Context context) {
    	return new Intent(context, DrSharpActivity.class);
    }
    
    /**
     * Get the proper Intent in order to contact us.
     * @param receiver Recipient address
     * @param subject String for subject title
     * @param body String for body
     * @return An Intent object, determined for contacting us.
     */
    public static Intent getContactUsActivityIntent(String receiver, String subject, String body) {
    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    	sendIntent.setData(Uri.parse(MAIL_TO_STRING));
    	
    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {receiver});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    	
		return sendIntent;
    }
    
    /**
     * Get the market intent using only the Google Play url, in order to deep-link to the app.
     * @return Google Play intent.
     */
    public static Intent getGOMarketIntent() {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(GLASSES_OFF_PLAY_STORE_URI_STRING));

    	return intent;
    }
    
    /**
     * Returns true if the platform is Jelly Bean (SDK version of 16)
     * @return <code>true</code> if the SDK version is 16, else <code>false</code>.
     */
    public static boolean isJellyBean() {
    	return Build.VERSION.SDK_INT == 16;
	}
    
    /**
     * Returns true if the device's OS is Ice Cream Sandwich
     * @return <code>true</code> if the android version is Ice Cream Sandwich, else <code>false</code>.
     */
    public static boolean isIceCreamSandwich() {
    	if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
    		return true;
    	
    	return false;
    }

    public static boolean isBelowIceCreamSandwich() {
        return Build.VERSION.SDK_INT < 14;
    }
    
    /**
     * Determines whether we should use styled string in the specific device run-time.
     * Styled strings are not used if the device's OS is Jelly Bean and its manufacturer is LG.
     * @return <code>true</code> if we should use styled strings, <code>false</code> otherwise.
     */
    public static boolean shouldUseStyledStrings(DeviceInfo deviceInfo) {
    	return (isJellyBean() && deviceInfo.getManufacturer().equalsIgnoreCase(MANUFACTURER_LG_STRING)) ? false : true;
	}
    
    public static long alignDurationToRefreshRate(DeviceInfo deviceInfo, long duration) {
    	// Get device's FPS by milliseconds => (1000/FPS)
    	double milliSecBetweenFrames = ((float)1000) / deviceInfo.getDeviceScreen().getRefreshRate();
    	
    	// 0.5 is used for "round to nearest integer" hack.
    	return (long)((Math.ceil((double)duration / milliSecBetweenFrames) * milliSecBetweenFrames) + 0.5);
    }
    
    /**
     * Navigate (by startActivity) to contact us activity by delegating the necessary logic required for constructing it.
     * @param context The Context that startActivity will be called on.
     * @param utils Utils class, which is used to build the contact-us title.
     * @param deviceManager DeviceManager object, which is used to collect which device our app runs on, in order to build the contact-us body.
     * @param sessionDataManager Holds the current session data, which is required for constructing the contact-us body.
     */
    public static void navigateToContactUs(Context context,
    		BusinessUtils utils, DeviceManager deviceManager, SessionDataManager sessionDataManager) {
    	ApplicationUtils.navigateToContactUs(context, utils, deviceManager, sessionDataManager, OriginEnum.DEFAULT);
    }
    
    /**
     * Navigate (by startActivity) to contact us activity by delegating the necessary logic required for constructing it.
     * @param context The Context that startActivity will be called on.
     * @param utils Utils class, which is used to build the contact-us title.
     * @param deviceManager DeviceManager object, which is used to collect which device our app runs on, in order to build the contact-us body.
     * @param sessionDataManager Holds the current session data, which is required for constructing the contact-us body.
     * @param origin The origin from where this method was called
     */
    public static void navigateToContactUs(Context context,
    		BusinessUtils utils, DeviceManager deviceManager, SessionDataManager sessionDataManager, OriginEnum origin) {
    	
    	Resources resources = context.getResources();

    	Intent intent = ApplicationUtils.getContactUsActivityIntent(resources.getString(R.string.contact_us_mail), 
    			utils.buildContactUsTitle(context, origin),
    			utils.buildContactUsBody(deviceManager.getCurrentDevice(), sessionDataManager.getCurrentSessionData()));
    	
    	Intent chooser = Intent.createChooser(intent, resources.getString(R.string.contact_us_dialog_chooser_title));
		
		context.startActivity(chooser);
    }
    
    public static void navigateToContactUs(Context context,
    		BusinessUtils utils, DeviceManager deviceManager, SessionDataManager sessionDataManager, String title) {
    	
    	Resources resources = context.getResources();

    	Intent intent = ApplicationUtils.getContactUsActivityIntent(resources.getString(R.string.contact_us_mail), 
    			title,
    			utils != null ? utils.buildContactUsBody(deviceManager.getCurrentDevice(), sessionDataManager.getCurrentSessionData()) : "");
    	
    	Intent chooser = Intent.createChooser(intent, resources.getString(R.string.contact_us_dialog_chooser_title));
		
		context.startActivity(chooser);
    }
    
    /**
	 * Returns random number between a specified range (inclusively)
	 * @param min The minimum of the range
	 * @param max The maximum of the range
	 * @return <code>int</code> The generated random number
	 */
	public static int getRandomFromRange(int min, int max) {
		Random random = new Random();
		return random.nextInt((max - min + 1)) + min;
	}
	
	/**
	 * Refreshes BugSense report information: user id, session id (if test results exists), login id (if regular results exists). 
	 * @param psyData Data object which holds all the needed information for refreshing BugSense report.
	 * @param deliveryResult Results delivery operation, which will be included within the BugSense report.
	 */
	public static void refreshBugsenseInformation(PsyData psyData, String deliveryResult) {
		refreshBugsenseUserInformation(psyData.getUserData());
		
		// VTType
		if (psyData.getVisionTest() != null)
			BugSenseHandler.addCrashExtraData("VTType", psyData.getVisionTest().getVTType().toString());
		
		// Delivery Result
		BugSenseHandler.addCrashExtraData("Delivery Result", deliveryResult);

		// Regular
		PsyRegular psyRegular = psyData.getRegular();
		if (psyRegular != null) {
			BugSenseHandler.addCrashExtraData("RSession ID", String.valueOf(psyRegular.getSessionId()));

			BugSenseHandler.addCrashExtraData("RLogin ID", String.valueOf(psyRegular.getLoginId()));
		}

		// Vision Test
		PsyVisionTest psyVisionTest = psyData.getVisionTest();
		if (psyVisionTest != null) {
			BugSenseHandler.addCrashExtraData("VTSession ID", String.valueOf(psyVisionTest.getSessionId()));
			
			BugSenseHandler.addCrashExtraData("VTLogin ID", String.valueOf(psyVisionTest.getLoginId()));
		}
	}
	
	public static void refreshAppsflyerUserInformation(PsyUserData psyUserData) {
		// Save the user id for AppsFlyer report
		AppsFlyerLib.setAppUserId(String.valueOf(psyUserData.getUserProfile().getUserId()));
	}
	
	/**
	 * Refreshes BugSense report information related to user data: user id, program status, user status, username.
	 * @param psyUserData Data object which holds all the needed information for refreshing BugSense report.
	 */
	public static void refreshBugsenseUserInformation(PsyUserData psyUserData) {
		BugSenseHandler.setUserIdentifier(String.valueOf(psyUserData.getUserProfile().getUserId()));
		
		BugSenseHandler.addCrashExtraData("Program Status", psyUserData.getUserStatus().getProgramStatus().toString());
		
		BugSenseHandler.addCrashExtraData("User Status", psyUserData.getUserStatus().getState().toString());
		
		BugSenseHandler.addCrashExtraData("Username", psyUserData.getUserProfile().getNickname());
	}
	
	public static void refreshBugsenseVideoInformation(String video_url, boolean report) {
		if (report) {
			BugSenseHandler.addCrashExtraData("Video URL", video_url);
		} else {
			BugSenseHandler.removeCrashExtraData("Video URL");
		}
	}
	
	public static void refreshBugsenseUserEmailInformation(String email, boolean report) {
		if (report) {
			try {
				BugSenseHandler.addCrashExtraData(
						"UE", 
						Base64.encodeToString(email.getBytes(CHARSET_UTF8), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {}
		} else {
			BugSenseHandler.removeCrashExtraData("UE");
		}
	}
	
	/**
	 * Get the simple date format of the device.
	 * 
	 * @param context Application context, in order to read the property
	 * @param defaultPattern Default pattern to use in case the device has no
	 *            date format set
	 * @return <code>Date</code> format
	 */
	public static SimpleDateFormat getDeviceDateFormat(Context context, String defaultPattern) {
		String dateFormatSystemStr = Settings.System.getString(
				context.getContentResolver(), Settings.System.DATE_FORMAT);

		SimpleDateFormat dateFormat = null;

		if (!TextUtils.isEmpty(dateFormatSystemStr)) {
			dateFormat = new SimpleDateFormat(dateFormatSystemStr);
		} else {
			dateFormat = new SimpleDateFormat(defaultPattern);
		}

		return dateFormat;
	}

	/**
	 * Check if the given Fragment object is one of the specific types which
	 * needs to be forced to maintain its memory as long as the navigation drawer
	 * container is viable.
	 * 
	 * @param fragment Fragment to be checked
	 * @return <code>true</code> if the given fragment needs to maintain its
	 *         memory, <code>false</code> otherwise
	 */
	public static boolean isTopLevelFragment(Fragment fragment) {
		return fragment instanceof OVCFragment
				|| fragment instanceof HomeFragment
				|| fragment instanceof StartVEFragment;
	}
	
	/**
	 * Round the given number to the given precision.<br>
	 * <b>NOTE</b>: This method use the {@link BigDecimal} in order to get more
	 * precise and consistent results, but use carefully, since it will be more
	 * resource consuming.
	 * 
	 * @param number Number to round
	 * @param precision How much the number should be rounded
	 * @return The given number rounded to the given precision.
	 */
	public static float roundFloat(final float number, final int precision) {
		BigDecimal bd = new BigDecimal(Float.toString(number));
		bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		
		return bd.floatValue();
	}
	
	public static int getTimePassedFrom(long creationTimeStamp) {
		long differenceInMilliSeconds = System.currentTimeMillis() - creationTimeStamp;
		return (int)TimeUnit.MILLISECONDS.toSeconds(differenceInMilliSeconds);
	}
	
	public static String serializeSessionRecord(SessionRecord sessionRecord) throws Exception {
		Serializer serializer = new Persister();
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			serializer.write(sessionRecord, byteArrayOutputStream);
			
			return new String(byteArrayOutputStream.toByteArray());
		} catch(Exception e) {
			throw e;
		} finally {
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static SessionRecord deserializeSessionRecord(String serializedXml) throws Exception {
		Serializer serializer = new Persister();
		
		SessionRecord sessionRecord = null;
		try {
			sessionRecord = serializer.read(SessionRecord.class, serializedXml);
		} catch(Exception e) {
			throw e;
		}
		
		return sessionRecord;
	}
	
	public static SessionResults createSessionResults(SessionRecord sessionRecord, String serializedXml) {		
		SessionResults results = new SessionResults();
		results.setXmlData(serializedXml);
		results.setCreationTimeDelta(ApplicationUtils.getTimePassedFrom(sessionRecord.getCreationTimeStamp()));
		
		return results;
	}
	
	public static boolean isTouchSoundsEnabled() {
		Context context = CommonApplication.getAppContext();

		boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
	            Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
		
		return isEnabled;
	}
	
	public static PsySegment getCurrentUserSegment(PsySegments psySegments) {
		if (psySegments != null) {
			List<PsySegment> segments = psySegments.getSegments();
			for (PsySegment psySegment : segments) {
				if (!psySegment.isCompleted()) {
					return psySegment;
				}
			}
		}
		
		return null;
	}
	
	public static WebMessageDialogFragment generateWebDialogFragment(String baseUrl, int messageId, boolean isPendingFlow) {
		return generateWebDialogFragment(baseUrl, messageId, isPendingFlow, null);
	}
	
	public static WebMessageDialogFragment generateWebDialogFragment(String baseUrl, int messageId, boolean isPendingFlow, String url) {
		WebMessageParams parameters = generateWebMessageParams(baseUrl, messageId, url);
		WebMessageDialogFragment dialogFragment = WebMessageDialogFragment.newInstance(ModelWrapper.getInstance().wrap(parameters));
		dialogFragment.setCancelable(isPendingFlow);
		
		return dialogFragment;
	}
	
	private static WebMessageParams generateWebMessageParams(String baseUrl, int messageId, String url) {
		WebMessageParams webParams = new WebMessageParams();
		GetWebMessageRequest request = new GetWebMessageRequest(messageId, baseUrl, null);
		
		webParams.setUrl(request.getUrl());
		webParams.setAuthenticated(true);
		
		return webParams;
	}
	
	public static <T extends Object> T unpackBase64BZip(String input, Class<T> classTo) {
		byte[] in = Base64.decode(input, Base64.DEFAULT);

		if (in != null && in.length > 0) {
			try {
				ByteArrayInputStream bain = new ByteArrayInputStream(in);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BZip2CompressorInputStream bin = new BZip2CompressorInputStream(bain);

				byte tmpBuff[] = new byte[1024];
				int count;
				while (-1 != (count = bin.read(tmpBuff)))
					baos.write(tmpBuff, 0, count);

				byte[] arr = baos.toByteArray();
				baos.flush();
				baos.close();
				bin.close();

				return classTo.getConstructor(byte[].class).newInstance(
						new Object[] { arr });
			} catch (Exception e) {
				Log.e("Failed unpacking", e);
				e.printStackTrace();
			}
		}

		return null;
	}
}
