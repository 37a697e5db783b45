/*
 * Shows a single-choice questionnaire page built from the quest_yn_choices_values string array,
 * and reports the chosen index to the questionnaire controller when the next button is pressed.
 * The chosen position lives in mSelectedIndex. The list click listener updates it, the adapter
 * reads it to check one box per row, and onSaveInstanceState stores it so a recreated fragment
 * restores it. Choosing the first answer sends the next press through a confirmation dialog before
 * the controller is called, while any other answer advances at once. Page start and completion are
 * both reported to the tracker with the label held in mTrackingLabel.
 */
package com.gartenex.android.core.ui.fragment.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.gartenex.android.core.ui.dialog.QuestionnaireAlertDialog;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;

public class Q3Fragment extends AbstractMainFragment {
    private static String SELECTION_KEY = "selection_key";
    private View mNextButton;
    /**
     * Starts at 1, so the second choice is checked on first display until the user taps another
     * row or saved state replaces it.
     */
    private int mSelectedIndex = 1;
    private ListView mQuestionsListView;
    private String mTrackingLabel = "Q4";

    public static Q3Fragment newInstance() {
        Bundle args = new Bundle();
        Q3Fragment fragment = new Q3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.quest_yn_fragment_title) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.quest_q3_fragment, null);
        mNextButton = fragmentView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked on every press, before the index check, so a press that only opens the
                // confirmation dialog is counted too.
                mTracker.trackEvent(ITracker.Event.QUESTIONNAIRE_PAGE_COMPLETE, mTrackingLabel);
                // the first answer asks for confirmation before moving on
                if(getSelectedIndex() == 0) {
                    final QuestionnaireAlertDialog alertDialog = QuestionnaireAlertDialog.newInstance();
                    alertDialog.setButtonClickListener(new QuestionnaireAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            // The controller is told only when the dialog's button is pressed, and
                            // the dialog is dismissed after that call.
                            getQuestionnaireController().onNextClicked(Q3Fragment.this, mSelectedIndex);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show(getFragmentManager(), alertDialog.getClass().getName());
                } else {
                    getQuestionnaireController().onNextClicked(Q3Fragment.this, mSelectedIndex);
                }
            }
        });

         // Restored before the adapter is attached, so the first binding pass already checks the
         // saved row rather than the default.
         if(savedInstanceState != null ) {
             mSelectedIndex = savedInstanceState.getInt(SELECTION_KEY);
         }

        mQuestionsListView = (ListView) fragmentView.findViewById(R.id.questions_list);
        mQuestionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        mQuestionsListView.setAdapter(new YNListAdapter(getActivity(), R.layout.quest_list_item,
                getResources().getStringArray(R.array.quest_yn_choices_values)));

        mQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, so the single choice can
                // never be cleared.
                if (position != mSelectedIndex) {
                    ((YNListAdapter) mQuestionsListView.getAdapter()).notifyDataSetChanged();
                    setSelectedIndex(position);
                    CheckBox checkBox = ((YNListAdapter.ViewHolder)view.getTag()).box;
                    // The tapped row was drawn unchecked because it was not the selected row, so
                    // toggling its box checks it right away, before the scheduled rebind.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated fragment keeps the user's choice; onCreateView reads it back.
        outState.putInt(SELECTION_KEY,mSelectedIndex);
        super.onSaveInstanceState(outState);
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public int getSelectedIndex(){
        return mSelectedIndex;
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.QUESTIONNAIRE_PAGE_STARTED;
    }

    @Override
    public Object[] getTrackingEventParams() {
        return new String[] {mTrackingLabel};
    }

    /**
     * Binds each choice label to a row with a text and a check box, and takes the checked state
     * from the fragment's mSelectedIndex instead of storing it per row.
     */
    private class YNListAdapter extends ArrayAdapter {

        private Context context;
        private String[] labelsList;

        public YNListAdapter(Context context, int resourceId, String[] labelsList) {
            super(context, resourceId, labelsList);
            this.context=context;
            this.labelsList=labelsList;
        }

        public class ViewHolder{
            TextView text;
            CheckBox box;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.quest_list_item, null);
                holder=new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.box = (CheckBox) convertView.findViewById(R.id.check_box);
            } else {
                // Recycled rows carry the ViewHolder that was attached as a tag when they were
                // first created.
                holder=(ViewHolder)convertView.getTag();
            }
            convertView.setTag(holder);

            holder.text.setText(labelsList[position]);
            // Set on every bind, so a recycled row never keeps the check state of the position it
            // showed before.
            holder.box.setChecked((position == mSelectedIndex));
            return convertView;
        }
     }
}
