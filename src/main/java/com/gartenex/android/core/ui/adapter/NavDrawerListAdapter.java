/*
 * Renders a navigation drawer list whose first row is a user header and whose other rows show an
 * icon, a title and an optional counter. The two kinds of row use separate layouts and are kept
 * apart by two view types, so a recycled row keeps its layout. A ViewHolder stored as each row's
 * tag caches the row's child views. The signed-up flag is fixed at construction. It decides
 * whether the header shows the title or a sign-up button, and whether the header row is enabled.
 */
package com.gartenex.android.core.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.model.NavDrawerItem;

import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * Child views of one row, cached as the row view's tag so findViewById runs only when the row
     * is inflated.
     */
    private static final class ViewHolder {

        ImageView mImageView;
        TextView mTitleView;
        TextView mCounterView;
    }

    private final Context mContext;
    private final List<NavDrawerItem> mItems;
    private final boolean mIsUserSignedUp;

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems,
            boolean isUserSignedUp) {
        mContext = context;
        mItems = navDrawerItems;
        mIsUserSignedUp = isUserSignedUp;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the header at position 0 and one for all other rows. This must cover the
        // values 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavDrawerItem item = mItems.get(position);
        final ViewHolder holder;
        // The layout is chosen only when a view is inflated. getItemViewType keeps header and item
        // views apart, so a recycled convertView has the layout of its position.
        if (convertView == null) {
            if (position == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_user, null);
                // Set only when the header is inflated. The flag is final, so a recycled header
                // already has the right visibility.
                if (!mIsUserSignedUp) {
                    convertView.findViewById(R.id.title).setVisibility(View.GONE);
                    convertView.findViewById(R.id.button_sign_up).setVisibility(View.VISIBLE);
                }
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, null);
            }
            holder = new ViewHolder();
            // An id missing from a layout leaves its field null. Only mCounterView is null-checked
            // below, while the icon and title are used without a check.
            holder.mImageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.mTitleView = (TextView) convertView.findViewById(R.id.title);
            holder.mCounterView = (TextView) convertView.findViewById(R.id.counter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mImageView.setImageResource(item.getIconRes());
        // A non-empty title string is used first; if it is null or empty, the title resource id is
        // used.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.mTitleView.setText(item.getTitleRes());
        } else {
            holder.mTitleView.setText(item.getTitle());
        }

        if (holder.mCounterView != null) {
            // A count of -1 hides the counter. Any other value, including 0, is shown.
            holder.mCounterView.setVisibility(item.getCount() == -1 ? View.GONE : View.VISIBLE);
            holder.mCounterView.setText(String.valueOf(item.getCount()));
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // When the user is signed up the header row is disabled. Otherwise the base class's result
        // applies.
        if (position == 0 && mIsUserSignedUp) {
            return false;
        }
        return super.isEnabled(position);
    }

}
