package com.gartenex.android.core.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.control.IAuthenticationController;
import com.gartenex.android.core.ui.control.IMainController;
import com.gartenex.android.core.ui.control.IQuestionnaireController;
import com.gartenex.android.core.ui.control.IVisionEvaluationSummaryController;
import com.gartenex.android.core.ui.control.IWelcomeController;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base {@link android.support.v4.app.Fragment} for all fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Fixed period which needs to be passed between two consecutive clicks on a button
     */
    protected static final long DOUBLE_CLICK_PREVENT_DELAY = 1000;

    /**
     * Injected in onCreate; null before then.
     */
    @Inject
    protected ITracker mTracker;
    @Inject
    protected UserStatusManager mUserStatusManager;

    /**
     * One pool per fragment instance, playing at most 2 sounds at once on the music stream. It is
     * released in onDestroy and must not be used after that.
     */
    protected SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

    /**
     * Holds the time of the last button click
     */
    protected long mButtonLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens after super.onCreate; subclasses must not touch the injected fields
        // before this point.
        ServiceContext.inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pool; playSound after this runs against a released pool.
        mSoundPool.release();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Titles are set only when the host is an AppCompatActivity. The support action bar must
        // then be non-null, or setting a non-empty title throws.
        if (activity instanceof AppCompatActivity) {
            initializeActionBar(((AppCompatActivity) activity).getSupportActionBar());
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Override this to return specific {@link CharSequence} which will be used as subtitle of the {@link android.app.ActionBar}
     *
     * @return - default is null.
     */
    protected String getActionBarSubtitle() {
        return null;
    }

    /**
     * Override this to return specific {@link CharSequence} which will be used as title of the {@link android.app.ActionBar}
     *
     * @return - default is null.
     */
    protected String getActionBarTitle() {
        return null;
    }

    /**
     * @return whether the animation which is running on every hide call of {@link android.app.ActionBar} need to be disabled for the current screen.
     */
    protected boolean shouldDisableActionBarShowHideAnimation() {
        return true;
    }

    /**
     * The host must implement IMainController. Throws IllegalStateException when detached or
     * hosted elsewhere, and the same holds for the controller getters below.
     */
    protected IMainController getController() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        if (!(activity instanceof IMainController)) {
            throw new IllegalStateException("fragment is not hosted under main controller");
        }
        return (IMainController) activity;
    }

    protected IAuthenticationController getRegistrationController() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        if (!(activity instanceof IAuthenticationController)) {
            throw new IllegalStateException("fragment is not hosted under registration controller");
        }
        return (IAuthenticationController) activity;
    }

    protected IWelcomeController getWelcomeController() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        if (!(activity instanceof IWelcomeController)) {
            throw new IllegalStateException("fragment is not hosted under welcome controller");
        }
        return (IWelcomeController) activity;
    }

    protected IQuestionnaireController getQuestionnaireController() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        if (!(activity instanceof IQuestionnaireController)) {
            throw new IllegalStateException("fragment is not hosted under questionnaire controller");
        }
        return (IQuestionnaireController) activity;
    }

    protected IVisionEvaluationSummaryController getVisionEvaluationSummaryController() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        // Unlike the other controller getters, this returns null instead of throwing when the host
        // does not implement the interface, so callers must check for null.
        if (activity instanceof IVisionEvaluationSummaryController) {
            return (IVisionEvaluationSummaryController) activity;
        }
        return null;
    }

    /**
     * Reads a wrapped parcelable argument and unwraps it.
     *
     * @param name - name of the argument(extra)
     * @return the unwrapped instance from this extra.
     */
    protected <T> T getWrappedArgument(String name) {
        return getWrappedArgument(getActivity(), name);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getWrappedArgument(Context context, String name) {
        // Requires arguments to be set and the named entry to be a ModelWrapper.Wrapper; a missing
        // entry throws IllegalArgumentException.
        final ModelWrapper.Wrapper wrapper = (ModelWrapper.Wrapper) getArguments().getParcelable(name);
        if (wrapper == null) {
            throw new IllegalArgumentException("no argument with the name " + name + " found");
        }
        return (T) ModelWrapper.getInstance().unwrap(wrapper);
    }

    /**
     * Please override this method in any sub class of {@link BaseFragment} to add a proper tracking for them.
     *
     * @return class simple name by default, so you need override to modify it.
     */
    protected String getTrackingScreenName() {
        // An override returning null or empty suppresses the screen view event in onResume.
        return getClass().getSimpleName();
    }

    protected void showActionBar() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            // The bar is shown before the animation is disabled. hideActionBar does the reverse,
            // so that its hide itself runs without animation.
            actionBar.show();
            if (shouldDisableActionBarShowHideAnimation()) {
                disableActionBarShowHideAnimation(((AppCompatActivity) activity).getSupportActionBar());
            }
        }
    }

    protected void hideActionBar() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            if (shouldDisableActionBarShowHideAnimation()) {
                disableActionBarShowHideAnimation(((AppCompatActivity) activity).getSupportActionBar());
            }
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
    }

    /**
     * By default, if hideActionBar is called, it animates. This method make it just hide without animation.
     * @param actionBar - actionbar instance
     */
    private void disableActionBarShowHideAnimation(final ActionBar actionBar) {
        try {
            // getDeclaredMethod finds only methods declared on the runtime class, not inherited
            // ones; when lookup or invocation fails, the fallback below runs.
            final Method m = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            m.invoke(actionBar, false);
        } catch (Exception e) {
            try {
                // fall back to disabling the animation on the action bar held in the superclass field mActionBar
                final Class<?> superacl = actionBar.getClass().getSuperclass();
                // The fallback looks up private fields and a method by name. Any missing member
                // throws and is silently ignored, leaving the animation enabled.
                final Field mactionbar = superacl.getDeclaredField("mActionBar");
                mactionbar.setAccessible(true);
                final Object actionbarcompat = mactionbar.get(actionBar);

                final Field mshowhideanimationenabled = actionbarcompat.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mshowhideanimationenabled.setAccessible(true);
                mshowhideanimationenabled.set(actionbarcompat, false);

                final Field mCurrentShowAnim = actionbarcompat.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnim.setAccessible(true);
                // Clears the stored show animation reference as well as turning the flag off.
                mCurrentShowAnim.set(actionbarcompat, null);

                final Method m = actionbarcompat.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                m.invoke(actionbarcompat, false);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Called by the super implementation to init action bar texts.
     * It uses information which is provided by {@link #getActionBarTitle()} and {@link #getActionBarSubtitle()},
     * which may be overridden in the fragments
     */
    private void initializeActionBar(final ActionBar actionBar) {
        setActionBarTitles(actionBar);
    }

    /**
     * If the title and subtitle of the action bar are provided then set them.
     *
     * @param actionBar - actionbar instance
     */
    private void setActionBarTitles(final ActionBar actionBar) {
        final String title = getActionBarTitle();
        final String subtitle = getActionBarSubtitle();
        // A null or empty title or subtitle leaves the current action bar text unchanged rather
        // than clearing it.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Plays a sound loaded into the sound pool if touch sounds are enabled.
     *
     * @param resId - id of the loaded sound
     */
    protected void playSound(int resId) {
        // Plays at full volume on both channels, priority 0, no loop (0) and normal rate (1). The
        // id must be one returned by mSoundPool.load.
        if (ApplicationUtils.isTouchSoundsEnabled()) {
            // play the sound
            mSoundPool.play(resId, 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the fragment tracks the screen view and the page
        // view event again.
        final String screenName = getTrackingScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            mTracker.trackEvent(ITracker.Event.SCREEN_VIEW, screenName);
        }
        final ITracker.Event pageViewEvent = getPageViewEvent();
        if (pageViewEvent != null) {
            final Object[] trackingEventParams = getTrackingEventParams();
            // Null parameters track the event without arguments.
            if (trackingEventParams != null) {
                mTracker.trackEvent(pageViewEvent, trackingEventParams);
            } else {
                mTracker.trackEvent(pageViewEvent);
            }
        }
    }

    /**
     * Page view event tracked on resume; null means no page view event is tracked.
     */
    public ITracker.Event getPageViewEvent() {
        return null;
    }

    /**
     * Arguments for the event returned by {@link #getPageViewEvent()};
     * null tracks the event without arguments.
     */
    public Object[] getTrackingEventParams() {
        return null;
    }
}
