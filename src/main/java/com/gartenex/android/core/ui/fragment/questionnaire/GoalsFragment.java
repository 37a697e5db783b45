/*
 * First questionnaire page, tracked as "Q1". It shows a multi-choice list of goals in which each
 * row toggles on tap, and it keeps the choices as a 0/1 int array with one slot per option. The
 * array survives recreation through the saved instance state, and the adapter reads it each time
 * it binds a row, so the row colour and icon follow it. Next logs the page completion and passes
 * the array, run through NumberUtils.encodeArray, to the questionnaire controller.
 */
package com.gartenex.android.core.ui.fragment.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.util.NumberUtils;

public class GoalsFragment extends AbstractMainFragment {

    private ListView mListView;
    private View mNextButton;
    /**
     * One slot for each option at positions 0 to 3, where 1 means chosen; the first goal starts
     * selected.
     */
    private int[] mSelectedItems = { 1, 0, 0, 0 };
    private String mTrackingLabel = "Q1";
    private static String SELECTION_KEY = "selection_key";

    public static GoalsFragment newInstance() {
        Bundle args = new Bundle();
        GoalsFragment fragment = new GoalsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.quest_goals_fragment, null);

        mNextButton = fragmentView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same "Q1" label goes with the completion event here and with the
                // page-started parameters below.
                mTracker.trackEvent(ITracker.Event.QUESTIONNAIRE_PAGE_COMPLETE, mTrackingLabel);
                getQuestionnaireController().onNextClicked(GoalsFragment.this, NumberUtils.encodeArray(mSelectedItems));
            }
        });

        // The array is restored before the adapter is set, so the first bind already shows the
        // saved choices.
        if (savedInstanceState != null) mSelectedItems = savedInstanceState
                .getIntArray(SELECTION_KEY);

        mListView = (ListView) fragmentView.findViewById(R.id.quest_goals_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ListAdapter(getActivity(), R.layout.quest_goals_list_item,
                getResources().getStringArray(R.array.quest_goals_options)));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder is flipped and the array slot at the same position is set to match,
                // so the rebind requested here shows the new state.
                ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) view.getTag();
                holder.checked = !holder.checked;
                ((ListAdapter) mListView.getAdapter()).notifyDataSetChanged();

                mSelectedItems[position] = holder.checked ? 1 : 0;
                // Any toggle enables Next, even one that leaves no goal selected.
                mNextButton.setEnabled(true);
            }
        });
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selection array is saved here so that onCreateView can restore it.
        outState.putIntArray(SELECTION_KEY, mSelectedItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.quest_goals_title);
    }

    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.QUESTIONNAIRE_PAGE_STARTED;
    }

    @Override
    public Object[] getTrackingEventParams() {
        return new String[] { mTrackingLabel };
    }

    /**
     * Each row's checked state lives in the ViewHolder tagged on its view. It is read from
     * mSelectedItems each time the view is bound to a position.
     */
    private class ListAdapter extends ArrayAdapter {
        private Context context;
        private String[] labelsList;

        public ListAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.labelsList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row gets a fresh holder that is checked only when its array slot is above
            // zero; a recycled row's holder still carries the state of the position it showed
            // before, so it is reset from the array.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.quest_goals_list_item, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                if (mSelectedItems[position] > 0) holder.checked = true;
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.checked = mSelectedItems[position] > 0;
            }
            // Tagging every bound view lets the click listener reach the holder through
            // view.getTag().
            convertView.setTag(holder);
            holder.text.setText(labelsList[position]);
            // Checked rows get blue text and the "on" icon, and unchecked rows get gray text and
            // the "off" icon.
            holder.text.setTextColor(getResources().getColor(
                    holder.checked ? R.color.main_blue_color : R.color.main_gray_color));
            holder.image.setImageResource(getImageRes(position, holder.checked));

            return convertView;
        }

        private int getImageRes(int position, boolean checked) {

            // Positions 0 to 3 each have an on/off icon pair, and any other position falls back to
            // the first pair.
            switch (position) {
                case 0:
                    return checked ? R.drawable.ic_ob_glasses : R.drawable.ic_ob_glasses_off;
                case 1:
                    return checked ? R.drawable.ic_ob_time : R.drawable.ic_ob_time_off;
                case 2:
                    return checked ? R.drawable.ic_ob_eye : R.drawable.ic_ob_eye_off;
                case 3:
                    return checked ? R.drawable.ic_ob_pill : R.drawable.ic_ob_pill_off;
                default:
                    return checked ? R.drawable.ic_ob_glasses : R.drawable.ic_ob_glasses_off;
            }
        }

        public class ViewHolder {
            TextView text;
            ImageView image;
            boolean checked;
        }
    }
}
