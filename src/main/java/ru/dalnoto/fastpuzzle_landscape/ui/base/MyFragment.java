package ru.dalnoto.fastpuzzle_landscape.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of every fragment: a subclass sets layout_res_id when it is constructed, onCreateView
 * inflates it and keeps the view in rootView.
 */
public class MyFragment extends Fragment {
    private int layout_res_id;
    private View rootView;

    public int getLayout_res_id() {
        return layout_res_id;
    }

    public void setLayout_res_id(int layout_res_id) {
        this.layout_res_id = layout_res_id;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout_res_id must be set before this runs, because the default 0 names no layout.
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(layout_res_id, container, false);
        return rootView;
    }

    /**
     * Called each time the fragment is shown.
     */
    public void onShow() {
    }

    /**
     * Returns true when the fragment handled Back itself.
     */
    public boolean onBackPressed() {
        // The default false leaves Back to the host.
        return false;
    }
}
