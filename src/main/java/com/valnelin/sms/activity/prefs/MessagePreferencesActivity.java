package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.DialogBuilder;
import com.valnelin.app.SmartPreferenceActivity;
import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.font.FontStore;
import com.valnelin.sms.free.R;
import com.valnelin.sms.service.DownloadFontPackService;
import com.valnelin.sms.service.ExternalFontScannerService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.ContactImageLoader;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;

import java.util.List;

/**
 * The settings screen: a list of headers (R.xml.prefs_headers), each opening a page of preferences
 * kept in the main store "Preferences". A header with the extra "switchKey" carries a switch for
 * that setting.
 */
public class MessagePreferencesActivity extends SmartPreferenceActivity {

    public Preferences settingsStore;
    private List<Header> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settingsStore = Preferences.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_headers, target);
        headers = target;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SettingsFragment.class.getName().equals(fragmentName) || super.isValidFragment(fragmentName);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(headers == null ? adapter : new HeaderAdapter(this, headers));
    }

    /** Explains why the app must be the default SMS app (FAQ page). */
    void showBaseFaqDialog() {
        startActivity(new Intent().setClassName(this, "com.valnelin.sms.activity.support.FaqActivity"));
    }

    /** Asks Android to make this app the default SMS app. */
    static void requestDefaultSmsApp(ActivityFragment dialog) {
        BaseActivity.requestDefaultSmsApp(dialog.getHostActivity(), 4);
    }

    /** Binds the preferences of a page that need more than storing their value. */
    final void bindPreferences(PreferenceFragment page) {
        Preference.OnPreferenceClickListener maintenance = new MaintenanceClickListener(this);
        for (String key : new String[] { "deleteMessages", "restoreMessages", "resetSettings" }) {
            Preference preference = page.findPreference(key);
            if (preference != null) preference.setOnPreferenceClickListener(maintenance);
        }
        Preference preference = page.findPreference("clearCache");
        if (preference != null) preference.setOnPreferenceClickListener(new ClearCacheClickListener(this));
        preference = page.findPreference("keepAndroidMessagesUpdated");
        if (preference != null) preference.setOnPreferenceChangeListener((p, value) -> {
            if ((Boolean) value && !MessageUtils.isDefaultSmsApp(this)) {
                DialogBuilder.createQuestion(this).setMessage(R.string.pref_ask_default_app)
                        .setPositiveListener(DefaultSmsAppConfirmListener.getInstance())
                        .setNeutralButton(R.string.prefs_faq).setNeutralListener(new ShowFaqListener(this)).show();
            }
            return true;
        });
        preference = page.findPreference("scanFonts");
        if (preference != null) preference.setOnPreferenceClickListener(p -> {
            ExternalFontScannerService.startScan(this);
            return true;
        });
        preference = page.findPreference("downloadFontPack");
        if (preference != null) preference.setOnPreferenceClickListener(p -> {
            final List<FontStore.FontPack> packs = FontStore.getInstance(this).getFontPacks();
            CharSequence[] names = new CharSequence[packs.size()];
            for (int i = 0; i < names.length; i++) names[i] = packs.get(i).name;
            new android.app.AlertDialog.Builder(this).setTitle(R.string.pref_download_fonts)
                    .setItems(names, (d, which) -> DownloadFontPackService.startDownload(this, packs.get(which).language)).show();
            return true;
        });
    }

    /** A page of settings; the header names its xml with the extra "xml". */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("Preferences");
            addPreferencesFromResource(getResources().getIdentifier(getArguments().getString("xml"), "xml",
                    getActivity().getPackageName()));
            ((MessagePreferencesActivity) getActivity()).bindPreferences(this);
        }
    }

    /** Header rows: title, summary and, for a header with "switchKey", a switch of that setting. */
    static final class HeaderAdapter extends ArrayAdapter<Header> {
        final MessagePreferencesActivity activity;

        HeaderAdapter(MessagePreferencesActivity activity, List<Header> headers) {
            super(activity, 0, headers);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.prefs_header_item, parent, false);
            }
            Header header = getItem(position);
            ((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
            CharSequence summary = header.getSummary(getContext().getResources());
            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            summaryView.setText(summary);
            summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
            CompoundButton button = (CompoundButton) view.findViewById(R.id.switchWidget);
            String key = header.fragmentArguments == null ? null : header.fragmentArguments.getString("switchKey");
            button.setOnCheckedChangeListener(null);
            button.setVisibility(key == null ? View.GONE : View.VISIBLE);
            if (key != null) {
                CheckedStateUpdater.create(this, button, key).run();
                button.setOnCheckedChangeListener(new HeaderSwitchListener(this, key));
            }
            return view;
        }
    }

    /** Posted after the settings were reset, once the screen is rebuilt. */
    final void reload() {
        new Handler().post(ReloadAfterResetRunnable.getInstance());
        recreate();
    }

    /** Work of ReloadAfterResetRunnable: the theme state and the contact pictures are read again. */
    static void reloadAfterReset() {
        AppUtils.reload();
        ContactImageLoader.clearCache();
    }
}
