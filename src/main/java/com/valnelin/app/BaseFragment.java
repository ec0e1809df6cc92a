package com.valnelin.app;

import android.support.v4.app.Fragment;

import com.valnelin.list.AsyncListAdapter;

/**
 * Fragment whose list adapter is closed with it.
 */
public abstract class BaseFragment extends Fragment {

    public AsyncListAdapter listAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.close();
        }
    }
}
