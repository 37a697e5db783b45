package com.gartenex.android.core.ui.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;

/**
 * Full-screen spinner shown while the session data is fetched. It stays on the back stack, so the
 * host can pop it to return to the previous screen.
 */
public class ProgressFragment extends AbstractMainFragment {

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registration_progress_fragment, container, false);
    }
}
