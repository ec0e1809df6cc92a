package com.valnelin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom-view dialog fragment whose content comes from the given factory listener.
 */
public final class ViewFactoryFragment extends CustomViewDialogFragment {

    final DialogFactory.ViewFactoryListener factoryListener;

    public ViewFactoryFragment(DialogFactory.ViewFactoryListener factoryListener)
    {
        this.factoryListener = factoryListener;
    }

    @Override
    protected final View createView(Context context, LayoutInflater inflater, ViewGroup container)
    {
        // The listener is not null-checked, so a null one fails here when the view is built.
        return factoryListener.createView(context, inflater, container);
    }
}
