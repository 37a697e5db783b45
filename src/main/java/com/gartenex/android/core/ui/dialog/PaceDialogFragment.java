/*
 * Shows a full-screen list of pace choices, marks the saved pace as selected and lets the user
 * move only to paces within one step of the last used pace. The initial selection comes from a
 * per-user preference, or, if none is saved, from the session's time-before-trial value, which is
 * then saved. Tapping an allowed item saves its id, updates the session parameter, sends it to the
 * backend and closes the dialog after a short delay, while tapping a blocked item shakes it and
 * shows a hint. Child position in the container maps to pace id through getPaceIndex and
 * getPaceId, and every call depends on the dependencies given to newInstance.
 */
package com.gartenex.android.core.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceDict;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceItem;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseDialogFragment;

public class PaceDialogFragment extends BaseDialogFragment {
	
	/**
	 * SELECTED and SELECTABLE items are activated and DISABLED ones are not, and the click handler
	 * uses the activated flag to decide whether a tap is accepted.
	 */
	private enum ItemState {
		DISABLED,
		SELECTABLE,
		SELECTED
	}
	
	private static final int SCROLL_DELAY = 600;
	private static final int ANIMATION_DURATION = 200;
	
	private TextView mTitleView;
	private TextView mBottomTextView;
	
	private ScrollView mScrollView;
	private ViewGroup mPaceContainer;
	
	private int mSelectedPace;
	/**
	 * These are static, so every instance shares the dependencies from the latest newInstance
	 * call.
	 */
	private static PsyData mSessionData;
	private static PreferenceService mPreferencesService;
	private static BackendManager mBackendManager;
	
	/**
	 * Dependencies go into static fields rather than fragment arguments, so newInstance must be
	 * called before the fragment's views are created.
	 */
	public static PaceDialogFragment newInstance(PsyData sessionData, 
	    PreferenceService preferencesService, BackendManager backendManager){
	  PaceDialogFragment fragment = new PaceDialogFragment();
	  mSessionData = sessionData;
	  mPreferencesService = preferencesService;
	  mBackendManager = backendManager;
    return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pace_fragment, container, false);
    }
    
    @Override
    public void onResume(){
      super.onResume();
      // Recorded on every resume, not only the first showing.
      mTracker.trackEvent(ITracker.Event.CHANGE_PACE_SCREEN_VIEW);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mTitleView = (TextView) view.findViewById(R.id.title);
        mBottomTextView = (TextView) view.findViewById(R.id.bottom_text);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        
        view.findViewById(R.id.pace_plane).setVisibility(View.GONE);
        view.findViewById(R.id.pace_bike).setVisibility(View.GONE);
        
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        
        // Without a preference service nothing is read or saved, and mSelectedPace keeps its
        // default of 0.
        if(mPreferencesService != null) {
            String key = mPreferencesService.getKeyForUser("GOAPP_USER_PACE_KEY",
                mSessionData.getUserData().getUserProfile().getUserId());
          String strCurPace = mPreferencesService.get(key, false);
          // A saved value is a pace id and is turned into a list position here.
          if(!TextUtils.isEmpty(strCurPace))
            mSelectedPace = getPaceIndex(Integer.parseInt(strCurPace));
          else {
            int timeToTrial = mSessionData.getRegular().getSessionParams().getTimeBeforeTrial();
            PsyTrainingPaceItem pItem = mSessionData.getTrainingPaceDict().getItemByValue(timeToTrial);
            // If no dictionary item matches the time-before-trial value, mSelectedPace stays 0 and
            // the id for position 0 is what gets saved below.
            if(pItem != null)
              mSelectedPace = getPaceIndex(pItem.getId());
            mPreferencesService.put(key, Integer.toString(getPaceId(mSelectedPace)), false);
          }
        }
        
        mPaceContainer = (ViewGroup) view.findViewById(R.id.pace_container);
        for (int i = 0; i < mPaceContainer.getChildCount(); i++) {
            // Each child's position in the container is its list index, which getPaceId converts
            // to the pace id used for lookups and storage.
            mPaceContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int index = mPaceContainer.indexOfChild(v);
                    int paceId = getPaceId(index);
                    PsyTrainingPaceItem pItem = mSessionData.getTrainingPaceDict().getItemById(paceId);
                    // Inactive items are outside the one-step range around the last used pace, so
                    // the tap is refused and the current pace is kept.
                    if (!v.isActivated()) {
                        mSessionData.getUserData().getUserProfile().getUserId();
                        // Moves from minus to plus 2 percent of the view's own width horizontally,
                        // and CycleInterpolator(3) makes three back-and-forth swings within the
                        // 200 ms duration.
                        TranslateAnimation shake = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, -0.02f, 
                                Animation.RELATIVE_TO_SELF, 0.02f, 
                                Animation.RELATIVE_TO_SELF, 0, 
                                Animation.RELATIVE_TO_SELF, 0);
                        shake.setDuration(ANIMATION_DURATION);
                        shake.setInterpolator(new CycleInterpolator(3));
                        v.startAnimation(shake);
                        mBottomTextView.setVisibility(View.VISIBLE);
                        mBottomTextView.startAnimation(shake);
                        PsyTrainingPaceItem selPace = mSessionData.getTrainingPaceDict().
                          getItemById(getPaceId(mSelectedPace));
                        // Logs the refused pace's name together with the currently selected pace's
                        // value.
                        mTracker.trackEvent(ITracker.Event.CHANGE_PACE_TWO_STEPS_ATTEMPT,
                            pItem.getPaceEnum().getName(), Integer.toString(selPace.getValue()));
                    }

                    else {
                        // A smaller index means a larger pace id, so moving toward the top of the
                        // list is logged as CHANGE_PACE_UP.
                        mTracker.trackEvent(index < mSelectedPace ? ITracker.Event.CHANGE_PACE_UP :
                          ITracker.Event.CHANGE_PACE_DOWN, pItem.getPaceEnum().getName(),
                          Integer.toString(pItem.getValue()));
                        mBottomTextView.setVisibility(View.INVISIBLE);
                        mSelectedPace = index;
                        // Recomputes every item's state so the new selection is highlighted and
                        // the allowed range is redrawn.
                        setSelectedPace(mSelectedPace);
                        
                        if(mPreferencesService != null) {
                            String key = mPreferencesService.getKeyForUser("GOAPP_USER_PACE_KEY",
                                mSessionData.getUserData().getUserProfile().getUserId());
                          mPreferencesService.put(key, Integer.toString(paceId), false);
                          // The value is read by indexing the dictionary's item list with the pace
                          // id, not looked up through getItemById.
                          int value = mSessionData.getTrainingPaceDict().getItems().get(paceId).getValue();
                          mSessionData.getRegular().getSessionParams().setTimeBeforeTrial(value);
                          // The new pace is saved locally, pushed into the running session's
                          // parameters and sent to the backend, all before the dialog closes.
                          mBackendManager.setUserPaceUpdateRequest(paceId, null);
	                      
	                      // Close settings with some delay
	                      Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	                      // Waiting ANIMATION_DURATION lets the selection change show before the
	                      // dialog goes away.
	                      mainThreadHandler.postDelayed(new Runnable() {
	                    	  @Override
	                    	  public void run() {
	                    		PaceDialogFragment.this.dismiss();
	                    	  }
	                      }, ANIMATION_DURATION);
                        }
                    }
                }
            });
        }
        
          // Applies the initial states once every click listener is in place and mSelectedPace has
          // been resolved.
          setSelectedPace(mSelectedPace);
       
        mTitleView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 0 of getCompoundDrawables is the left drawable, so a touch ending
                    // within the left padding plus that icon's width closes the dialog.
                    int width = mTitleView.getCompoundDrawables()[0].getBounds().width();
                    float x = event.getX();
                    if (x <= mTitleView.getPaddingLeft() + width) {
                        PaceDialogFragment.this.dismiss();
                    }
                }
                // Returning true consumes every touch on the title, including those that end
                // outside the icon.
                return true;
            }
        });
        
        // Delayed so the container has been laid out and the selected child's position is known
        // before scrolling.
        scrollToElement(ANIMATION_DURATION);
    }

    private int getPaceIndex(int paceValue) {
      // Maps a pace id to a list position by counting back from the number of enum values: with 5
      // values, id 5 is position 0 and id 2 is position 3.
      return PsyTrainingPaceDict.PsyTrainingPaceEnum.values().length - paceValue;
    }

    private int getPaceId(int paceIndex) {
      // Uses the same subtraction, so it exactly reverses getPaceIndex: with 5 values, position 3
      // gives id 2.
      return PsyTrainingPaceDict.PsyTrainingPaceEnum.values().length - paceIndex;
    }
    
    private void scrollToElement(int delay) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls so the selected item's bottom edge sits half the maximum scroll amount
                // below the top of the visible area, bringing it toward the middle.
                mScrollView.smoothScrollTo(0, mPaceContainer.getChildAt(mSelectedPace).getBottom() - mScrollView.getMaxScrollAmount() / 2);    
            }
        }, delay);
    }
      
    private void setSelectedPace(int position) {
        // A negative position leaves all item states unchanged.
        if (position < 0 || position > mPaceContainer.getChildCount()) {
            return;
        }
        int paceId = mSessionData.getTrainingPaceDict().getLastUsedItemId();
        // The allowed range is centred on the last used pace from the dictionary, not on the
        // current selection, so repeated changes cannot drift more than one step away from it.
        int fIndex = getPaceIndex(paceId);
        
        for (int i = 0; i < mPaceContainer.getChildCount(); i++) {
            CustomTextView textView = (CustomTextView) mPaceContainer.getChildAt(i);
            
            if (position == i) {
                setItemState(textView, ItemState.SELECTED);
            } else if((i >= (fIndex - 1)) && (i <= (fIndex + 1))) {
              setItemState(textView, ItemState.SELECTABLE);
            } else {
              setItemState(textView, ItemState.DISABLED);
            }
        }
    }
    
    /**
     * Besides the activated and selected flags, only the text colour changes, so the rest of each
     * item's look comes from its state-aware background.
     */
    private void setItemState(CustomTextView textView, ItemState state) {
      switch (state) {
        case SELECTED: {
            textView.setActivated(true);
            textView.setSelected(true);
            textView.setTextColor(getResources().getColor(R.color.activity_bg_color));
            break;
        }
        case SELECTABLE: {
          textView.setActivated(true);
          textView.setSelected(false);
          textView.setTextColor(getResources().getColor(R.color.main_gray_color));
          break;
        }
        // The selected flag is left as it was here, and any unexpected state is treated as
        // disabled.
        case DISABLED:
        default: {
          textView.setActivated(false);
          textView.setTextColor(getResources().getColor(R.color.activity_bg_color));
        }
      }
    }
    
    
}
