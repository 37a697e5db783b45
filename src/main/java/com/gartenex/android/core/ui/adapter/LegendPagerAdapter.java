/*
 * Supplies legend pages to a pager with an icon tab strip: each of the five pages pairs a fixed
 * color icon, shown as its tab, with a caller-supplied description shown in the inflated slide.
 * The icon table sets the page count. The constructor rejects a description array of any other
 * length, so the icons and descriptions stay aligned by index.
 */
package com.gartenex.android.core.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.component.PagerSlidingTabStrip;

public class LegendPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	/**
	 * Tab icons in page order, so icon i goes with description i.
	 */
	private static final int[] ICONS = new int[] { R.drawable.my_vision_legend_btn_red,
			R.drawable.my_vision_legend_btn_orange, R.drawable.my_vision_legend_btn_green,
			R.drawable.my_vision_legend_btn_green1, R.drawable.my_vision_legend_btn_green2 };

	private final String[] mDescriptions;

	public LegendPagerAdapter(String[] descriptions) {
		// With five icons, passing four descriptions throws here and does not fail later with an
		// out-of-range index in instantiateItem.
		if (ICONS.length != descriptions.length) {
			throw new IllegalArgumentException("Different length of arrays.");
		}
		mDescriptions = descriptions;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public int getPageIconResId(int position) {
		// Called by the tab strip for each tab, with positions in the range given by getCount.
		return ICONS[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.vision_overview_fragment_legend_slide, null);

		final CustomTextView description = (CustomTextView) v.findViewById(R.id.legend_slide_item);
		description.setText(mDescriptions[position]);

		// Inserted at child index 0, not appended, and the view is returned as the page key, which
		// isViewFromObject matches by identity.
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

}
