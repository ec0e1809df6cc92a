package com.valnelin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom-view dialog fragment whose content comes from the given factory listener.
 */
public final class ViewFactoryFragment extends CustomViewDialogFragment {

    final DialogFactory.ViewFactoryListener val$factoryListener;

    public ViewFactoryFragment(DialogFactory.ViewFactoryListener viewfactorylistener)
    {
        val$factoryListener = viewfactorylistener;
    }

    @Override
    protected final View createView(Context context, LayoutInflater layoutinflater, ViewGroup viewgroup)
    {
        // The listener is not null-checked, so a null one fails here when the view is built.
        return val$factoryListener.createView(context, layoutinflater, viewgroup);
    }
}
