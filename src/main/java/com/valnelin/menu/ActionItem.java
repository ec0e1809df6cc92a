package com.valnelin.menu;

/**
 * A row of an action menu given by resource ids.
 */
public final class ActionItem {
    /** String resource of the title. */
    public int title;
    /** Drawable resource of the icon, 0 for none. */
    public int icon;
    public Runnable action;
}
