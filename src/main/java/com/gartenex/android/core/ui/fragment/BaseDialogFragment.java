package com.gartenex.android.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.google.inject.Inject;

/**
 * Base {@link android.support.v4.app.DialogFragment} for all dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
    @Inject
    protected ITracker mTracker;
    @Inject
    protected SessionDataManager mSessionDataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked @Inject are filled here, after super.onCreate; until then mTracker and
        // mSessionDataManager are null.
        ServiceContext.inject(this);
    }

    /**
     * Reads a wrapped parcelable argument and unwraps it.
     *
     * @param name - name of the argument(extra)
     * @return the unwrapped instance from this extra.
     */
    protected <T> T getWrappedArgument(String name) {
        return getWrappedArgument(getActivity(), name);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getWrappedArgument(Context context, String name) {
        // Requires arguments to be set and the named entry to be a ModelWrapper.Wrapper; a missing
        // entry throws IllegalArgumentException.
        final ModelWrapper.Wrapper wrapper = (ModelWrapper.Wrapper) getArguments().getParcelable(name);
        if (wrapper == null) {
            throw new IllegalArgumentException("no argument with the name " + name + " found");
        }
        return (T) ModelWrapper.getInstance().unwrap(wrapper);
    }

    /**
     * Can be used to distinguish this Fragment against other ones based on class name.
     * @return the name of the class.
     */
    public String getBackStackTag(){
        // The full class name, so each subclass gets a distinct tag.
        return getClass().getName();
    }
}
