package com.valnelin.sms.activity.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the typefaces chosen in the font preferences (a family name, or the path of a scanned
 * font file) and marks search matches in texts.
 */
public final class TypefaceLoader {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Returns null when neither a family nor a style is set, so the view keeps its own typeface.
     */
    public static Typeface load(Context context, SharedPreferences settings, String familyKey, String styleKey) {
        String family = settings.getString(familyKey, null);
        Object value = styleKey == null ? null : settings.getAll().get(styleKey);
        int style = value instanceof Number ? ((Number) value).intValue()
                : value != null ? Integer.parseInt(value.toString()) : Typeface.NORMAL;
        if (TextUtils.isEmpty(family))
            return style == Typeface.NORMAL ? null : Typeface.defaultFromStyle(style);
        Typeface base;
        synchronized (cache) {
            base = cache.get(family);
            if (base == null) {
                base = new File(family).isFile() ? Typeface.createFromFile(family) : Typeface.create(family, Typeface.NORMAL);
                cache.put(family, base);
            }
        }
        return Typeface.create(base, style);
    }

    public static void highlightRange(Spannable text, int start, int end) {
        text.setSpan(new BackgroundColorSpan(0x80FFC107), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void highlightMatches(Spannable text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start())
                highlightRange(text, matcher.start(), matcher.end());
        }
    }
}
