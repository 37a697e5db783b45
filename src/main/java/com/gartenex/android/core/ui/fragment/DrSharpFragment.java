/*
 * Shows one of three pages of a guided introduction, chosen by the page index that newInstance
 * stores in the arguments. Each page also gets its own audio clip, which the inherited onResume
 * plays. The button fires the inherited next event so that the host's listener can move on.
 */
package com.gartenex.android.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;

public class DrSharpFragment extends BaseWizardFragment {

    private final static String PAGE_INDEX = "page_index";

    /**
     * The position is kept in the fragment arguments, so the page index survives when the system
     * recreates the fragment.
     */
    public static DrSharpFragment newInstance(int position) {

        Bundle args = new Bundle();
        DrSharpFragment fragment = new DrSharpFragment();
        args.putInt(PAGE_INDEX, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final int pageIndex = getArguments().getInt(PAGE_INDEX);
        View rootView = inflater.inflate(R.layout.dr_sharp_fragment, null);

        View button = rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireNextEvent();
            }
        });

        CustomTextView messageHeaderView = (CustomTextView) rootView.findViewById(R.id.message_header);
        CustomTextView messageView = (CustomTextView) rootView.findViewById(R.id.message);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);

        // Only page 0 sets the header visible and fills in the greeting. Page 1 and every other
        // index, including negative ones, use the graph image. Any index other than 0 or 1 falls
        // into the last branch with the third message and clip.
        if (pageIndex == 0) {
            messageHeaderView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_fbr_dr_sharp);
            messageHeaderView.setText(R.string.dr_sharp_hi_text);
            messageView.setText(R.string.dr_sharp_message);
            // The media id is set while the view is created, which is before onResume calls
            // playMedia, so the clip is in place when playback starts.
            setMediaFileResId(R.raw.dr_sharp_1);
        } else if (pageIndex == 1) {
            imageView.setImageResource(R.drawable.ic_dr_sharp_graph);
            messageView.setText(R.string.dr_sharp_message1);
            setMediaFileResId(R.raw.dr_sharp_2);
        } else {
            imageView.setImageResource(R.drawable.ic_dr_sharp_graph);
            messageView.setText(R.string.dr_sharp_message2);
            setMediaFileResId(R.raw.dr_sharp_3);
        }

        return rootView;
    }
}
