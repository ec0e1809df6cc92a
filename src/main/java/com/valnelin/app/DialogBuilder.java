/*
 * Fluent builder that collects dialog settings as keyed entries in one arguments Bundle and pairs
 * them with an ActivityFragment. Static factories choose a tag, an icon, default buttons and the
 * fragment type. Setters then write title, message and button texts into the Bundle, while
 * listener setters hand callbacks straight to the fragment. show() places the fragment through the
 * support FragmentManager when the activity is a FragmentActivity; otherwise it shows the
 * fragment's dialog directly. setFragment must run before any listener setter, because those
 * dereference the fragment field.
 */
package com.valnelin.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valnelin.R;
import com.valnelin.ThemeUtils;

public final class DialogBuilder {

    private final Activity activity;

    /**
     * Handed to the fragment by setFragment. All text, icon, theme and flag settings live here
     * under StyledDialogFragment keys.
     */
    public final Bundle arguments = new Bundle();

    public ActivityFragment fragment;

    /**
     * Fragment tag that show() uses to find and replace an earlier dialog of the same kind.
     */
    public String tag = "com.valnelin.StyledDialog";
    /**
     * When true, show() adds its transaction to the back stack.
     */
    boolean addToBackStack;

    /** Creates a default dialog builder */
    public static DialogBuilder createDefault(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_DEFAULT";
        builder.setFragment(new SimpleDialogFragment());
        return builder;
    }

    /** Creates a dialog with OK button */
    public static DialogBuilder createMessage(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_MESSAGE";
        builder.setTitleIcon(android.R.drawable.ic_menu_info_details);
        builder.setPositiveButton(android.R.string.ok);
        builder.setFragment(new SimpleDialogFragment());
        return builder;
    }

    /** Creates a non-cancelable dialog with warning title icon and OK button */
    public static DialogBuilder createWarning(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_WARNING";
        // Reads the icon from the dialog theme attribute. No explicit theme is in the arguments at
        // this point, so resolveTheme uses the activity's attribute or its fallback.
        builder.resolveThemeIcon(R.attr.dialogAlertIcon);
        builder.setPositiveButton(android.R.string.ok);
        builder.setCancelable(false);
        builder.setFragment(new SimpleDialogFragment());
        return builder;
    }

    /** Creates a warning dialog tagged as an error, with its own positive action */
    public static DialogBuilder createError(Activity activity) {
        DialogBuilder builder = createWarning(activity);
        builder.tag = "com.valnelin.DIALOG_ERROR";
        // Stores positive-action code 2 for the fragment to read, on top of the warning setup.
        builder.arguments.putInt("StyledDialogFragment:EXTRA_POSITIVE_ACTION", 2);
        return builder;
    }

    /** Creates a dialog with question title icon with OK button and Cancel button */
    public static DialogBuilder createQuestion(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_QUESTION";
        builder.resolveThemeIcon(R.attr.dialogQuestionIcon);
        builder.setPositiveButton(android.R.string.ok);
        builder.setNegativeButton(android.R.string.cancel);
        builder.setFragment(new SimpleDialogFragment());
        return builder;
    }

    /** Creates a dialog with question title icon with Yes button and No button */
    public static DialogBuilder createYesNo(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        // Shares its tag with createQuestion, so showing one replaces a visible instance of the
        // other.
        builder.tag = "com.valnelin.DIALOG_QUESTION";
        builder.resolveThemeIcon(R.attr.dialogQuestionIcon);
        builder.setPositiveButton(android.R.string.yes);
        builder.setNegativeButton(android.R.string.no);
        builder.setFragment(new SimpleDialogFragment());
        return builder;
    }

    /** Creates a dialog with a list view in its content */
    public static DialogBuilder createListView(Activity activity, ListDialogFragment.ItemAdapter adapter, ListDialogFragment.Callback callback) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_LIST_VIEW";
        ListDialogFragment f = new ListDialogFragment();
        f.adapter = adapter;
        f.callback = callback;
        builder.setFragment(f);
        return builder;
    }

    /** Creates a date and time picker dialog */
    public static DialogBuilder createDateTimePicker(Activity activity, boolean withDate, boolean withTime, long defaultValue, DateTimePicker.OnDateTimeSetListener callback) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_DATE_TIME_PICKER";
        DateTimePickerFragment f = new DateTimePickerFragment();
        // button positions: 0 neutral, -1 negative, 1 positive
        f.setButtonListener(0, new DateTimeNeutralListener(f));
        f.setButtonListener(-1, DateTimeNegativeListener.getInstance());
        f.setButtonListener(1, new DateTimePositiveListener(f, callback));

        builder.arguments.putBoolean("StyledDialogFragment:EXTRA_SHOW_DATE", withDate);
        builder.arguments.putBoolean("StyledDialogFragment:EXTRA_SHOW_TIME", withTime);
        builder.arguments.putBoolean("StyledDialogFragment:EXTRA_SHOW_DATE_CALENDAR", false);
        // A default of 0 means now: createDateTimePicker(a, true, true, 0, cb) stores the current
        // clock time, while any other value is stored as given.
        builder.arguments.putLong("StyledDialogFragment:EXTRA_DEFAULT_VALUE", (defaultValue == 0)?System.currentTimeMillis():defaultValue);
        builder.setFragment(f);
        return builder;
    }

    /** Creates a warning dialog for Pro license-only features */
    public static DialogBuilder createLicenseError(Activity activity, String errorMessage) {
        DialogBuilder builder = DialogBuilder.createWarning(activity);
        builder.tag = "com.valnelin.DIALOG_LICENSE_ERROR";
        builder.setTitle(R.string.pro_title)
                .setMessage((errorMessage == null?"":(errorMessage + "\n\n")) + activity.getString(R.string.pro_only, activity.getString(R.string.app_name)));
        // Reverses the warning's non-cancelable setting and adds a Cancel button beside OK.
        builder.setCancelable(true);
        builder.setPositiveListener(LicensePositiveListener.getInstance());
        builder.setNegativeButton(android.R.string.cancel);
        return builder;
    }

    /** Creates a progress dialog */
    public static DialogBuilder createProgress(Activity activity) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_PROGRESS";
        ProgressDialogFragment f = new ProgressDialogFragment();
        // Spinner style. ProgressDialogFragment switches to a bar with a maximum and a value only
        // when this flag is false.
        builder.arguments.putBoolean("StyledDialogFragment:EXTRA_PROGRESS_INDETERMINATE", true);
        builder.setFragment(f);
        return builder;
    }

    /**
     * Keeps the activity for string lookups, theme resolution and show(). No fragment is set here,
     * so one must come from setFragment or a factory.
     */
    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public final void setFragment(ActivityFragment fragment){
        this.fragment = fragment;
        // Gives the fragment this builder's arguments Bundle; calling again replaces the fragment.
        fragment.setArguments(arguments);
    }

    public final DialogBuilder setTitle(int resId) {
        setTitle(activity.getString(resId));
        return this;
    }

    public final DialogBuilder setTitle(CharSequence title) {
        arguments.putCharSequence("StyledDialogFragment:EXTRA_TITLE", title);
        return this;
    }

    /** Sets icon declared in resources for the dialog title */
    public final DialogBuilder setTitleIcon(int resId) {
        arguments.putInt("StyledDialogFragment:EXTRA_TITLE_ICON_RES", resId);
        return this;
    }

    /** Resolves theme attribute as a resource for the dialog title icon */
    private DialogBuilder resolveThemeIcon(int resId){
        int theme = resolveTheme(activity, arguments);
        TypedArray a = activity.obtainStyledAttributes(theme, new int[]{resId});
        try {
            return setTitleIcon(a.getResourceId(0, 0));
        } finally {
            a.recycle();
        }
    }

    public final DialogBuilder setMessage(int resId) {
        setMessage(activity.getString(resId));
        return this;
    }

    public final DialogBuilder setMessage(CharSequence message) {
        arguments.putCharSequence("StyledDialogFragment:EXTRA_MESSAGE", message);
        return this;
    }

    public final DialogBuilder setNeutralButton(int resId) {
        setNeutralButton(activity.getString(resId));
        return this;
    }

    public final DialogBuilder setNeutralButton(CharSequence text) {
        arguments.putCharSequence("StyledDialogFragment:EXTRA_NEUTRAL_TEXT", text);
        return this;
    }

    public final DialogBuilder setNeutralListener(ActivityFragment.DialogListener listener) {
        // Slot 0 is neutral; the slot codes are listed in createDateTimePicker.
        fragment.setButtonListener(0, listener);
        return this;
    }

    public final DialogBuilder setNegativeButton(int resId) {
        setNegativeButton(activity.getString(resId));
        return this;
    }

    public final DialogBuilder setNegativeButton(CharSequence text){
        arguments.putCharSequence("StyledDialogFragment:EXTRA_NEGATIVE_TEXT", text);
        return this;
    }

    public final DialogBuilder setNegativeListener(ActivityFragment.DialogListener listener){
        // Gives a negative listener a labelled button, using platform Cancel when no text was set;
        // an existing label is kept.
        if (!arguments.containsKey("StyledDialogFragment:EXTRA_NEGATIVE_TEXT")) {
            setNegativeButton(android.R.string.cancel);
        }
        fragment.setButtonListener(-1, listener);
        return this;
    }

    public final DialogBuilder setPositiveButton(int resId) {
        setPositiveButton(activity.getString(resId));
        return this;
    }

    public final DialogBuilder setPositiveButton(CharSequence text){
        arguments.putCharSequence("StyledDialogFragment:EXTRA_POSITIVE_TEXT", text);
        return this;
    }

    public final DialogBuilder setPositiveListener(ActivityFragment.DialogListener listener) {
        // Same rule for the positive button, defaulting to platform OK.
        if (!arguments.containsKey("StyledDialogFragment:EXTRA_POSITIVE_TEXT")) {
            setPositiveButton(android.R.string.ok);
        }
        fragment.setButtonListener(1, listener);
        return this;
    }

    /** Sets whether the dialog can be cancelled */
    public final DialogBuilder setCancelable(boolean cancelable) {
        arguments.putBoolean("StyledDialogFragment:EXTRA_FRAGMENT_CANCELABLE", cancelable);
        return this;
    }

    public final void show() {
        // Any fragment already shown under the same tag is removed in the same transaction, so
        // this path keeps at most one dialog per tag.
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }

            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            fragment.show(ft, tag);
        } else {
            // Plain activities have no support fragment manager. The fragment builds its dialog
            // and it is shown without a tag, replacement or back stack.
            fragment.createDialog(activity).show();
        }
    }

    /**
     * An explicit EXTRA_THEME wins. Otherwise the activity's materialDialogTheme attribute is
     * used, and when that resolves to 0 the light fallback style is returned.
     */
    static int resolveTheme(Activity activity, Bundle arguments){
        int theme;
        if (arguments.containsKey("StyledDialogFragment:EXTRA_THEME")) {
            theme = arguments.getInt("StyledDialogFragment:EXTRA_THEME");
        } else {
            int resolveTo = R.attr.materialDialogTheme;
            int fallback = R.style.Sdl_Theme_Light;
            theme = ThemeUtils.resolveAttribute(activity, resolveTo);
            if (theme == 0) {
                theme = fallback;
            }
        }
        return theme;
    }

}
