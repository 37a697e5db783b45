/*
 * Shows one tutorial page: an optional image and description, a list of the child navigation nodes
 * when there are several, and media that plays while the page is the pager's current page. The
 * page, its navigation node and the listener come in through the constructor and are kept final.
 * onResume and setUserVisibleHint both start media, but only once the page is both visible and
 * resumed. onPause and becoming hidden stop and release the player. Choosing a list item, or
 * reaching the end of media on a page set to act on completion, hands a child node to the
 * listener.
 */
package com.gartenex.android.core.ui.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.TutorialNavigationItem;
import com.gartenex.android.core.service.model.TutorialPage;
import com.gartenex.android.core.util.Tree;

import java.util.ArrayList;
import java.util.List;

public class TestingTutorialPageFragment extends Fragment {

    /**
     * Receives the child node the user chose or the page advanced to; this fragment performs no
     * navigation itself.
     */
    public interface Listener {

        void onNavigationItemClick(Tree.Node<TutorialNavigationItem> navigationNode);
    }

    private final TutorialPage mTutorialPage;
    private final Tree.Node<TutorialNavigationItem> mNavigationNode;
    private final Listener mListener;
    
    private MediaPlayer mMediaPlayer;

    public TestingTutorialPageFragment(TutorialPage tutorialPage, Tree.Node<TutorialNavigationItem> navigationNode, Listener listener) {
        mTutorialPage = tutorialPage;
        mNavigationNode = navigationNode;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.testing_tutorial_page_fragment, null);

        if (!TextUtils.isEmpty(mTutorialPage.getImageResource())) {
            ImageView contentImage = (ImageView) rootView.findViewById(R.id.content_image);
            contentImage.setVisibility(View.VISIBLE);
            // getIdentifier looks the name up as a drawable in the app's package and returns 0
            // when no such drawable exists, which leaves the image empty.
            contentImage.setImageResource(getResources().getIdentifier(mTutorialPage.getImageResource(), "drawable", getActivity().getPackageName()));
        }

        if (!TextUtils.isEmpty(mTutorialPage.getDescription())) {
            TextView description = (TextView) rootView.findViewById(R.id.description);
            description.setVisibility(View.VISIBLE);
            description.setText(mTutorialPage.getDescription());
        }

        final List<Tree.Node<TutorialNavigationItem>> navigationItems = mNavigationNode.getChildren();

        // The list is made visible only when there are two or more children. With a single child,
        // the completion callback in playMedia is this class's only path to that child.
        if (navigationItems.size() > 1) {

            List<String> navigationItemTitles = new ArrayList<String>();
            for (Tree.Node<TutorialNavigationItem> item : navigationItems) {
                navigationItemTitles.add(item.getContent().getTitle());
            }

            ListView navigationList = (ListView) rootView.findViewById(R.id.navigation_list);

            navigationList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, navigationItemTitles));
            navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        // position indexes navigationItems directly, because the titles were added
                        // to the adapter in the same order.
                        mListener.onNavigationItemClick(navigationItems.get(position));
                    }
                }
            });
            
            navigationList.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    public Tree.Node<TutorialNavigationItem> getNavigationNode() {
        return mNavigationNode;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The pager makes a page current before the page is attached, so the media of a page
        // that is already current starts here.
        if (getUserVisibleHint()) {
            playMedia();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager adapters call this when a page becomes current or stops being current.
        // Becoming visible starts the media of a resumed page, and becoming hidden releases the
        // player.
        super.setUserVisibleHint(isVisibleToUser);
        
        // A page that becomes visible before it is resumed waits for onResume to start its media.
        if (isVisibleToUser && isResumed()) {
            playMedia();
        } else if (!isVisibleToUser){
            stopPlay();
        }
    }
    
    /**
     * Does nothing when the page has no media resource. Any failure, such as a missing raw
     * resource, is printed and playback is skipped.
     */
    private void playMedia() {
        try {
            
            if (TextUtils.isEmpty(mTutorialPage.getMediaResource())) {
                return;
            }

            // A name with no matching raw resource gives id 0; openRawResourceFd then throws, and
            // the outer catch reports the failure.
            int mediaResId = getResources().getIdentifier(mTutorialPage.getMediaResource(), "raw", getActivity().getPackageName());
            
            AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(mediaResId);
            try {
                // getPlayerInstance releases any previous player first, so repeated calls never
                // leave two players alive. The descriptor is closed in the finally block whether
                // or not setDataSource succeeds.
                getPlayerInstance().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            } finally {
                afd.close();
            }
            
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
            
            // Preparation runs asynchronously, and playback starts only from the prepared callback
            // set above.
            mMediaPlayer.prepareAsync();
            
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Advancing on completion uses the first child. It is skipped without a child
					// or a listener.
					if (mTutorialPage.isActOnMediaComplete()) {
	                    List<Tree.Node<TutorialNavigationItem>> navigationItems = mNavigationNode.getChildren();
	                    if (mListener != null && !navigationItems.isEmpty()) {
	                        mListener.onNavigationItemClick(navigationItems.get(0));
	                    }
		            }
				}
			});
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void stopPlay() {
        if (mMediaPlayer != null) {
        	try {
        	    // stop throws IllegalStateException when the player is in a state that does not
        	    // allow stopping, such as after setDataSource has failed. The exception is caught
        	    // so that release and the null reset still run.
        	    mMediaPlayer.stop();
        	} catch (IllegalStateException e) {
        	    e.printStackTrace();
        	}
            mMediaPlayer.release();
            // Cleared so that a later stopPlay does nothing and getPlayerInstance does not release
            // the same player again.
            mMediaPlayer = null;
        }
    }
    
    private MediaPlayer getPlayerInstance() {
        if (mMediaPlayer != null) {
        	mMediaPlayer.release();
        }
        
        mMediaPlayer = new MediaPlayer();
        return mMediaPlayer;
    }
}
