/*
 * Draws a horizontally scrolling row of equal-width tabs, one per page of a ViewPager, and a line
 * under the current tab. setViewPager must be called once the pager has its adapter, because it
 * builds the tabs from that adapter's page count, icons and titles. After that, the inner
 * PageListener receives every pager event. It keeps the current position and scroll offset that
 * onDraw reads to place the line, scrolls the strip to keep that tab centred, and passes each
 * event on to the delegate listener if one is set.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenex.android.R;

/**
 * A row of tabs for a ViewPager with a line under the current tab. The tabs show icons when the
 * pager's adapter implements {@link IconTabProvider} and page titles otherwise. Tapping a tab
 * selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by pager adapters whose tabs show an icon instead of a title.
     */
    public interface IconTabProvider {
        /**
         * Returns a drawable resource id, which buildTabs hands to ImageButton.setImageResource
         * for the tab at this position.
         */
        int getPageIconResId(int position);
    }

    /**
     * Converted to pixels once in the constructor; the tab padding is converted each time tabs are
     * built.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 14;

    /**
     * Holds only the tab views, in page order, so child index i is always the tab for page i.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    /**
     * A single instance, so the listener that was added can be removed again when another pager is
     * bound.
     */
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Position is the page to the left of the current scroll and offset is how far, from 0 to 1,
     * the pager has moved toward the next page; onDraw reads both.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the strip's width when the tabs are narrower than the
        // strip, so the weighted tabs fill it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Lets onDraw run for this container, which is where the indicator line is painted.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(getResources().getColor(R.color.main_blue_color));
    }

    /**
     * Binds the strip to a pager whose adapter is already set, and builds one tab per page.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager first, so its page changes no longer move this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        // Starts from the pager's current page with no offset, so the line is drawn under the
        // right tab before any scroll event arrives.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0;
        buildTabs();
    }

    /**
     * The strip listens to the pager itself and passes every page change on to this listener. It
     * may be set before or after {@link #setViewPager}.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Replaces all tabs with one new tab per adapter page and marks the current page's tab as
     * selected. Each tab's click handler sets the pager to that tab's index, and the pager then
     * reports the change through PageListener.
     */
    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageButton iconTab = new ImageButton(getContext());
                iconTab.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                // A colour of 0 is fully transparent, so only the icon shows.
                iconTab.setBackgroundColor(0);
                tab = iconTab;
            } else {
                TextView textTab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // A null title gives an empty text tab instead of passing null to setText.
                textTab.setText(title != null ? title : "");
                textTab.setGravity(Gravity.CENTER);
                textTab.setSingleLine();
                textTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
                textTab.setTextColor(getResources().getColor(R.color.main_gray_color));
                tab = textTab;
            }
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DP,
                    getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setFocusable(true);
            // Copied into a final local so each click handler keeps its own index rather than the
            // loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero base width with weight 1 splits the container's width equally among the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelectedTab();
        invalidate();
    }

    /**
     * Only the tab whose index equals the pager's current item is selected; all others are
     * cleared.
     */
    private void updateSelectedTab() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == mPager.getCurrentItem());
        }
    }

    /**
     * Scrolls so the tab at the given position, moved on by the given share of its width, sits in
     * the middle of the strip.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, then shifts by its share of the tab width. Example: tab left 300, width
        // 100, strip 400, offset 0 gives 300 - 150 = 150; offset 0.5 gives 200.
        // HorizontalScrollView.scrollTo keeps the target within the scrollable range.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(target, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No tab at this index, for example with no pages, means nothing is drawn.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // While the pager is between two pages the line slides between their tabs.
        View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Example: current tab spans 0 to 100 and the next spans 100 to 200; at offset 0.25 the
        // line spans 25 to 125.
        if (mCurrentPositionOffset > 0f && nextTab != null) {
            left += mCurrentPositionOffset * (nextTab.getLeft() - left);
            right += mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        int height = getHeight();
        // The line runs along the bottom edge, mIndicatorHeight pixels tall.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // The strip follows the scroll continuously, so the tab being moved toward stays
            // centred during a swipe.
            scrollToTab(position, positionOffset);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the selected state to the new page's tab, which may be reported before the
            // scroll has settled.
            updateSelectedTab();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the state is set again from the pager's current item with no
            // offset, so the line and scroll position rest exactly on one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0;
                scrollToTab(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
