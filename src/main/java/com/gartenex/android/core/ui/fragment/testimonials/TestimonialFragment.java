/*
 * Shows testimonial cards in a swipeable pager with a page indicator, one child fragment per
 * person, and plays a slide sound when the user starts dragging. The people are built from three
 * string arrays plus a fixed table of images. After a short delay, the pager animates to a chosen
 * page. On first creation that page is random; on recreation it is the page stored in the
 * fragment's arguments bundle, which the same delayed task writes every time it runs.
 */
package com.gartenex.android.core.ui.fragment.testimonials;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.PageIndicator;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.model.TestimonialsUser;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class TestimonialFragment extends BaseFragment {

    /**
     * Delay in milliseconds before the pager slides to its chosen page.
     */
    private final static int ANIMATION_START_DELAY = 200;

    /**
     * Key in the arguments bundle, not in the saved-state bundle, that holds the last chosen page.
     */
    private final static String TESTIMONIALS_CURRENT_VIEW_NUMBER_KEY = "TESTIMONIALS_CURRENT_VIEW_NUMBER_KEY";

    private ViewPager mViewPager;
    /**
     * Sound id returned by mSoundPool in onCreate and played on each drag start.
     */
    private int mSoundSlideId;

    /** Default empty constructor. */
    public TestimonialFragment() {
    }

    /** Static constructor. */
    public static TestimonialFragment newInstance() {
        Bundle args = new Bundle();

        TestimonialFragment fragment = new TestimonialFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load sounds.
        mSoundSlideId = mSoundPool.load(getActivity(), R.raw.slide, 1);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.testimonial_fragment, null);

        final List<TestimonialsUser> userList = getUserList();

        // Configure view pager.
        mViewPager = (ViewPager)rootView.findViewById(R.id.pager);
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), userList);
        // Keeps two pages alive on each side of the current one, so nearby cards are not rebuilt
        // while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);

        PageIndicator indicator = (PageIndicator)rootView.findViewById(R.id.page_indicator);
        indicator.setViewPager(mViewPager);

        // Play sound on page switching.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Plays only when a drag begins, so the delayed programmatic slide below makes no
                // sound.
                if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    playSound(mSoundSlideId);
                }
            }
        });

        VisualUtils.enhanceViewPager(mViewPager);

        // Final copy so the delayed runnable can read the saved state.
        final Bundle savedInstanceState_ = savedInstanceState;

        // Set current item after a short delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // savedInstanceState only tells whether this is a recreation; the page itself is
                // read from the arguments bundle.
                int position = 0;

                // In case restored state, restore testimonial item.
                if (savedInstanceState_ != null) {
                    // Arguments survive recreation with the fragment, so this returns the page
                    // written by the previous run.
                    position = getArguments().getInt(TESTIMONIALS_CURRENT_VIEW_NUMBER_KEY);

                } else {
                    // Pick a random item, away from the first and last ones.
                    position = ApplicationUtils.getRandomFromRange(1, userList.size() - 2);
                }

                // Slide to the chosen element.
                mViewPager.setCurrentItem(position, true);

                // Stores the chosen page so a later recreation slides back to it.
                getArguments().putInt(TESTIMONIALS_CURRENT_VIEW_NUMBER_KEY, position);

            }
        }, ANIMATION_START_DELAY);

        return rootView;
    }

    /** Build users list from resources. */
    private List<TestimonialsUser> getUserList() {

        // Images are matched to the string arrays by index, so names may have at most nine
        // entries, and ages and descriptions need at least as many entries as names, or the loop
        // goes out of bounds.
        int imageResources[] = {
                R.drawable.ic_david,
                R.drawable.ic_nili,
                R.drawable.ic_avatar_f,
                R.drawable.ic_hemi,
                R.drawable.ic_avatar_m,
                R.drawable.ic_sary,
                R.drawable.ic_avatar_m,
                R.drawable.ic_jacob,
                R.drawable.ic_eilat
        };

        String names[] = getResources().getStringArray(R.array.testimonials_names);
        String ages[] = getResources().getStringArray(R.array.testimonials_ages);
        String descriptions[] = getResources().getStringArray(R.array.testimonials_descriptions);

        // One person per name, in resource order, which is also the page order.
        List<TestimonialsUser> userList = new ArrayList<>(names.length);
        for (int i = 0; i < names.length; i++) {

            TestimonialsUser user = new TestimonialsUser();
            user.setName(names[i]);
            user.setAge(ages[i]);
            user.setDescription(descriptions[i]);
            user.setImageResource(imageResources[i]);

            userList.add(user);
        }
        return userList;
    }

    /** {@inheritDoc} */
    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.TESTIMONIALS_PAGE_VIEW;
    }


    /** Testimonials View Page adapter. */
    private class PagerAdapter extends FragmentPagerAdapter {

        private List<TestimonialsUser> mUserList;

        public PagerAdapter(FragmentManager fm, List<TestimonialsUser> userList){
            super(fm);
            this.mUserList = userList;
        }

        @Override
        public Fragment getItem(int position){
            // Each page gets a new UserFragment that carries its person; FragmentPagerAdapter
            // calls this only when it has no fragment for that position yet.
            return UserFragment.newInstance(mUserList.get(position));
        }

        @Override
        public int getCount(){
            return mUserList.size();
        }
    }

}
