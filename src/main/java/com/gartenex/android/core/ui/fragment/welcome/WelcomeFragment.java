/*
 * Runs the welcome screen: a swipeable pager of intro pages laid over a layered background that
 * cross-fades as the user swipes, plus "get started" and "already a member" buttons. When the view
 * is built and the user is not logged in, it shows a loader and asks the authentication manager to
 * create a user. A successful create-user event triggers a session-data refresh, and a fresh
 * delivery hides the loader. Any failure along that chain opens a non-cancelable dialog whose only
 * button exits the app. Event listeners are registered in onCreateView and removed in
 * onDestroyView.
 */
package com.gartenex.android.core.ui.fragment.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.CreateUserEvent;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.exception.NetworkException;
import com.gartenex.android.core.ui.component.PageIndicator;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.BusinessUtils;
import com.google.inject.Inject;

public class WelcomeFragment extends AbstractMainFragment implements View.OnClickListener, IEventListener {

	/**
	 * Page to restore when the view is rebuilt; -1 means none, and onCreateView applies it only if
	 * it is below the adapter's page count.
	 */
	private int mCurrentPageIndex = -1;

	private ViewPager mWelcomePager;
	private PageIndicator mPageIndicator;

	/**
	 * One drawable per page; the empty default keeps the layer background and page count valid at
	 * zero if setDrawables is never called.
	 */
	private Drawable[] mDrawables = new Drawable[0];
	/**
	 * Layered background with one layer per page, in page order; layer alpha decides which page's
	 * image shows.
	 */
	private LayerDrawable mPagerBackground;

	private View loader;

	private int mSoundSlideId;

	@Inject
	private SessionDataManager mSessionDataManager;
	@Inject
	private AuthenticationManager mAuthenticationManager;
	@Inject
	private DeviceManager mDeviceManager;
	@Inject
	private BusinessUtils mBusinessUtils;

	public static WelcomeFragment newInstance(Drawable[] drawables) {
		Bundle params = new Bundle();
		WelcomeFragment weclomeFragment = new WelcomeFragment();
		weclomeFragment.setArguments(params);
		weclomeFragment.setDrawables(drawables);
		return weclomeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slide sound is loaded once per fragment instance; its id is kept so the pager
		// listener can play it on each drag.
		mSoundSlideId = mSoundPool.load(getActivity(), R.raw.slide, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_fragment, null);
		view.findViewById(R.id.welcome_get_started).setOnClickListener(this);
		view.findViewById(R.id.welcome_already_user).setOnClickListener(this);
		// Must run before the image view gets the background, because it builds mPagerBackground
		// from the current drawables.
		initPagerBackground();
		((ImageView) view.findViewById(R.id.pager_background))
				.setImageDrawable(mPagerBackground);
		mWelcomePager = (ViewPager) view.findViewById(R.id.pager);
		// The page count is the number of drawables, so page i and background layer i always
		// match.
		mWelcomePager.setAdapter(new WelcomePageAdapter(
				getChildFragmentManager(), mDrawables.length));
		// Keeps up to three pages on each side of the current one alive, so nearby pages are not
		// rebuilt while swiping.
		mWelcomePager.setOffscreenPageLimit(3);
		mPageIndicator = (PageIndicator) view
				.findViewById(R.id.page_indicator);
		mPageIndicator.setViewPager(mWelcomePager);
		mPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
				// A zero offset means the pager has settled, so every layer is hidden and only the
				// current page's layer is shown at full opacity.
				if (positionOffset == 0) {
					for (int i = 0; i < mPagerBackground.getNumberOfLayers(); i++) {
						mPagerBackground.getDrawable(i).setAlpha(0);
					}
					mPagerBackground.getDrawable(position).setAlpha(255);
				} else {
					// Guards the division below before layout, when the width can still be 0.
					int pageWidth = mWelcomePager.getWidth() > 0 ? mWelcomePager
							.getWidth() : 1;
					// Cross-fade by how far the pager has moved: at a width of 1080 and 270 px
					// scrolled, alpha is 63, so the current layer gets 192 and the next gets 63.
					int alpha = positionOffsetPixels * 255 / pageWidth;
					mPagerBackground.getDrawable(position).setAlpha(255 - alpha);
					mPagerBackground.getDrawable(position + 1).setAlpha(alpha);
				}
			}
			
			@Override
			public void onPageSelected(int position) {
				// Rebuilds the options menu so it matches the newly selected page.
				ActivityCompat.invalidateOptionsMenu(getActivity());
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// The sound plays only when the user starts a drag, not while the pager settles by
				// itself.
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
					playSound(mSoundSlideId);
			}
		});

		if (mCurrentPageIndex != -1
				&& mCurrentPageIndex < mWelcomePager.getAdapter().getCount()) {
			mWelcomePager.setCurrentItem(mCurrentPageIndex);
		}
		
		// Listeners are added before createUser is called, so a create-user result reaches onEvent
		// whenever it is delivered.
		registerForEvents();

		loader = view.findViewById(R.id.loader_container);

		// The null check skips user creation when injection has not filled the manager.
		if (mAuthenticationManager != null && !mAuthenticationManager.isLoggedIn()) {
			loader.setVisibility(View.VISIBLE);
			mAuthenticationManager.createUser();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Balances the registration done in onCreateView, so each created view holds exactly one
		// registration.
		unregisterFromEvents();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		hideActionBar();
	}

	private void initPagerBackground() {
		mPagerBackground = new LayerDrawable(mDrawables);
	}

	public void setDrawables(Drawable[] drawables) {
		mDrawables = drawables;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean shouldAddToBackStack() {
		return false;
	}

	/**
	 * Supplies a fixed number of pages set at construction; FragmentStatePagerAdapter can destroy
	 * and recreate page fragments as they leave and re-enter the offscreen window.
	 */
	private class WelcomePageAdapter extends FragmentStatePagerAdapter {

		private int mPagesCount;
		
		public WelcomePageAdapter(FragmentManager fm, int pagesCount) {
			super(fm);
			mPagesCount = pagesCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates a new page fragment for each request; the page picks its own content from
			// the index.
			return WelcomePageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return mPagesCount;
		}

	}

	@Override
	public void onClick(View view) {
		// Only the two buttons use this listener, so any other id is treated as the "already a
		// member" button.
		if (view.getId() == R.id.welcome_get_started) {
			getWelcomeController().onGetStarted();
			// Labels the event with the 1-based page number, e.g. the third page gives "Wp3".
			mTracker.trackEvent(ITracker.Event.WP_GET_STARTED_TAPPED, "Wp" + (mWelcomePager.getCurrentItem() + 1));
		}
		else {
			getWelcomeController().onAlreadyMemberClicked();
			mTracker.trackEvent(ITracker.Event.WP_LOGIN_TAPPED, "Wp" + (mWelcomePager.getCurrentItem() + 1));
		}
	}

	/**
	 * Registers only when both managers were injected, and unregisterFromEvents checks the same
	 * condition, so the two calls stay paired.
	 */
	private void registerForEvents() {
		if (mSessionDataManager != null && mAuthenticationManager != null) {
			mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT,
					this);
			mAuthenticationManager.addListener(CreateUserEvent.CREATE_USER_RESULT, this);
		}
	}

	private void unregisterFromEvents() {
		if (mSessionDataManager != null && mAuthenticationManager != null) {
			mSessionDataManager.removeListener(
					SessionDataDeliveryEvent.DELIVERY_RESULT, this);
			mAuthenticationManager.removeListener(CreateUserEvent.CREATE_USER_RESULT, this);
		}
	}

	@Override
	public void onEvent(IEvent event) {
		if (event instanceof CreateUserEvent) {
			final CreateUserEvent createUserEvent = (CreateUserEvent) event;
			switch (createUserEvent.getCreateUserResult()) {
			// Success moves to the next step: the session-data refresh, whose result returns here
			// as a SessionDataDeliveryEvent.
			case SUCCESSFUL: {
				mSessionDataManager.refreshSessionData();
				break;
			}
			case FAILED_NETWORK: {
				onFailure(new NetworkException("Could not fetch session data"));
				break;
			}
			default: {
				// Any result other than success or a network failure gets the general error
				// message.
				onFailure(null);
				break;
			}
			}
		}

		if (event instanceof SessionDataDeliveryEvent) {
			final SessionDataDeliveryEvent sessionDataDeliveryEvent = (SessionDataDeliveryEvent) event;
			switch (sessionDataDeliveryEvent.getDeliveryResult()) {
			case SUCCESSFUL_FRESH: {
				// Only a fresh delivery hides the loader; other non-failed results leave it
				// showing.
				loader.setVisibility(View.GONE);
				break;
			}
			case FAILED: {
				onFailure(new NetworkException("Could not fetch session data"));
				break;
			}
			default: {
				break;
			}
			}
		}

	}

	private void onFailure(Throwable e) {
		String message;

		// A null or non-network throwable falls back to the general error message.
		if (e instanceof NetworkException)
			message = getString(R.string.server_error_network);
		else
			message = getString(R.string.system_general_error_message);

		SpannableString s = new SpannableString(message);
		// Turns any links in the message into clickable spans.
		Linkify.addLinks(s, Linkify.ALL);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(s)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((CommonApplication) getActivity().getApplication())
								.onExit();
								// The dialog cannot be canceled, so OK is the only way out, and it
								// ends the app and closes the activity.
								getActivity().finish();
							}
						})
						.setCancelable(false)
						.create();

		dialog.show();

		// The message view is looked up after show(), once the dialog has built its content views.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setMovementMethod(VisualUtils.getEmailLinkMovementMethod(getActivity(), mBusinessUtils,
				mDeviceManager, mSessionDataManager));
	}

}
