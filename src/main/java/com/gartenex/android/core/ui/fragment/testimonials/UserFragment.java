/*
 * Shows one testimonial person: avatar, name, age with a label, and description. newInstance
 * stores the person as a Serializable in the arguments bundle, and onCreateView reads it back, so
 * the fragment can be rebuilt from its arguments alone.
 */
package com.gartenex.android.core.ui.fragment.testimonials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.model.TestimonialsUser;

public class UserFragment extends Fragment {

    /**
     * Arguments key under which newInstance stores the person and onCreateView reads it back.
     */
    private static final String TESTIMONIALS_USER_MODEL_KEY = "TESTIMONIALS_USER_KEY";

    private TestimonialsUser mUser;

    /** Default empty constructor. */
    public UserFragment() {
    }

    /** Static constructor. */
    public static UserFragment newInstance(TestimonialsUser user) {
        Bundle args = new Bundle();
        UserFragment fragment = new UserFragment();

        // Adding testimonials user model for further using.
        args.putSerializable(TESTIMONIALS_USER_MODEL_KEY, user);
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each field below is filled from the person read out of the arguments, so a fragment made
        // without newInstance has no person to show.
        View rootView = inflater.inflate(R.layout.testimonial_user_layout, null);

        // Get user model from bundle and set all main fields.
        mUser = (TestimonialsUser) getArguments().getSerializable(TESTIMONIALS_USER_MODEL_KEY);

        ((ImageView)rootView.findViewById(R.id.user_avatar)).setImageResource(mUser.getImageResource());

        ((CustomTextView)rootView.findViewById(R.id.user_name)).setText(mUser.getName());

        ((CustomTextView)rootView.findViewById(R.id.user_age)).setText(
                getResources().getString(R.string.testimonials_user_age_label) + " "
                        + mUser.getAge());

        ((CustomTextView)rootView.findViewById(R.id.user_description)).setText(mUser.getDescription());

        return rootView;
    }

}
