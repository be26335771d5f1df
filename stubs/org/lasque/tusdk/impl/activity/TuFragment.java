// Stand-in for the TuSDK photo SDK's TuFragment: a support Fragment that inflates its root layout id
// (an empty FrameLayout when none is set), then calls loadView and viewDidLoad with it.
package org.lasque.tusdk.impl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TuFragment extends Fragment {
    private int rootViewLayoutId;
    private ViewGroup rootView;
    private boolean paused;

    public void setRootViewLayoutId(int layoutId) {
        rootViewLayoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = rootViewLayoutId == 0 ? new FrameLayout(inflater.getContext())
                : (ViewGroup) inflater.inflate(rootViewLayoutId, container, false);
        loadView(rootView);
        viewDidLoad(rootView);
        return rootView;
    }

    protected void loadView(ViewGroup view) {
    }

    protected void viewDidLoad(ViewGroup view) {
    }

    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    /** Shows the view or sets it GONE; a null view is skipped. */
    public void showViewIn(View view, boolean isShow) {
        if (view != null) view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public int getResColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public boolean isFragmentPause() {
        return paused;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
