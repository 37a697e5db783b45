/*
 * Questionnaire page tracked as "Q3" that asks for the year of birth on a NumberPicker limited to
 * ages 18 to 79, counted back from the current year. Next is always enabled, but until the picker
 * has been scrolled, or a restored state says it was, a tap fades in the age prompt instead of
 * moving on. Scrolling records the year, hides the prompt and lets Next pass that year to the
 * questionnaire controller. The chosen year and the flag survive recreation through the saved
 * state.
 */
package com.gartenex.android.core.ui.fragment.questionnaire;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.util.ApplicationUtils;

import java.util.Calendar;

public class Q2Fragment extends AbstractMainFragment {

    /**
     * initializeNumberPicker turns these ages into year bounds: the youngest age gives the latest
     * year and the oldest age gives the earliest.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 79;
    private static final int ESTIMATED_COMMON_AGE = 49;

    private static String SELECTION_KEY = "selection_key";
    private static String NEXT_ENABLED_KEY = "next_enabled_key";
    private NumberPicker mNumberPicker;
    private View mNextButton;
    private TextView mAgeLabel;
    /**
     * -1 means no year chosen. The picker then shows the default year, and a tap on Next only
     * fades in the age prompt until the user scrolls.
     */
    private int mYearOfBirthSelected = -1;
    private boolean mNextEnabled = false;
    private String mTrackingLabel = "Q3";

    public static Q2Fragment newInstance() {
        Bundle args = new Bundle();
        Q2Fragment fragment = new Q2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.quest_q2_fragment, null);

        mNextButton = fragmentView.findViewById(R.id.next_button);
        mAgeLabel = (TextView) fragmentView.findViewById(R.id.age_label);
        mNumberPicker = (NumberPicker) fragmentView.findViewById(R.id.age_picker);

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mNextEnabled becomes true only after a scroll or from a restored state, so the
                // year sent here comes from the picker and is not -1.
                if (mNextEnabled) {
                    mTracker.trackEvent(ITracker.Event.QUESTIONNAIRE_PAGE_COMPLETE, mTrackingLabel);
                    getQuestionnaireController().onNextClicked(Q2Fragment.this, mYearOfBirthSelected);
                } else {
                    // Without a choice, the age prompt is made visible and faded in; the button
                    // stays enabled, so each tap repeats this.
                    Animation animation = AnimationUtils
                            .loadAnimation(view.getContext(), R.anim.fade_in);

                    mAgeLabel.setVisibility(View.VISIBLE);
                    mAgeLabel.startAnimation(animation);
                }
            }
        });

        // The saved values are read before initializeNumberPicker runs, so the picker opens on the
        // saved year.
        if (savedInstanceState != null) {
            mYearOfBirthSelected = savedInstanceState.getInt(SELECTION_KEY);
            mNextEnabled = savedInstanceState.getBoolean(NEXT_ENABLED_KEY);
        }
        // Next is enabled in every state, because a tap is what shows the age prompt.
        mNextButton.setEnabled(true);

        initializeNumberPicker();

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTION_KEY, mYearOfBirthSelected);
        outState.putBoolean(NEXT_ENABLED_KEY, mNextEnabled);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.quest_vision_fragment_title);
    }

    @SuppressWarnings("deprecation")
    private void initializeNumberPicker() {
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        // With current year Y, the picker runs from Y − 79 to Y − 18.
        mNumberPicker.setMinValue(year - MAX_AGE);
        mNumberPicker.setMaxValue(year - MIN_AGE);

        // A saved year above zero is shown; -1 falls back to Y − 49, the year for age 49, which
        // does not count as a choice until the user scrolls.
        mNumberPicker.setValue(mYearOfBirthSelected > 0 ? mYearOfBirthSelected : year
                - ESTIMATED_COMMON_AGE);

        ColorDrawable divider = new ColorDrawable();
        divider.setAlpha(0);
        divider.setColor(getResources().getColor(R.color.soil_red));

        if (ApplicationUtils.isIceCreamSandwich()) {
            // Clear the images of the picker's increment/decrement buttons
            View decrementButton = mNumberPicker.getChildAt(0);
            View incrementButton = mNumberPicker.getChildAt(2);

            // The instanceof checks leave any child at those positions that is not an ImageButton
            // untouched.
            if (decrementButton instanceof ImageButton) {
                ((ImageButton) decrementButton).setImageBitmap(null);
            }
            if (incrementButton instanceof ImageButton) {
                ((ImageButton) incrementButton).setImageBitmap(null);
            }
        }

        // Blocking descendant focus keeps the picker's text field from taking focus, so the year
        // is picked by scrolling rather than typed.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Scrolling stops at the earliest and latest years instead of wrapping from one end to the
        // other.
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // Any scroll counts as a choice. It hides the age prompt and lets Next go on.
                mYearOfBirthSelected = newValue;
                mAgeLabel.setVisibility(View.INVISIBLE);
                mNextEnabled = true;
                mNextButton.setEnabled(mNextEnabled);
            }
        });
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.QUESTIONNAIRE_PAGE_STARTED;
    }

    @Override
    public Object[] getTrackingEventParams() {
        return new String[] { mTrackingLabel };
    }
}
