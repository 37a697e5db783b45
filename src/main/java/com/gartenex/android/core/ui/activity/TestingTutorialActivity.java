/*
 * Presents a tutorial in a ViewPager whose pages are one flattened path through a navigation tree,
 * not the whole tree. The adapter holds that path and rebuilds it around a newly chosen node,
 * either when the pager settles on a page or when a page reports a navigation item click; it then
 * refreshes and repositions the pager. Each selected page may carry a timeout in seconds, after
 * which a Timer closes the activity. The timer is reset on every page selection and cancelled on
 * destroy. Back and Next buttons step the pager and are enabled from the position and page count.
 */
package com.gartenex.android.core.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.gartenex.android.R;
import com.gartenex.android.core.service.TutorialService;
import com.gartenex.android.core.service.model.Tutorial;
import com.gartenex.android.core.service.model.TutorialNavigationItem;
import com.gartenex.android.core.service.model.TutorialPage;
import com.gartenex.android.core.ui.fragment.TestingTutorialPageFragment;
import com.gartenex.android.core.util.Tree;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestingTutorialActivity extends CommonFragmentActivity {

    @Inject
    private TutorialService mTutorialService;

    /**
     * At most one timer is pending; null when the current page has no timeout.
     */
    private Timer mActionTimeoutTimer;

    private ViewPager mTutorialViewPager;
    private Button mBackButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.testing_tutorial_activity);

        // Without a tutorial there is nothing to page through. The dialog cannot be cancelled, so
        // its OK button, which finishes the activity, is the only way out.
        Tutorial tutorial = mTutorialService.getTutorial();

        if (tutorial != null) {
            this.initView(tutorial);
        } else {

            new AlertDialog.Builder(this)
                .setMessage(R.string.system_general_error_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TestingTutorialActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
        }
    }

    @Override
    protected void onDestroy() {
        // A timeout of 0 only cancels the pending timer, so finish cannot fire after the activity
        // is destroyed.
        this.updateActionTimeoutTimer(0);

        super.onDestroy();
    }

    private void initView(Tutorial tutorial) {
        mTutorialViewPager = (ViewPager)this.findViewById(R.id.view_pager);

        final TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this, tutorial, mTutorialViewPager);

        // A path rebuild calls notifyDataSetChanged and may change the page count, so the button
        // states are recomputed here.
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TestingTutorialActivity.this.updateNavigationState();
            }
        });

        mTutorialViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The timeout comes from the navigation item at the newly selected position in the
                // current path.
                Tree.Node<TutorialNavigationItem> navItemNode = pagerAdapter.getNavigationNode(position);

                TutorialNavigationItem navItem = navItemNode.getContent();

                TestingTutorialActivity.this.updateActionTimeoutTimer(navItem.getTimeOut());

                TestingTutorialActivity.this.updateNavigationState();
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The path is rebuilt only once scrolling stops, so the page list is not swapped
                // in the middle of a swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pagerAdapter.setSelectedPage(mTutorialViewPager.getCurrentItem());
                }
            }
        });

        Resources resources = this.getResources();
        int pageMargin = resources.getDimensionPixelSize(R.dimen.tutorial_view_pager_margin);

        mTutorialViewPager.setPageMargin(pageMargin);
        mTutorialViewPager.setAdapter(pagerAdapter);

        // The pager does not report its initial page as selected, so its timeout is set here.
        this.updateActionTimeoutTimer(pagerAdapter.getNavigationNode(mTutorialViewPager.getCurrentItem()).getContent().getTimeOut());

        mBackButton = (Button)this.findViewById(R.id.tut_back_button);
        mBackButton.setEnabled(false);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialViewPager.setCurrentItem(mTutorialViewPager.getCurrentItem() - 1);
            }
        });

        mNextButton = (Button)this.findViewById(R.id.tut_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialViewPager.setCurrentItem(mTutorialViewPager.getCurrentItem() + 1);
            }
        });

        // Next is off when the first page is also the last.
        this.updateNavigationState();
    }

    /**
     * Cancels any pending timer, then schedules a new one for a positive timeout; for example 5
     * becomes 5000 ms. Zero or negative leaves no timer. The Timer thread posts finish to the UI
     * thread.
     */
    private void updateActionTimeoutTimer(int timeOut) {
        if (mActionTimeoutTimer != null) {
            mActionTimeoutTimer.cancel();
            mActionTimeoutTimer = null;
        }

        if (timeOut > 0) {
            mActionTimeoutTimer = new Timer();
            mActionTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TestingTutorialActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TestingTutorialActivity.this.finish();
                        }
                    });
                }
            }, timeOut * 1000);
        }
    }

    /**
     * For example, with 3 pages at index 2, Back is enabled and Next is not (2 < 2 fails). With
     * one page both are disabled.
     */
    private void updateNavigationState() {

        mBackButton.setEnabled(mTutorialViewPager.getCurrentItem() > 0);

        mNextButton.setEnabled(mTutorialViewPager.getCurrentItem() < mTutorialViewPager.getAdapter().getCount() - 1);
    }

    private static class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        private final Tutorial mTutorial;
        private final ViewPager mViewPager;

        /**
         * The current flattened path, replaced as a whole by setSelectedNavigationNode; its order
         * is the page order.
         */
        private List<Tree.Node<TutorialNavigationItem>> mNavigationNodes;

        private TutorialPagerAdapter(TestingTutorialActivity activity, Tutorial tutorial, ViewPager viewPager) {
            super(activity.getSupportFragmentManager());

            mTutorial = tutorial;
            mViewPager = viewPager;

            // The first path is built around the tree's root node.
            mNavigationNodes = this.getFlatNavigationNodes(tutorial.getNavigation().getRootNode());
        }

        @Override
        public Fragment getItem(int position) {

            // Each page's listener rebuilds the path around the clicked node and then scrolls to
            // it with animation. The clicked node is always part of its own rebuilt path, so
            // indexOf finds it.
            Tree.Node<TutorialNavigationItem> navItemNode = mNavigationNodes.get(position);

            TutorialPage page = mTutorial.getPage(navItemNode.getContent().getPageId());

            return new TestingTutorialPageFragment(page, navItemNode, new TestingTutorialPageFragment.Listener() {
                @Override
                public void onNavigationItemClick(Tree.Node<TutorialNavigationItem> navigationNode) {
                    TutorialPagerAdapter.this.setSelectedNavigationNode(navigationNode);

                    mViewPager.setCurrentItem(mNavigationNodes.indexOf(navigationNode), true);
                }
            });
        }

        @Override
        public int getCount() {
            return mNavigationNodes.size();
        }

        /**
         * Reporting every page as gone makes the pager recreate all pages after a rebuild, since a
         * position may now map to a different node.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setSelectedPage(int position) {
            Tree.Node<TutorialNavigationItem> navItemNode = mNavigationNodes.get(position);

            // The list is replaced only when its contents change, and an identical result is
            // discarded. After a rebuild, the node's index shifts, so the pager jumps to it
            // without animation.
            if (this.setSelectedNavigationNode(navItemNode)) {
                mViewPager.setCurrentItem(mNavigationNodes.indexOf(navItemNode), false);
            }
        }

        /**
         * Returns true only when the rebuilt path differs from the current one by List.equals;
         * only then are the list and the pager updated.
         */
        private boolean setSelectedNavigationNode(Tree.Node<TutorialNavigationItem> selectedNavNode) {

            List<Tree.Node<TutorialNavigationItem>> flatNavigationNodes = this.getFlatNavigationNodes(selectedNavNode);

            if (!mNavigationNodes.equals(flatNavigationNodes)) {
                mNavigationNodes = flatNavigationNodes;
                notifyDataSetChanged();

                return true;
            } else {
                return false;
            }
        }

        private Tree.Node<TutorialNavigationItem> getNavigationNode(int position) {
            return mNavigationNodes.get(position);
        }

        /**
         * First walks up from the selected node, prepending each node, and stops after the first
         * node whose item cannot go back; that node is kept but its parent is not. Then it walks
         * down, appending while each node has exactly one child. For example, with A (cannot go
         * back) over B over C only, and C having two children, selecting B yields [A, B, C].
         */
        private List<Tree.Node<TutorialNavigationItem>> getFlatNavigationNodes(Tree.Node<TutorialNavigationItem> selectedNavItemNode) {

            List<Tree.Node<TutorialNavigationItem>> navigationNodes = new ArrayList<Tree.Node<TutorialNavigationItem>>();

            Tree.Node<TutorialNavigationItem> currentNavItemNode = selectedNavItemNode;

            while (currentNavItemNode != null) {
                navigationNodes.add(0, currentNavItemNode);

                currentNavItemNode = currentNavItemNode.getContent().canGoBack() ? currentNavItemNode.getParent() : null;
            }

            // A node with no child or several children ends the path, leaving the branch to be
            // picked through onNavigationItemClick.
            currentNavItemNode = selectedNavItemNode.getChildren().size() == 1 ? selectedNavItemNode.getChildren().get(0) : null;

            while (currentNavItemNode != null) {
                navigationNodes.add(currentNavItemNode);

                currentNavItemNode = currentNavItemNode.getChildren().size() == 1 ? currentNavItemNode.getChildren().get(0) : null;
            }

            return navigationNodes;
        }
    }

}
