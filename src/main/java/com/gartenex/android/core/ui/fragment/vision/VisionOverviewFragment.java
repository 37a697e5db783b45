/*
 * Builds an expandable list that compares each vision performance type's first and latest result.
 * onCreateView reads the wrapped PsyVTestChartData and pairs the i-th entry of the title,
 * description and icon arrays with PsyPerformanceEnum.values()[i]; initGroupList turns each
 * pairing into a GroupItem. The inner adapter draws one header row and exactly one detail row per
 * GroupItem, looking up the matching PsyPerformance by type again on each draw. A click listener
 * toggles groups with animation, and the adapter's expand callback collapses the group opened
 * before, so that path keeps at most one group open. mPerformance and mPerformanceTypesArray must
 * be set before the adapter draws anything, which onCreateView does before calling setAdapter.
 */
package com.gartenex.android.core.ui.fragment.vision;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.AnimatedExpandableListView;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VisionOverviewFragment extends BaseFragment {

	private static final String ARG_PERFORMANCE = "arg_m_vision_performance";
	private static final String DATE_FORMAT_DEFAULT = "dd/MM/yy";
	private static final String NA_STRING = "N/A";

	private PsyVTestChartData mPerformance;
	private AnimatedExpandableListView mListView;
	private PsyVTestChartData.PsyPerformanceEnum[] mPerformanceTypesArray;

	public static VisionOverviewFragment newInstance(ModelWrapper.Wrapper<PsyVTestChartData> psyPerformance) {
		VisionOverviewFragment fragment = new VisionOverviewFragment();
		Bundle args = createFragmentArguments(psyPerformance);
		fragment.setArguments(args);
		return fragment;
	}

	public static Bundle createFragmentArguments(ModelWrapper.Wrapper<PsyVTestChartData> psyPerformance) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PERFORMANCE, psyPerformance);
		return args;
	}

	/**
	 * Adapter over the prepared GroupItem list; header and detail rows read the same GroupItem,
	 * and the detail row is the only child of each group.
	 */
	public class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private final List<GroupItem> mGroups;
		public LayoutInflater mInflater;
		/**
		 * Position of the group most recently expanded, or -1 before any expansion; used to
		 * collapse that group when a different one opens.
		 */
		private int mLastClickedPosition = -1;

		public ExpandableListAdapter(List<GroupItem> groups, Activity activity) {
			mGroups = groups;
			mInflater = activity.getLayoutInflater();
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Every group has one child, so the child is the group item itself and childPosition
			// is ignored.
			return mGroups.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupItem item = (GroupItem) getGroup(groupPosition);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vision_performance_list_group, parent, false);
			}
			// Looked up by type, not taken from the GroupItem, so null here means the chart data
			// has no entry of this group's type.
			PsyPerformance performanceItem = getPerformanceItemByType(mPerformanceTypesArray[groupPosition]);

			CustomTextView itemText = (CustomTextView) convertView.findViewById(R.id.performance_list_group_title);
			itemText.setText(item.getTitle());

			ImageView itemImg = (ImageView) convertView.findViewById(R.id.performance_list_group_img);
			itemImg.setImageDrawable(getResources().getDrawable(item.getImgResourceId()));

			// Three display cases: a non-negative percent shows "+ N%"; a negative percent with
			// data shows the initial value with its unit, or N/A; no data shows the not-enough
			// container instead.
			if (item.getPercent() >= 0) {
				SpannableString percentString = FontManager.getSpannableString(
						getActivity(),
						new String[] { "+ " + item.getPercent(), "%" },
						new int[] { R.style.BiggerLightGrayTextView, R.style.MediumLightGrayTextView });

				CustomTextView itemPercent = (CustomTextView) convertView.findViewById(R.id.performance_list_group_percent);
				itemPercent.setVisibility(View.VISIBLE);

				// Each branch sets both the percent view and the not-enough container, because a
				// recycled convertView keeps whatever visibility the previous row left.
				convertView.findViewById(R.id.performance_list_not_enough_container).setVisibility(View.INVISIBLE);
				itemPercent.setText(percentString);
			} else if (performanceItem != null) {
				CustomTextView itemPercent = (CustomTextView) convertView.findViewById(R.id.performance_list_group_percent);
				itemPercent.setVisibility(View.VISIBLE);

				convertView.findViewById(R.id.performance_list_not_enough_container).setVisibility(View.INVISIBLE);
				if (item.getInitialPt() < 0) {
					itemPercent.setText(NA_STRING);
				} else {
					// An empty or null unit becomes a single space, so the second styled part is
					// never empty.
					itemPercent.setText(FontManager.getSpannableString(getActivity(),
							new String[] { Float.toString(item.getInitialPt()),
									TextUtils.isEmpty(performanceItem.getUnit()) ? " " : performanceItem.getUnit() },
							new int[] { R.style.BiggerLightGrayTextView, R.style.MediumLightGrayTextView }));
				}
			} else {
				convertView.findViewById(R.id.performance_list_not_enough_container).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.performance_list_group_percent).setVisibility(View.INVISIBLE);
			}

			// Expanded headers hide their indicator and divider and collapsed ones show them; both
			// cases are set because rows are recycled.
			if (isExpanded) {
				convertView.findViewById(R.id.performance_list_indicator).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.performance_list_divider).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.performance_list_indicator).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.performance_list_divider).setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			PsyPerformance performanceItem = getPerformanceItemByType(mPerformanceTypesArray[groupPosition]);

			GroupItem item = (GroupItem) getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vision_performance_list_group_details, parent, false);
			}

			CustomTextView itemText = (CustomTextView) convertView.findViewById(R.id.performance_description);
			itemText.setText(item.getDescription());

			CustomTextView itemDescriptionFail = (CustomTextView) convertView.findViewById(R.id.performance_description_fail);
			// Without chart data for this type, a placeholder PsyPerformance with an empty unit
			// stands in, so the unit lookups below need no null checks, and the no-data text is
			// shown.
			if (performanceItem == null) {
				performanceItem = new PsyPerformance();
				performanceItem.setUnit("");
				itemDescriptionFail.setVisibility(View.VISIBLE);
			} else {
				itemDescriptionFail.setVisibility(View.GONE);
			}

			// Groups 3 and 4 get the rt_cs no-data text, and every other position gets the
			// brain_speed text; the text is set even when the view is hidden.
			switch (groupPosition) {
				case 0:
					itemDescriptionFail.setText(R.string.my_vision_performance_brain_speed_no_data_description);
					break;
				case 3:
					itemDescriptionFail.setText(R.string.my_vision_performance_rt_cs_no_data_description);
					break;
				case 4:
					itemDescriptionFail.setText(R.string.my_vision_performance_rt_cs_no_data_description);
					break;
				default:
					itemDescriptionFail.setText(R.string.my_vision_performance_brain_speed_no_data_description);
			}

			CustomTextView itemInitialDate = (CustomTextView) convertView.findViewById(R.id.performance_initial_date);
			itemInitialDate.setText(item.getInitialDate());

			CustomTextView itemInitialPt = (CustomTextView) convertView.findViewById(R.id.performance_initial_pt);
			// A negative value is the -1 sentinel from GroupItem's default or fillEmptyGroupItem
			// and is shown as N/A; the unit falls back to a space as in the header.
			if (item.getInitialPt() < 0) {
				itemInitialPt.setText(NA_STRING);
			} else {
				itemInitialPt.setText(FontManager.getSpannableString(getActivity(),
						new String[] { Float.toString(item.getInitialPt()),
								TextUtils.isEmpty(performanceItem.getUnit()) ? " " : performanceItem.getUnit() },
						new int[] { R.style.BigLightTextView, R.style.SmallLightTextView }));
			}

			CustomTextView itemLastDate = (CustomTextView) convertView.findViewById(R.id.performance_last_date);
			itemLastDate.setText(item.getLastDate());

			CustomTextView itemlastPt = (CustomTextView) convertView.findViewById(R.id.performance_last_pt);
			if (item.getLastPt() < 0) {
				itemlastPt.setText(NA_STRING);
			} else {
				itemlastPt.setText(FontManager.getSpannableString(getActivity(),
						new String[] { Float.toString(item.getLastPt()),
								TextUtils.isEmpty(performanceItem.getUnit()) ? " " : performanceItem.getUnit() },
						new int[] { R.style.BigLightTextView, R.style.SmallLightTextView }));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Runs when a group expands: scrolls it to the top over 500 ms, then collapses the
		 * previously expanded group without animation if it is a different one.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			mListView.smoothScrollToPositionFromTop(groupPosition, 0, 500);
			if ((mLastClickedPosition >= 0) && (groupPosition != mLastClickedPosition)) {
				mListView.collapseGroup(mLastClickedPosition);
			}
			mLastClickedPosition = groupPosition;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vision_performance_fragment, null);

		mPerformance = getWrappedArgument(ARG_PERFORMANCE);

		// The two string arrays, the five icons and PsyPerformanceEnum.values() are matched by
		// index. They must list items in the same order, and the icon and enum arrays must be at
		// least as long as the titles array, or initGroupList throws.
		final String[] itemTitles = getResources().getStringArray(R.array.my_vision_performance_list_items);
		String[] itemTexts = getResources().getStringArray(R.array.my_vision_performance_list_items_texts);
		int[] itemImgIds = new int[] { R.drawable.ic_mv_brain, R.drawable.ic_mv_reading, R.drawable.ic_mv_font_size,
				R.drawable.ic_mv_contrast, R.drawable.ic_mv_reaction };

		List<GroupItem> groupItemList = new ArrayList<GroupItem>(itemTitles.length);
		// Set before initGroupList and before the adapter draws, since both index it by group
		// position.
		mPerformanceTypesArray = PsyVTestChartData.PsyPerformanceEnum.values();
		initGroupList(itemTitles, itemImgIds, itemTexts, groupItemList);

		mListView = (AnimatedExpandableListView) view.findViewById(R.id.performance_list_view);
		ExpandableListAdapter adapter = new ExpandableListAdapter(groupItemList, getActivity());
		mListView.setAdapter(adapter);

		// Returning true consumes the click so the list's own toggle does not run; this listener
		// toggles with animation instead and tracks only expansions, tagged with the group's
		// title.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (mListView.isGroupExpanded(groupPosition)) {
					mListView.collapseGroupWithAnimation(groupPosition);
				} else {
					mListView.expandGroupWithAnimation(groupPosition);
					mTracker.trackEvent(ITracker.Event.MY_VISION_OVERVIEW_MORE_INFO_TAPPED, itemTitles[groupPosition]);
				}

				// The click sound is played here, and only when ApplicationUtils reports touch
				// sounds enabled.
				if (ApplicationUtils.isTouchSoundsEnabled()) {
					mListView.playSoundEffect(SoundEffectConstants.CLICK);
				}

				return true;
			}
		});

		return view;
	}

	/**
	 * Fills groupItemList with one GroupItem per title, in title order. Types with data get
	 * formatted dates, points from NumberUtils.roundFloat and an integer percent; the others get
	 * sentinel values.
	 */
	private void initGroupList(String[] itemTitles, int[] itemImgIds, String[] itemTexts, List<GroupItem> groupItemList) {

		for (int i = 0; i < itemTitles.length; i++) {
			PsyPerformance performanceItem = getPerformanceItemByType(mPerformanceTypesArray[i]);

			GroupItem group = new GroupItem();
			group.setTitle(itemTitles[i]);
			group.setImgResourceId(itemImgIds[i]);

			// Data is used only when the list is non-empty and holds an entry of this type;
			// otherwise the group gets the -1 and N/A sentinels.
			if (mPerformance.getPerformanceList().size() > 0 && performanceItem != null) {

				// The format comes from the device with "dd/MM/yy" passed as the default; it is
				// fetched again for each group that has data.
				SimpleDateFormat format = ApplicationUtils.getDeviceDateFormat(getActivity(), DATE_FORMAT_DEFAULT);
				// The improvement fraction becomes a percent by truncating toward zero: 0.237
				// gives 23, -0.05 gives -5, and -0.004 gives 0, which the header shows as "+ 0%".
				group.setPercent((int) (performanceItem.getImprovement() * 100));

				if (performanceItem.getBaseDate() == null) {
					group.setInitialDate(NA_STRING);
				} else {
					group.setInitialDate(format.format(performanceItem.getBaseDate()));
				}
				group.setInitialPt(NumberUtils.roundFloat(performanceItem.getBase(), 1));

				if (performanceItem.getCurrentDate() == null) {
					group.setLastDate(NA_STRING);
				} else {
					group.setLastDate(format.format(performanceItem.getCurrentDate()));
				}
				group.setLastPt(NumberUtils.roundFloat(performanceItem.getCurrent(), 1));
				group.setDescription(itemTexts[i]);

			} else {
				fillEmptyGroupItem(group, itemTexts[i]);
			}

			groupItemList.add(group);
		}
	}

	/**
	 * Marks a group as having no data: percent -1 makes the header skip the percentage, and the -1
	 * points and N/A dates show as N/A in the detail row.
	 */
	private void fillEmptyGroupItem(GroupItem group, String description) {
		group.setPercent(-1);
		group.setInitialDate(NA_STRING);
		group.setInitialPt(-1);
		group.setLastDate(NA_STRING);
		group.setLastPt(-1);
		group.setDescription(description);
	}

	/**
	 * Linear search that returns the first entry whose type matches, or null when none does; it
	 * runs on every header and detail draw.
	 */
	private PsyPerformance getPerformanceItemByType(PsyVTestChartData.PsyPerformanceEnum type) {

		for (PsyPerformance item : mPerformance.getPerformanceList()) {
			if (item.getType() == type) {
				return item;
			}
		}

		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Display values for one group. Points default to -1 so unset values show as N/A; mPercent
	 * defaults to 0, but initGroupList sets it in both branches.
	 */
	public class GroupItem {

		private String mTitle;
		private int mPercent;
		private String mInitialDate;
		private float mInitialPt = -1;
		private String mLastDate;
		private float mLastPt = -1;
		private int mImgResourceId;
		private String mDescription;

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public int getImgResourceId() {
			return mImgResourceId;
		}

		public void setImgResourceId(int imgResourceId) {
			this.mImgResourceId = imgResourceId;
		}

		public int getPercent() {
			return mPercent;
		}

		public void setPercent(int percent) {
			this.mPercent = percent;
		}

		public String getInitialDate() {
			return mInitialDate;
		}

		public void setInitialDate(String initialDate) {
			this.mInitialDate = initialDate;
		}

		public float getInitialPt() {
			return mInitialPt;
		}

		public void setInitialPt(float initialPt) {
			this.mInitialPt = initialPt;
		}

		public String getLastDate() {
			return mLastDate;
		}

		public void setLastDate(String lastDate) {
			this.mLastDate = lastDate;
		}

		public float getLastPt() {
			return mLastPt;
		}

		public void setLastPt(float lastPt) {
			this.mLastPt = lastPt;
		}

		public String getDescription() {
			return mDescription;
		}

		public void setDescription(String description) {
			this.mDescription = description;
		}
	}

}
