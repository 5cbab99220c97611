/*
 * Replacement for the SimpleSideDrawer side-drawer library, which no package registry serves.
 * Written from the app's calls only: new SimpleSideDrawer(activity),
 * setRightBehindContentView(layoutId) and toggleRightDrawer(). The behind view is inflated into
 * the activity's own content frame, on the right, hidden until the drawer is toggled open.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity activity;
    private View behindView;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
    }

    public View setRightBehindContentView(int layoutId) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        behindView = activity.getLayoutInflater().inflate(layoutId, content, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        behindView.setVisibility(View.GONE);
        content.addView(behindView, params);
        return behindView;
    }

    public void toggleRightDrawer() {
        behindView.setVisibility(behindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
