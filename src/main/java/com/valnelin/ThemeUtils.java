package com.valnelin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Reads values of the current theme's attributes.
 */
public final class ThemeUtils
{
    /** The resource id that the attribute points to, or 0 when the theme does not set it. */
    public static int resolveAttribute(Context context, int attr)
    {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The colour of a colour attribute (a direct value or a colour resource), 0 when unset. */
    public static int getThemeColor(Context context, int attr)
    {
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static Drawable resolveDrawable(Context context, int attr)
    {
        final int resId = resolveAttribute(context, attr);
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
