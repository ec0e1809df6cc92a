/*
 * Alert dialog whose body is a view built by the subclass's createView, inflated with the
 * builder's themed context.
 */
package com.valnelin.app;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog whose content view comes from createView.
 */
public abstract class CustomViewDialogFragment extends SimpleDialogFragment {

    protected abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    @Override
    final void buildContent(AlertDialog.Builder builder) {
        Context context = builder.getContext();
        // No container is passed, since the builder, not a parent view, places the content.
        builder.setView(createView(context, LayoutInflater.from(context), null));
    }
}
