/*
 * Builds the help screen's expandable list of tutorial topics and opens a tutorial video when an
 * entry is tapped. getGroups pairs each group title with its entry titles and video file names by
 * index and hands the list to ExpandableListAdapter. Tapping a group header expands or collapses
 * it with animation, and the adapter collapses the previously opened group, so at most one group
 * stays open. Tapping an entry builds a video URL from the user's locale and the entry's file
 * name, starts the video player activity and records a tracking event.
 */
package com.gartenex.android.core.ui.fragment.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.AnimatedExpandableListView;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends BaseFragment {

    /**
     * Injected session data, read only when an entry is tapped, to get the user's locale for the
     * video URL.
     */
    @Inject
    private SessionDataManager mSessionDataManager;
    /**
     * Kept in a field so the group click listener and the adapter's onGroupExpanded act on the
     * same list.
     */
    private AnimatedExpandableListView mListView;

    /**
     * Request code passed with the video player intent when an entry is tapped.
     */
    private static final int REQUEST_CODE_VIDEO_ACTIVITY = 1;

    // ----------------------------------------------------
    // Methods
    // ----------------------------------------------------

    public static TutorialFragment newInstance() {
        // The fragment takes no arguments, but it still gets a non-null, empty arguments bundle.
        Bundle args = new Bundle();

        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is not attached here; the caller adds the
        // returned view.
        View contentView = inflater.inflate(R.layout.help_tutorial_fragment,
                null);

        // The adapter keeps this list as its data, so the groups must be fully built before the
        // adapter is created.
        List<GroupItem> groups = getGroups();
        ExpandableListAdapter adapter = new ExpandableListAdapter(groups,
                getActivity());
        mListView = (AnimatedExpandableListView) contentView
                .findViewById(R.id.tutorial_list_view);

        mListView.setAdapter(adapter);

        // set onClickListener to handle touch events on child views
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // The toggle is done here with the animated calls. Returning true below stops the
                // list's own expand or collapse from also running, so each tap toggles the group
                // once.
                if (mListView.isGroupExpanded(groupPosition)) {
                    mListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mListView.expandGroupWithAnimation(groupPosition);
                }
                // play click sound, if touch sounds are enabled
                if (ApplicationUtils.isTouchSoundsEnabled()) {
                    mListView.playSoundEffect(SoundEffectConstants.CLICK);
                }

                // indicate that "on group click" is already handled
                return true;
            }
        });
        return contentView;
    }

    /**
     * Reads groups info from xml sorted arrays Adds read info to the
     * collection(ArrayList)
     * 
     * @return groups collection of instances of the {@link GroupItem}
     */
    private List<GroupItem> getGroups() {
        // The title array drives the loop, and index i also selects the i-th entry array and
        // answer array. More than five titles would make itemsList.get throw
        // IndexOutOfBoundsException. With three titles, only group arrays 1 to 3 are used.
        String[] groups = getResources().getStringArray(
                R.array.help_tutorial_list_groups);
        List<GroupItem> groupsList = new ArrayList<GroupItem>(groups.length);

        // Index i holds the entry titles shown under group i.
        List<String[]> itemsList = new ArrayList<String[]>(groups.length);
        itemsList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group1));
        itemsList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group2));
        itemsList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group3));
        itemsList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group4));
        itemsList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group5));

        // Index i holds group i's video file names, in the same order as its entry titles. Entry j
        // plays file name j, so each answers array must be at least as long as the matching group
        // array.
        List<String[]> fileNamesList = new ArrayList<String[]>(groups.length);
        fileNamesList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group1_answers));
        fileNamesList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group2_answers));
        fileNamesList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group3_answers));
        fileNamesList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group4_answers));
        fileNamesList.add(getResources().getStringArray(
                R.array.help_tutorial_list_group5_answers));

        for (int i = 0; i < groups.length; ++i) {
            GroupItem group = new GroupItem();
            group.setTitle(groups[i]);
            group.setChildren(itemsList.get(i));
            group.setFileNames(fileNamesList.get(i));

            groupsList.add(group);
        }

        return groupsList;
    }

    /* Custom adapter class for expandable list */
    private class ExpandableListAdapter extends
            AnimatedExpandableListView.AnimatedExpandableListAdapter {

        /**
         * The list passed in from getGroups, read by every adapter method.
         */
        private final List<GroupItem> mGroups;
        public LayoutInflater mInflater;

        /**
         * Position of the group opened most recently; -1 means no group has been opened yet.
         */
        private int mLastClickedPosition = -1;

        public ExpandableListAdapter(List<GroupItem> groups, Activity activity) {
            mGroups = groups;
            mInflater = activity.getLayoutInflater();
        }

        // If opening new section, then close last opened section
        @Override
        public void onGroupExpanded(int groupPosition) {
            // Scrolls the opened group to the top of the list over 500 ms. It then collapses the
            // previous group without animation. For example, opening group 0 and then group 2
            // collapses 0 and stores 2. Reopening the group already stored collapses nothing.
            mListView.smoothScrollToPositionFromTop(groupPosition, 0, 500);
            if (mLastClickedPosition >= 0 && groupPosition != mLastClickedPosition) {
                mListView.collapseGroup(mLastClickedPosition);
            }
            mLastClickedPosition = groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole GroupItem rather than one entry string; getRealChildView indexes
            // its children array by childPosition.
            return mGroups.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child id is 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // The row count comes from the entry titles, so the file-names array must cover the
            // same positions.
            return mGroups.get(groupPosition).getChildren().length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupItem item = (GroupItem) getGroup(groupPosition);

            // A recycled row is reused. Its title and colour are set again on every call because
            // the row may still show another group's state.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.help_faq_list_group,
                        parent, false);
            }
            CustomTextView title = (CustomTextView) convertView
                    .findViewById(R.id.faq_list_group_title);
            title.setText(item.getTitle());

            if (isExpanded) {
                // if group is selected set text color R.color.main_blue_color
                title.setTextColor(getResources().getColor(
                        R.color.main_blue_color));
            } else {
                // if group is deselected set default text color
                // R.color.main_gray_color
                title.setTextColor(getResources().getColor(
                        R.color.main_gray_color));
            }

            return convertView;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition,
                boolean isLastChild, View convertView,
                ViewGroup parent) {

            final GroupItem item = (GroupItem) getChild(groupPosition,
                    childPosition);

            // As with group rows, a recycled entry row is reused, and its text and click listener
            // are replaced below.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.help_faq_list_group_child, parent,
                        false);
            }

            CustomTextView child = (CustomTextView) convertView
                    .findViewById(R.id.faq_list_child_title);
            // The listener is replaced on every bind, so a recycled row always opens the video for
            // its current position.
            child.setText(item.getChildren()[childPosition]);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is built at tap time. The string resource is formatted with the
                    // locale first and then the file name, so the format must take two string
                    // arguments in that order.
                    String locale = mSessionDataManager.getCurrentSessionData()
                            .getUserData().getLocale();
                    String url = String.format(getActivity().getString(
                            R.string.e_test_tutorial_url),
                            locale, item.getFileNames()[childPosition]);

                    startActivityForResult(
                            ApplicationUtils.getVideoPlayerActivityIntent(
                                    getActivity(), url, true, true, false),
                            REQUEST_CODE_VIDEO_ACTIVITY);

                    // track event
                    mTracker.trackEvent(
                            ITracker.Event.HELP_TUTORIAL_VIDEO_TAPPED,
                            item.getFileNames()[childPosition]);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Entries are not selectable through the list; taps are handled by the text view's own
            // click listener.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /*
     * Private inner class holding a group title, its child titles and the
     * video file names of the children
     */
    private class GroupItem {
        private String mTitle;
        private String[] mChildren = new String[] {};
        private String[] mFileNames = new String[] {};

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String[] getChildren() {
            return mChildren;
        }

        public void setChildren(String[] children) {
            this.mChildren = children;
        }

        public String[] getFileNames() {
            return mFileNames;
        }

        public void setFileNames(String[] fileNames) {
            this.mFileNames = fileNames;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
