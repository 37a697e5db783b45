/*
 * Questionnaire page tracked as "Q2". It shows a single-choice list of answers and holds the
 * chosen position in mSelectedIndex, with -1 meaning no choice. Each time the adapter binds a row
 * it ticks only the row at that index, and the index survives recreation through the saved state.
 * Next stays disabled until a choice exists; it then logs the completion and passes the index to
 * the questionnaire controller.
 */
package com.gartenex.android.core.ui.fragment.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;

public class Q1Fragment extends AbstractMainFragment {

    private static final String SELECTION_KEY = "selection_key";

    private ListView mQuestionsListView;
    private View mNextButton;

    /**
     * Position of the chosen answer in quest_q1_choices_values, or -1 before any choice;
     * onNextClicked receives this value unchanged.
     */
    private int mSelectedIndex = -1;
    private boolean mNextEnabled = false;
    private String mTrackingLabel = "Q2";

    public static Q1Fragment newInstance() {
        Bundle args = new Bundle();
        Q1Fragment fragment = new Q1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.quest_q1_fragment, null);

        mNextButton = fragmentView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTracker.trackEvent(ITracker.Event.QUESTIONNAIRE_PAGE_COMPLETE, mTrackingLabel);
                getQuestionnaireController().onNextClicked(Q1Fragment.this, mSelectedIndex);
            }
        });

        // A restored index other than -1 means a choice was already made, so Next starts enabled;
        // without saved state the button starts disabled.
        if (savedInstanceState != null) {
            mSelectedIndex = savedInstanceState.getInt(SELECTION_KEY);
            if (mSelectedIndex != -1) mNextEnabled = true;
        }
        mNextButton.setEnabled(mNextEnabled);

        mQuestionsListView = (ListView) fragmentView.findViewById(R.id.questions_list);
        mQuestionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mQuestionsListView.setAdapter(new VisionListAdapter(getActivity(), R.layout.quest_list_item,
                getResources().getStringArray(R.array.quest_q1_choices_values)));
        mQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already chosen does nothing, so the choice can be
                // changed but never cleared.
                if (position == mSelectedIndex) return;

                ((VisionListAdapter) mQuestionsListView.getAdapter()).notifyDataSetChanged();
                // The rebind requested above ticks only the row at the new index, and the tapped
                // row's box is also flipped right away.
                setSelectedIndex(position);

                CheckBox box = ((VisionListAdapter.ViewHolder) view.getTag()).box;
                box.setChecked(!box.isChecked());

                // Once any row is chosen, Next stays enabled, because no path clears the choice.
                mNextEnabled = true;
                mNextButton.setEnabled(mNextEnabled);
            }
        });

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The index is saved here, -1 included, so that onCreateView can restore it.
        outState.putInt(SELECTION_KEY, mSelectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.quest_vision_fragment_title);
    }

    private void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.QUESTIONNAIRE_PAGE_STARTED;
    }

    @Override
    public Object[] getTrackingEventParams() {
        return new String[] { mTrackingLabel };
    }

    private class VisionListAdapter extends ArrayAdapter {
        private Context context;
        private String[] labelsList;

        public VisionListAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.labelsList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.quest_list_item, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.box = (CheckBox) convertView.findViewById(R.id.check_box);

                if (mSelectedIndex >= 0 && mSelectedIndex == position) {
                    holder.box.setChecked(true);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag lets the click listener find this row's holder.
            convertView.setTag(holder);
            holder.text.setText(labelsList[position]);
            // Every bind sets the box from mSelectedIndex, so a recycled row never keeps a tick
            // from the position it showed before; with -1, no box is ticked.
            holder.box.setChecked(position == mSelectedIndex);

            return convertView;
        }

        public class ViewHolder {
            TextView text;
            CheckBox box;
        }
    }
}
