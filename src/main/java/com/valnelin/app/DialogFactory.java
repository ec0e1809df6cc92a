package com.valnelin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the factory type of custom dialog views.
 */
public final class DialogFactory {

    /** Builds the content view of a custom-view dialog. */
    public interface ViewFactoryListener {
        View createView(Context context, LayoutInflater inflater, ViewGroup container);
    }
}
