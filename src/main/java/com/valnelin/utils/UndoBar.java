package com.valnelin.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valnelin.sms.free.R;

/**
 * A bar over a list that offers to undo the last action for a few seconds. The bar view holds
 * R.id.undobar_message (TextView) and R.id.undobar_button.
 */
public final class UndoBar
{
    private static final long SHOW_TIME = 5000L;

    public interface UndoListener
    {
        void onUndo();

        /** The bar went away without undo. */
        void onDismiss();
    }

    public final Context context;
    public CharSequence message;
    public UndoListener listener;
    private final View bar;
    private int inAnimation, outAnimation;
    private UndoListener shown;
    private final Runnable timeout = () -> hide(false);

    public UndoBar(View bar)
    {
        this.bar = bar;
        context = bar.getContext();
        bar.findViewById(R.id.undobar_button).setOnClickListener(v -> hide(true));
    }

    /** Animations played when the bar shows and hides (0 for none). */
    public void setAnimations(int in, int out)
    {
        inAnimation = in;
        outAnimation = out;
    }

    /** Shows the message; a bar still showing is dismissed first. */
    public void show()
    {
        hide(false);
        shown = listener;
        ((TextView) bar.findViewById(R.id.undobar_message)).setText(message);
        bar.setVisibility(View.VISIBLE);
        if (inAnimation != 0) bar.startAnimation(AnimationUtils.loadAnimation(context, inAnimation));
        bar.postDelayed(timeout, SHOW_TIME);
    }

    /** Hides a shown bar, as if it timed out. */
    public void hide()
    {
        hide(false);
    }

    private void hide(boolean undo)
    {
        bar.removeCallbacks(timeout);
        final UndoListener current = shown;
        if (current == null) return;
        shown = null;
        if (outAnimation != 0) bar.startAnimation(AnimationUtils.loadAnimation(context, outAnimation));
        bar.setVisibility(View.GONE);
        if (undo) current.onUndo();
        else current.onDismiss();
    }
}
