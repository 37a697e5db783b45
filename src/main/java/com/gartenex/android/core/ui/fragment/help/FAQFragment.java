/*
 * Builds the help FAQ screen as an animated expandable list. The first row links to a "how it
 * works" video, and the other rows are question categories read from string-array resources.
 * getGroups pairs each category title with its question and answer arrays behind an empty leading
 * item, so list position p maps to title index p − 1. The group click listener plays the video for
 * row 0 and otherwise toggles a category with animation, while the adapter keeps at most one
 * category open through onGroupExpanded. Tapping a question opens HelpAnswerDialogFragment with
 * that question and its matching answer.
 */
package com.gartenex.android.core.ui.fragment.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

/**
 * FAQFragment fragment
 */
public class FAQFragment extends BaseFragment {

    /**
     * Category titles as loaded by getGroups, without the video row, so they are indexed by list
     * position minus one.
     */
    private String[] groups;
    private AnimatedExpandableListView mListView;

    /**
     * Supplies the current user's locale, which is formatted into the video address.
     */
    @Inject
    private SessionDataManager mSessionDataManager;

    /**
     * The arguments bundle stays empty, because all content comes from resources.
     */
    public static FAQFragment newInstance() {
        Bundle args = new Bundle();

        FAQFragment fragment = new FAQFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public FAQFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_faq_fragment, null);

        List<GroupItem> items = getGroups();
        ExpandableListAdapter adapter = new ExpandableListAdapter(items, getActivity());

        mListView = (AnimatedExpandableListView) rootView.findViewById(R.id.faq_list_view);
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (ApplicationUtils.isTouchSoundsEnabled()) {
                    mListView.playSoundEffect(SoundEffectConstants.CLICK);
                }

                // 'How it works' item plays the video and tracks the tap event
                if( groupPosition == 0 ) {
                	// The video address is the resource format string with the current user's
                	// locale filled in, so session data and its user data must be present when row
                	// 0 is tapped.
                	String url = String.format(getResources().getString(R.string.welcome_activity_video_url), 
                			mSessionDataManager.getCurrentSessionData().getUserData().getLocale());
               		Intent intent = ApplicationUtils.getVideoPlayerActivityIntent(getActivity(), url, true, true, false);
               		startActivity(intent);
               		
               		mTracker.trackEvent(ITracker.Event.HELP_FAQ_HOW_IT_WORKS_TAPPED);
               		
               		// Returning true keeps the list from expanding row 0, which has no questions
               		// anyway.
               		return true;
               	}
               	// expand or collapse group children accordingly
           		if (mListView.isGroupExpanded(groupPosition))
           		    mListView.collapseGroupWithAnimation(groupPosition);
           		else {
           		    // Tracking happens only on expand and sends the category title; list position
           		    // 3, for example, reports groups[2].
           		    mListView.expandGroupWithAnimation(groupPosition);
           		    mTracker.trackEvent(ITracker.Event.HELP_FAQ_CATEGORY_TAPPED, groups[groupPosition - 1]);
           		}    		
           		// Returning true for every group means the list's default toggle never runs, so
           		// each expand and collapse happens here with animation.
           		return true;
            }
        });
        return rootView;
    }

    /**
     * Adapter over the GroupItem list built by getGroups; each group's children are its questions.
     * As an inner class, it reaches mListView and the fragment's resources directly.
     */
    private class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private final List<GroupItem> mGroups;
        public LayoutInflater mInflater;
        /**
         * Position of the last expanded group, or -1 before any; row 0 never expands through the
         * click listener, so only values above zero get collapsed.
         */
        private int mLastClickedPosition = -1;

        public ExpandableListAdapter(List<GroupItem> array, Activity activity) {
            mGroups = array;
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // The expanded row scrolls to the top of the list over 500 ms.
            mListView.smoothScrollToPositionFromTop(groupPosition, 0, 500);

            // Collapsing the previously expanded category keeps at most one open, and re-expanding
            // the same position skips the collapse.
            if (mLastClickedPosition > 0) {
                if (groupPosition != mLastClickedPosition) {
                    mListView.collapseGroup(mLastClickedPosition);
                }
            }

            mLastClickedPosition = groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole group item rather than one question; getRealChildView indexes its
            // question array with the child position.
            return mGroups.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are a constant zero, matching hasStableIds returning false.
            return 0;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View
                convertView, final ViewGroup parent) {
            final GroupItem item = (GroupItem) getChild(groupPosition, childPosition);
            if (convertView == null) {
                // A recycled row is reused as it is; the title text and click listener below are
                // set again on every call.
                convertView = mInflater.inflate(R.layout.help_faq_list_group_child, parent, false);
            }
            CustomTextView title = (CustomTextView) convertView.findViewById(R.id.faq_list_child_title);
            // Child position k shows question k of the group, and the click reads answer k, so
            // both arrays must line up by index.
            title.setText(item.getQuestions()[childPosition]);
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any dialog tagged with HelpAnswerDialogFragment's class name is removed in the
                    // same transaction. Adding to the back stack lets Back close the answer
                    // dialog.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    Fragment prev = fm.findFragmentByTag(HelpAnswerDialogFragment.class.getName());
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // The question and answer are set after newInstance and before show, because
                    // HelpAnswerDialogFragment's setters write into the bundle that newInstance
                    // created.
                    HelpAnswerDialogFragment fragment = HelpAnswerDialogFragment.newInstance();
                    fragment.setQuestion(item.getQuestions()[childPosition]);
                    fragment.setAnswer(item.getAnswers()[childPosition]);
                    fragment.show(ft, HelpAnswerDialogFragment.class.getName());
                }
            });
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Row 0's empty item keeps its zero-length arrays, so it reports no children.
            return mGroups.get(groupPosition).getQuestions().length;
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupItem item = (GroupItem) getGroup(groupPosition);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.help_faq_list_group, parent, false);
            }

            // One layout carries both the video link block and the category block, and each
            // position shows only one of them.
            View linkBlock = convertView.findViewById(R.id.faq_video_link);
            View groupBlock = convertView.findViewById(R.id.faq_group_container);
            // link to video has position 0
            if (groupPosition == 0) {
                linkBlock.setVisibility(View.VISIBLE);
                groupBlock.setVisibility(View.GONE);
            } else {
                // A row recycled from position 0 still has the link visible, so the blocks are
                // swapped back; a row already showing the category block is left as it is.
                if (linkBlock.getVisibility() == View.VISIBLE) {
                    linkBlock.setVisibility(View.GONE);
                    groupBlock.setVisibility(View.VISIBLE);
                }
                CustomTextView title = (CustomTextView) convertView.findViewById(R.id.faq_list_group_title);
                title.setText(item.getTitle());
                // An expanded category shows its title in the main blue color, and a collapsed one
                // in gray.
                if (isExpanded) {
                    title.setTextColor(getResources().getColor(R.color.main_blue_color));
                } else {
                    title.setTextColor(getResources().getColor(R.color.main_gray_color));
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; question taps are handled by the click listener on each
            // title view instead.
            return false;
        }

    }

    private List<GroupItem> getGroups() {
        // Also fills the groups field, which the click listener uses for tracking.
        groups = getResources().getStringArray(R.array.help_faq_list_groups);
        List<GroupItem> items = new ArrayList<GroupItem>(groups.length);

        // Answer and question arrays are listed in resource order, one entry per category, and the
        // loop reads index i of both, so the group-titles array must not be longer than these nine
        // entries.
        List<String[]> answers = new ArrayList<String[]>(groups.length);
        answers.add(getResources().getStringArray(R.array.help_faq_list_group1_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group2_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group3_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group4_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group5_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group6_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group7_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group8_answers));
        answers.add(getResources().getStringArray(R.array.help_faq_list_group9_answers));


        List<String[]> questions = new ArrayList<String[]>(groups.length);
        questions.add(getResources().getStringArray(R.array.help_faq_list_group1_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group2_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group3_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group4_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group5_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group6_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group7_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group8_questions));
        questions.add(getResources().getStringArray(R.array.help_faq_list_group9_questions));

        // empty item for link to "how it works" video
        items.add(new GroupItem());

        // Each title at index i becomes list position i + 1 with the i-th answer and question
        // arrays; for three titles the list holds four items.
        for (int i = 0; i < groups.length; i++) {
            GroupItem child = new GroupItem();
            child.setTitle(groups[i]);
            child.setAnswers(answers.get(i));
            child.setQuestions(questions.get(i));
            items.add(child);
        }

        return items;
    }

    /**
     * Holds one list row; the arrays start empty, so an item that is never filled, like the video
     * row, reports zero children.
     */
    private class GroupItem {
        private String mTitle;
        private String[] mQuestions = new String[0];
        private String[] mAnswers = new String[0];

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String[] getQuestions() {
            return mQuestions;
        }

        public void setQuestions(String[] questions) {
            mQuestions = questions;
        }

        public String[] getAnswers() {
            return mAnswers;
        }

        public void setAnswers(String[] answers) {
            mAnswers = answers;
        }

    }

    /**
     * Only forwards to the base class, so the visibility hint behaves as it does in BaseFragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
