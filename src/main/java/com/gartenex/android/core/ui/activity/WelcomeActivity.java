/*
 * Shows the full-screen welcome page. It loads three background images from assets, passes them to
 * WelcomeFragment, and handles the fragment's two buttons by opening either the authentication
 * screen marked as an existing member or the questionnaire. The images are created in onCreate and
 * their bitmaps are recycled in onDestroy. onResume reports an activation event each time the
 * activity comes to the front.
 */
package com.gartenex.android.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.gartenex.android.R;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.control.IWelcomeController;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.welcome.WelcomeFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Activity for Welcome page
 *
 */
public class WelcomeActivity extends CommonFragmentActivity implements IWelcomeController{
	
	/**
	 * The background drawables of the view
	 */
	private Drawable[] mWelcomeBgDrawables;
	
	@Inject
	private UserStatusManager mUserStatusManager;
	
	public static final String PREFERENCE_TRACKER_FIRST_LAUNCH_KEY = "GOAPP_INSTALL_TRACKING_KEY";
	public static final String PREFERENCE_TRACKER_FIRST_LAUNCH_VALUE = "GOAPP_INSTALL_TRACKING_SENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemInitializer systemInitializer = com.gartenex.android.core.SystemInitializer.getInstance();
        if (!systemInitializer.isInitialized()) {
            finish();
            startActivity(ApplicationUtils.getLaunchActivityIntent(this));
            return;
        }

		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.welcome_activity);

        initWelcomeBackground();
		changeMainFragment(WelcomeFragment.newInstance(mWelcomeBgDrawables));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mTracker.trackEvent(ITracker.Event.ACTIVATED);
	}
	
	@Override
	protected void onDestroy() {
		recycleImages();
		super.onDestroy();
	}

	@Override
	public void onAlreadyMemberClicked() {
		Intent intentRegisterActivity = ApplicationUtils
				.getAuthenticationActivityIntent(WelcomeActivity.this);
		// The REGISTER command string is used as the extra key, with ALREADY_MEMBER as its value.
		intentRegisterActivity.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
				NavigationCommandsEnum.ALREADY_MEMBER.getCommand());
		startActivity(intentRegisterActivity);
	}

	@Override
	public void onGetStarted() {
		Intent intentQuestionnaire = ApplicationUtils.getQuestionnaireActivityIntent(this);
		startActivity(intentQuestionnaire);
	}
	
	/**
	 * Inits welcome drawables
	 */
	private void initWelcomeBackground() {
		// Only the first image starts opaque; the other two start at alpha 0. If a load throws,
		// the error is logged, the later slots stay null, and the fragment still receives the
		// array.
		mWelcomeBgDrawables = new Drawable[3];
		
		try {
			mWelcomeBgDrawables[0] = getAssetImage(WelcomeActivity.this, "ic_wlc_bgimage_1.png");
			mWelcomeBgDrawables[0].setAlpha(255);
			mWelcomeBgDrawables[1] = getAssetImage(WelcomeActivity.this, "ic_wlc_bgimage_2.png");
			mWelcomeBgDrawables[1].setAlpha(0);
			mWelcomeBgDrawables[2] = getAssetImage(WelcomeActivity.this, "ic_wlc_bgimage_3.png");
			mWelcomeBgDrawables[2].setAlpha(0);
		} catch (Exception e) {
			Log.e("Error inflating images for welcome", e);
		}
	}
	
	
	/**
	 * Generates bitmap drawable from asset image
	 * 
	 * @param ctx the context
	 * @param name the filename of the asset image. Should be placed in assets
	 * @return the drawable for the asset
	 * @throws IOException if the asset can't be read
	 */
	private Drawable getAssetImage(Context ctx, String name) throws IOException{		
		AssetManager assetManager = ctx.getResources().getAssets();
		
	    // Images are read from a drawable folder inside assets, for example
	    // drawable/ic_wlc_bgimage_1.png, not from the app's resources.
	    BufferedInputStream buf = new BufferedInputStream(assetManager.open("drawable/" + name) );
	    Bitmap bitMap = BitmapFactory.decodeStream(buf);
	    buf.close();
		
	    return new BitmapDrawable(ctx.getResources(), bitMap);
	}
	
	
	/**
	 * Recycles welcome images
	 */
	private void recycleImages(){
		// The array is null when onCreate returned early. The bitmaps are recycled here, so the
		// drawables must not be drawn after onDestroy.
		if(mWelcomeBgDrawables != null && mWelcomeBgDrawables.length > 0){
			for(Drawable d : mWelcomeBgDrawables){
				if(d instanceof BitmapDrawable){
					((BitmapDrawable)d).getBitmap().recycle();
				}
			}
		}
	}
}
