/*
 * Pages through an array of step texts, each page an inflated view showing a one-based step number
 * and that step's text. The ViewPager drives it: instantiateItem builds the page view and adds it
 * to the container, then returns that view as the page key, destroyItem removes it, and
 * isViewFromObject matches the key by identity.
 */
package com.gartenex.android.core.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;

public class ETestForecastProcessingPagerAdapter extends PagerAdapter {

    /**
     * Held as given rather than copied, and it sets the page count, so a null array makes getCount
     * throw.
     */
    private String[] mSteps;

    public ETestForecastProcessingPagerAdapter(String[] steps) {
        mSteps = steps;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.e_test_forecast_processing_view, null);

        final CustomTextView number = (CustomTextView) v.findViewById(R.id.step_number);
        // Positions start at zero, so page 0 shows 1 and page 2 shows 3.
        number.setText(String.valueOf(position + 1));

        final CustomTextView step = (CustomTextView) v.findViewById(R.id.step_body);
        step.setText(mSteps[position]);

        // The page view has to be attached to the container here, because the pager only keeps the
        // returned key.
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return mSteps.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
