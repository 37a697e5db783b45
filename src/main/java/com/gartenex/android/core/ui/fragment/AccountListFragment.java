/*
 * Shows a list of DefaultUser entries and reports the tapped one to a Listener. The fragment
 * copies the given list and hands that copy to a private BaseAdapter, which inflates one row per
 * account and fills in its name. The ListView's item click reads the entry back through the
 * adapter and passes it to the listener, if one was set.
 */
package com.gartenex.android.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.DefaultUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents list of available accounts and notifies about user selection.
 */
public class AccountListFragment extends Fragment {

    /**
     * Receives the DefaultUser behind the tapped row.
     */
    public interface Listener {
        public void onSelected(DefaultUser acc);
    }

    private final List<DefaultUser> mAccounts;
    private final Listener mListener;

    /**
     * Used by the system when it re-instantiates the fragment; shows an empty list and ignores taps.
     */
    public AccountListFragment() {
        this(null, null);
    }

    public AccountListFragment(List<DefaultUser> accounts, Listener listener) {
        // Copying keeps later changes to the caller's list away from the adapter; a null list
        // becomes an empty one, so no rows are shown.
        mAccounts = accounts != null ? new ArrayList<>(accounts) : new ArrayList<DefaultUser>();
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.account_select_fragment, container, false);
        final ListView accountList = (ListView) rootView.findViewById(R.id.list);
        accountList.setAdapter(new AccountListAdapter(getActivity(), mAccounts));
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // getItemAtPosition goes through the adapter's getItem, which returns the
                    // DefaultUser at that index, hence the cast.
                    mListener.onSelected((DefaultUser) parent.getItemAtPosition(position));
                }
            }
        });

        return rootView;
    }

    /**
     * Static, so it holds no reference to the fragment; it reads the same list instance the
     * fragment copied.
     */
    private static final class AccountListAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<DefaultUser> mAccounts;

        private AccountListAdapter(Context context, List<DefaultUser> accounts) {
            mContext = context;
            mAccounts = accounts;
        }

        @Override
        public int getCount() {
            return mAccounts != null ? mAccounts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAccounts != null ? mAccounts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids follow the order of the list rather than
            // the accounts themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View itemView;

            // A row is inflated and its child views cached in a ViewHolder tag only when no
            // recycled view is offered, so findViewById runs once per inflated row.
            if (convertView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.account_list_view_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.mAvatarView = (ImageView) itemView.findViewById(R.id.avatar);
                holder.mNameView = (TextView) itemView.findViewById(R.id.name);
                holder.mTypeView = (TextView) itemView.findViewById(R.id.type);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
            }

            // Works for both branches, because every inflated row received its holder as a tag
            // above.
            final ViewHolder holder = (ViewHolder) itemView.getTag();
            holder.mNameView.setText(mAccounts.get(position).getName());

            return itemView;
        }

        private static class ViewHolder {
            ImageView mAvatarView;
            TextView mNameView;
            TextView mTypeView;
        }
    }
}
