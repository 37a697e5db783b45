package com.gartenex.android.core.ui.fragment.vision;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData.PsyPerformanceEnum;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.util.NumberUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisionFragmentTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    private static View page(Fragment vision, Class<?> type) {
        for (Fragment page : vision.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myVisionShowsTestsReadingAndHistoryOfTheServedDocument() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
        for (int i = 0; i < 3; i++) {
            TestSupport.completeSession(true);
        }
        PsyPerformance cs = null;
        for (PsyPerformance performance : ServiceContext.getService(SessionDataManager.class).getCurrentSessionData()
                .getVTestChartData().getPerformanceList()) {
            cs = performance.getType() == PsyPerformanceEnum.CS ? performance : cs;
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment vision = TestSupport.openFromDrawer(activity, 2);
        ViewPager pager = (ViewPager) vision.getView().findViewById(R.id.pager);

        // Overview: a row per test; a served one shows its improvement, and opened its base.
        ExpandableListView tests = (ExpandableListView) page(vision, VisionOverviewFragment.class).findViewById(R.id.performance_list_view);
        assertEquals(PsyPerformanceEnum.values().length, tests.getExpandableListAdapter().getGroupCount());
        int row = PsyPerformanceEnum.CS.ordinal();
        assertEquals("+ " + (int) (cs.getImprovement() * 100) + "%", text(tests.getChildAt(row), R.id.performance_list_group_percent));
        tests.performItemClick(tests.getChildAt(row), row, 0);
        idleFor(1000);
        assertTrue(tests.isGroupExpanded(row));
        assertEquals(NumberUtils.roundFloat(cs.getBase(), 1) + cs.getUnit(), text(tests.getChildAt(row + 1), R.id.performance_initial_pt));

        // Reading: three sessions give the full progress view.
        pager.setCurrentItem(1);
        idleFor(1000);
        View reading = page(vision, VisionReadingFragment.class);
        assertEquals(View.VISIBLE, reading.findViewById(R.id.my_vision_general_layout).getVisibility());
        assertNotEquals(View.VISIBLE, reading.findViewById(R.id.my_vision_no_data_layout).getVisibility());
        assertNotEquals(activity.getString(R.string.my_vision_header_minimal_data_avail_text), text(reading, R.id.my_vision_header));

        // History: the served sessions, newest first; a session opens its details.
        pager.setCurrentItem(2);
        idleFor(1000);
        ListView history = (ListView) page(vision, VisionHistoryFragment.class).findViewById(R.id.history_list_view);
        assertEquals(3, history.getAdapter().getCount());
        history.getChildAt(0).performClick();
        idleFor(1000);
        Fragment info = vision.getChildFragmentManager().findFragmentByTag(SessionInfoDialogFragment.class.getName());
        assertEquals("3", text(info.getView(), R.id.hp_session));
    }
}
