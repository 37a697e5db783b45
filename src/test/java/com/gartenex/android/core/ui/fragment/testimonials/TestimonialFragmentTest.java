package com.gartenex.android.core.ui.fragment.testimonials;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.ui.fragment.AboutUsDialogFragment;
import com.gartenex.android.core.ui.fragment.common.WebPageDialogFragment;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TestimonialFragmentTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    @Test
    public void testimonialsShowTheirUsersAndAboutUsTheUserIdAndItsPages() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment testimonials = TestSupport.openFromDrawer(activity, 4);

        // The pager slides to a testimonial other than the first and the last.
        ViewPager pager = (ViewPager) testimonials.getView().findViewById(R.id.pager);
        String[] names = activity.getResources().getStringArray(R.array.testimonials_names);
        assertEquals(names.length, pager.getAdapter().getCount());
        int shown = pager.getCurrentItem();
        assertTrue(shown >= 1 && shown <= names.length - 2);
        Fragment user = testimonials.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + shown);
        assertEquals(names[shown], ((TextView) user.getView().findViewById(R.id.user_name)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about_us));
        idleFor(1000);
        AboutUsDialogFragment about = (AboutUsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AboutUsDialogFragment.class.getName());
        assertEquals(String.format(activity.getString(R.string.about_us_user_id), ServiceContext.getService(SessionDataManager.class)
                .getCurrentSessionData().getUserData().getUserProfile().getUserId()),
                ((TextView) about.getView().findViewById(R.id.user_id)).getText().toString());

        // The terms link opens the terms page that comes with the app.
        TextView body = (TextView) about.getView().findViewById(R.id.body_text);
        int terms = body.getText().toString().indexOf("Terms");
        ((Spanned) body.getText()).getSpans(terms, terms, ClickableSpan.class)[0].onClick(body);
        idleFor(1000);
        Fragment page = about.getChildFragmentManager().findFragmentByTag(WebPageDialogFragment.class.getName());
        assertEquals("file:///android_asset/license_agreement_v2.html",
                shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
