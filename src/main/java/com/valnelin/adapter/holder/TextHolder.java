/*
 * Row holder that finds the android.R.id.text1 TextView once, when built, and keeps it for
 * binding.
 */
package com.valnelin.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.valnelin.list.Recycling;

/**
 * Row holder of a single text (android:id/text1).
 */
public class TextHolder extends Recycling.ViewHolder {

    public final TextView text;

    public TextHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(android.R.id.text1);
    }
}
