package com.gartenex.android.core.ui.fragment.common;

import android.content.Context;
import android.os.Bundle;

import com.gartenex.android.core.ui.fragment.BaseFragment;

/** Base class for the main UI fragments (top level on the panel stack).
  *
  * Sets up default properties for top level panels on the main controller.
  */

public abstract class AbstractMainFragment extends BaseFragment {

    /** Whether this fragment should be added to the back stack.
      */
    public boolean shouldAddToBackStack() {
        return true;
    }
    
    /** Retrieves the tag with which this fragment should be added to back stack.
      * @param context context
      */
    public String getBackStackTag(Context context) {
        // The fully qualified class name, so every instance of one subclass shares the same tag.
        return getClass().getName();
    }
    
    /** Whether the main header should display an Up navigation (<<).
      */
    public boolean supportsUpNavigation() {
        return false;
    }
    
    /** The fragment class to navigate to when the Up button is pressed.
      * @param context context
      */
    public String getUpNavigationTarget(Context context) {
        // Null means there is no Up target.
        return null;
    }
    
    /** The arguments to provide to the fragment represented by {@code getUpNavigationTarget}.
      * Optional.
      */
    public Bundle getUpNavigationTargetArguments(Context context) {
        return null;
    }
    
    /** Whether to animate the transition from this fragment to the previous one
      * (for the back stack).
      */
    public boolean shouldAnimateTransition() {
        // Animated by default. Subclasses can return false to switch it off.
        return true;
    }

}
