/*
 * Builds the vision history list from a session history that arrives as a wrapped argument. The
 * sessions are sorted newest first, and a month divider row is inserted wherever the month or year
 * changes. The finished list goes to the inner ListAdapter. Divider rows are PsySession objects
 * with num -1, and getView picks the divider or session look for each recycled row from num.
 * Tapping a session row opens a SessionInfoDialogFragment for it. With no sessions, a no-data
 * layout shows a button that starts training or asks for an upgrade, depending on the user's
 * program state.
 */
package com.gartenex.android.core.ui.fragment.vision;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.StringUtils;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragments instances created on base of this class show the my vision history screen
 */
public class VisionHistoryFragment extends BaseFragment {

    /**
     * Key shared by createFragmentArguments and the read in onCreateView.
     */
    private static final String ARG_HISTORY = "arg_m_vision_history";

    /**
     * Filled by injection. The click handler below treats a null value as not blocked and takes
     * the start-training branch.
     */
    @Inject
    SessionDataManager mSessionDataManager;

    private PsySessionsHistory mPsySessionsHistory;

    /**
     * The bundle comes from createFragmentArguments, which callers can also use to build the
     * arguments on their own.
     */
    public static VisionHistoryFragment newInstance(ModelWrapper.Wrapper<PsySessionsHistory> psySessionsHistoryWrapper) {
        VisionHistoryFragment fragment = new VisionHistoryFragment();
        fragment.setArguments(createFragmentArguments(psySessionsHistoryWrapper));

        return fragment;
    }

    public static Bundle createFragmentArguments(
            ModelWrapper.Wrapper<PsySessionsHistory> psySessionsHistoryWrapper) {

        Bundle b = new Bundle();

        b.putParcelable(ARG_HISTORY, psySessionsHistoryWrapper);

        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vision_history_fragment, null);

        // The wrapper is unwrapped from the arguments, and the cast fixes its type as
        // PsySessionsHistory.
        mPsySessionsHistory = (PsySessionsHistory) getWrappedArgument(ARG_HISTORY);
        List<PsySession> listItems = new ArrayList<PsySession>();
        // The list returned by getSessionByNum is itself reordered by the sort that follows.
        List<PsySession> sortedList = mPsySessionsHistory.getSessionByNum();
        // newest sessions first
        Collections.sort(sortedList, new Comparator<PsySession>() {
            @Override
            public int compare(PsySession ps1, PsySession ps2) {
                // Sorts by time, newest first, and sessions of the same minute by number, highest
                // first. The long difference is only compared with zero, so nothing is narrowed to int.
                long diff = ps2.getDateFormatted().getTime() - ps1.getDateFormatted().getTime();
                // Example: for ps1 at 9:00 and ps2 at 10:00 the diff is positive, so ps1 sorts
                // after ps2. With equal times, nums 5 and 7 give 2, which puts 7 first.
                return diff > 0 ? 1 : (diff < 0 ? -1 : ps2.getNum() - ps1.getNum());
            }
        });

        PsySession previous;
        // An empty history skips this block, leaving listItems empty so the no-data layout is
        // shown below. No divider precedes the first month; one goes before each later month, so
        // May, May, April becomes May, May, divider April, April.
        if (sortedList.size() > 0) {
            // add the first session to the list by default
            previous = sortedList.get(0);
            listItems.add(previous);
            for (int i = 1; i < sortedList.size(); i++) {
                PsySession current = sortedList.get(i);

                // a session with num -1 marks a month divider row
                if (getMonth(previous.getDateFormatted()) != getMonth(current.getDateFormatted())
                        || getYear(previous.getDateFormatted()) != getYear(current.getDateFormatted())) {
                    // Year is compared too, so the same month in two years with no sessions
                    // between them still gets a divider. The divider takes the date of the new
                    // month's first session, which getView formats as its heading.
                    PsySession sessionTitle = new PsySession();
                    sessionTitle.setNum(-1);
                    sessionTitle.setDateFormatted(current.getDateFormatted());

                    listItems.add(sessionTitle);
                }
                listItems.add(current);
                // update the previous value
                previous = current;
            }
        }

        ListView listView = (ListView) root.findViewById(R.id.history_list_view);
        // Empty only when the history had no sessions, since any session adds at least one item.
        if (listItems.isEmpty()) {
            root.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            CustomTextView trainBtn = (CustomTextView) root.findViewById(R.id.my_vision_no_data_start_training_btn);
            trainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A BLOCKED state sends the user to the upgrade flow; any other state, or a
                    // null manager, starts a session.
                    if (mSessionDataManager != null && mSessionDataManager.getCurrentSessionData()
                            .getUserData().getUserStatus().getState() == PsyUserStatus.PsyProgramStateEnum.BLOCKED) {
                        getController().onUpgradeSubscriptionClicked(true);
                    } else {
                        getController().onStartPsySessionClicked();
                    }
                }
            });
        } else {
            listView.setAdapter(new ListAdapter(listItems, getActivity()));
        }
        return root;
    }

    /**
     * Calendar.getInstance uses the default time zone, so month and year boundaries follow the
     * device's zone. Months are 0-based, which does not matter because only equality is checked.
     */
    private int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    private int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the mixed list of sessions and dividers built in onCreateView. Rows are recycled, so
     * each bind must set every view it changes.
     */
    public class ListAdapter extends BaseAdapter {

        private List<PsySession> mListItems;
        private LayoutInflater mInflater;

        public ListAdapter(List<PsySession> items, Activity activity) {
            mListItems = items;
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PsySession session = (PsySession) getItem(position);
            View rowView = convertView;

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.vision_history_list_item, parent, false);
            }

            CustomTextView divider = (CustomTextView) rowView.findViewById(R.id.divider);
            ViewGroup mainContainer = (ViewGroup) rowView.findViewById(R.id.main_container);

            // A positive num marks a real session; dividers with num -1, and any num of 0 or
            // below, take the else branch.
            if (session.getNum() > 0) {
                // A recycled row may last have been a divider, so it is switched back to the
                // session look and enabled.
                if (divider.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);
                    rowView.setEnabled(true);
                }

                ((CustomTextView) rowView.findViewById(R.id.day)).setText(new SimpleDateFormat("d").format(
                        session.getDateFormatted()));
                ((CustomTextView) rowView.findViewById(R.id.week_day)).setText(new SimpleDateFormat("MMM").format(
                        session.getDateFormatted()));

                ((CustomTextView) rowView.findViewById(R.id.duration)).setText(FontManager.getSpannableString(
                        getActivity(),
                        new String[]{StringUtils.getTime(session.getDuration()),
                                getResources().getString(R.string.my_vision_history_session_min_text)},
                        new int[]{R.style.SmallerRegularGrayTextView, R.style.SmallGrayRegularTextView}));

                ViewGroup starContainer = (ViewGroup) rowView.findViewById(R.id.star_container);
                // All three stars are set on each bind because the row may be recycled; 2 stars
                // gives gold, gold, gray.
                for (int i = 0; i < 3; i++) {
                    int drawableId = i < session.getStars() ? R.drawable.ic_hstr_star
                            : R.drawable.ic_hstr_gray_star;
                    ((ImageView) starContainer.getChildAt(i)).setImageResource(drawableId);
                }

                // The listener is replaced on every bind, so a recycled row opens the session now
                // at its position, captured in the final session variable.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Any dialog still registered under this tag is removed in the same
                        // transaction, so only one session dialog exists at a time. addToBackStack
                        // lets Back undo the show.
                        Fragment prev = fm.findFragmentByTag(SessionInfoDialogFragment.class.getName());
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        SessionInfoDialogFragment.newInstance(ModelWrapper.getInstance().wrap(session)).
                                show(ft, SessionInfoDialogFragment.class.getName());
                        mTracker.trackEvent(ITracker.Event.MY_VISION_HISTORY_MORE_INFO_TAPPED);
                    }
                });
            } else {
                // A recycled session row is switched to the divider look and disabled so it no
                // longer behaves as a session row.
                if (mainContainer.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                    mainContainer.setVisibility(View.GONE);
                    rowView.setEnabled(false);
                }

                // The divider heading is the full month name and four-digit year, formatted in the
                // default locale.
                divider.setText(new SimpleDateFormat("MMMM yyyy").format(session.getDateFormatted()));
            }

            return rowView;
        }
    }
}
