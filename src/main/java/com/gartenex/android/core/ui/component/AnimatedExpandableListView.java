package com.gartenex.android.core.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open and close with a height animation of their
 * children. While a group animates, its adapter shows one stand-in row that draws the real child
 * rows; when the animation ends the group is left in the normal expanded or collapsed state.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Animation works only with an {@link AnimatedExpandableListAdapter}; any other adapter makes
     * the animated methods expand and collapse at once.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            mAdapter = (AnimatedExpandableListAdapter) adapter;
            mAdapter.mParent = this;
        } else {
            mAdapter = null;
        }
    }

    /**
     * Expands the group and grows its children from zero height. A group whose row is off screen
     * expands without animation.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (mAdapter != null && !isGroupExpanded(groupPosition) && isGroupRowVisible(groupPosition)) {
            mAdapter.startAnimation(groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Shrinks the group's children to zero height, then collapses the group. A group whose row is
     * off screen collapses without animation.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (mAdapter == null || !isGroupExpanded(groupPosition) || !isGroupRowVisible(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        mAdapter.startAnimation(groupPosition, false);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    private boolean isGroupRowVisible(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        return flatPosition >= getFirstVisiblePosition() && flatPosition <= getLastVisiblePosition();
    }

    /**
     * Adapter for {@link AnimatedExpandableListView}. Subclasses supply their child rows through
     * {@link #getRealChildView} and {@link #getRealChildrenCount}.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private static final int CHILD_TYPE_REAL = 0;
        private static final int CHILD_TYPE_ANIMATION = 1;

        /**
         * Groups that are animating, by group position.
         */
        private final SparseArray<GroupAnimation> mAnimations = new SparseArray<GroupAnimation>();
        private AnimatedExpandableListView mParent;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * An animating group has a single child: the row that draws the real children.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            if (mAnimations.get(groupPosition) != null) {
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return mAnimations.get(groupPosition) != null ? CHILD_TYPE_ANIMATION : CHILD_TYPE_REAL;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            AnimationRow row = convertView instanceof AnimationRow ? (AnimationRow) convertView
                    : new AnimationRow(parent.getContext());
            row.clearRows();

            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int totalHeight = 0;
            int count = getRealChildrenCount(groupPosition);
            // Rows below the bottom of the list are never seen, so they are left out.
            for (int i = 0; i < count && totalHeight < parent.getHeight(); i++) {
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int heightSpec = params != null && params.height > 0
                        ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, heightSpec);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                totalHeight += child.getMeasuredHeight();
                row.addRow(child);
            }

            animation.bind(groupPosition, row, totalHeight);
            return row;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            GroupAnimation previous = mAnimations.get(groupPosition);
            mAnimations.put(groupPosition, new GroupAnimation(expanding));
            if (previous != null) {
                previous.cancel();
            }
        }

        private void onAnimationEnd(int groupPosition, GroupAnimation animation) {
            // A newer animation of the same group has taken over.
            if (mAnimations.get(groupPosition) != animation) {
                return;
            }
            mAnimations.remove(groupPosition);
            if (!animation.mExpanding && mParent != null) {
                mParent.collapseGroup(groupPosition);
            }
            notifyDataSetChanged();
        }

        /**
         * The height animation of one group. It starts the first time its row is bound.
         */
        private class GroupAnimation {
            private final boolean mExpanding;
            private ValueAnimator mAnimator;
            private AnimationRow mRow;
            private int mHeight;

            GroupAnimation(boolean expanding) {
                mExpanding = expanding;
            }

            void bind(final int groupPosition, AnimationRow row, int totalHeight) {
                mRow = row;
                if (mAnimator == null) {
                    mHeight = mExpanding ? 0 : totalHeight;
                    mAnimator = ValueAnimator.ofInt(mHeight, mExpanding ? totalHeight : 0);
                    mAnimator.setDuration(ANIMATION_DURATION);
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            mHeight = (Integer) animator.getAnimatedValue();
                            mRow.setRowHeight(mHeight);
                        }
                    });
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            AnimatedExpandableListAdapter.this.onAnimationEnd(groupPosition, GroupAnimation.this);
                        }
                    });
                    mAnimator.start();
                }
                row.setRowHeight(mHeight);
            }

            void cancel() {
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
            }
        }
    }

    /**
     * The stand-in child row of an animating group. It draws the real child rows one below the
     * other, cut to its own height.
     */
    private static class AnimationRow extends View {
        private final List<View> mRows = new ArrayList<View>();
        private int mRowHeight;

        AnimationRow(Context context) {
            super(context);
        }

        void clearRows() {
            mRows.clear();
        }

        void addRow(View row) {
            mRows.add(row);
        }

        void setRowHeight(int height) {
            mRowHeight = height;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View row : mRows) {
                row.draw(canvas);
                canvas.translate(0, row.getHeight());
            }
            canvas.restore();
        }
    }
}
