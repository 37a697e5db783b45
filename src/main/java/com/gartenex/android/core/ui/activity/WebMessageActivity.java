/*
 * Hosts one web message dialog fragment, picked by a message id extra, and decides whether Back
 * may close it. On first creation onCreate builds the fragment from the id and the user's locale;
 * after recreation it finds the restored fragment in the container. onBackPressed calls the
 * fragment's close handler only when the message is cancellable.
 */
package com.gartenex.android.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gartenex.android.R;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.ui.fragment.common.WebMessageDialogFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

/**
 * Activity for showing web dialogs
 * 
 */
public class WebMessageActivity extends CommonFragmentActivity {
	
	public static String EXTRA_MESSAGE_ID = "message_id";
	public static String EXTRA_MESSAGE_CANCELLABLE = "message_cancellable";
	
	@Inject
	private AuthenticationManager mAuthenticationManager;
	
	private WebMessageDialogFragment mWebMessage;
	private boolean mCancellable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SystemInitializer systemInitializer = com.gartenex.android.core.SystemInitializer.getInstance();
        if (!systemInitializer.isInitialized()) {
            finish();
            startActivity(ApplicationUtils.getLaunchActivityIntent(this));
            return;
        }
        
		setContentView(R.layout.activity_web_message);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
			boolean cancellable = intent.getBooleanExtra(EXTRA_MESSAGE_CANCELLABLE, true);
			// 0 is the getIntExtra default, so a missing id extra also throws here.
			if (messageId == 0) {
				throw new RuntimeException(
						"Activity does not support 0 message id..");
			}
			
			mCancellable = cancellable;
			
			mWebMessage = ApplicationUtils.generateWebDialogFragment(mAuthenticationManager.getLocale(), messageId, cancellable);
			getSupportFragmentManager().beginTransaction().add(R.id.container, mWebMessage).commit();
		} else {
			// After recreation the cancellable flag is reread from the intent, and the fragment is
			// looked up instead of a second one being added.
			mCancellable = getIntent().getBooleanExtra(EXTRA_MESSAGE_CANCELLABLE, true);
			mWebMessage = (WebMessageDialogFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}
	
	@Override
	public void onBackPressed() {
		// For a non-cancellable message Back does nothing, so the activity stays open.
		if (mCancellable) {
			mWebMessage.onCloseClicked();
		}
	}

}
