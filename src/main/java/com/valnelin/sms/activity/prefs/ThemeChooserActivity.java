package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnelin.app.BaseThemedActivity;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.utils.AsyncLoader;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Lists the themes (R.array.prefs_theme_entries / values, key "theme" of the "_default" store). The
 * light theme drops the custom action bar colour, so it is confirmed first. When the theme changed,
 * the app's screens are started again in it.
 */
public final class ThemeChooserActivity extends BaseThemedActivity {

    Preferences preferences;
    private int startTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        setTheme(preferences.getThemeId());
        super.onCreate(savedInstanceState);
        startTheme = preferences.getThemeId();
        setContentView(R.layout.prefs_theme_chooser);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.prefs_theme_item, android.R.id.text1,
                getResources().getTextArray(R.array.prefs_theme_entries)));
        list.setOnItemClickListener(new ThemeChooserListener(this));
    }

    @Override
    public void finish() {
        if (preferences.getThemeId() != startTheme) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        super.finish();
    }

    /** A click on a theme: the light one shows the warning icon and asks; the others are stored at once. */
    static final class ThemeChooserListener implements AdapterView.OnItemClickListener {
        final ThemeChooserActivity activity;

        ThemeChooserListener(ThemeChooserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
            int theme = activity.getResources().getIntArray(R.array.prefs_theme_values)[position];
            if (theme == 3) {
                ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
                load(new WarningIconLoader(icon), new AppearAnimationCallback(this, icon, row.findViewById(android.R.id.text2)));
                DialogBuilder.createQuestion(activity).setMessage(R.string.prefs_theme_ask_light)
                        .setPositiveListener(new ThemeChooserConfirmCallback(activity))
                        .setNegativeListener(new ThemeChooserDismissCallback(activity)).show();
            } else {
                activity.preferences.getStore("_default").openEditor().writeInt("theme", theme).commit();
                activity.finish();
            }
        }

        private static void load(final Supplier<?> loader, final Consumer<Object> callback) {
            new AsyncLoader() {
                @Override
                protected Object loadInBackground() {
                    return loader.get();
                }

                @Override
                public void onChange(Object result) {
                    callback.accept(result);
                }
            }.execute();
        }
    }
}
