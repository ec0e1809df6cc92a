/*
 * Restores preferences from a settings XML file in the background while a progress dialog that
 * cannot be cancelled blocks the screen. Before reading the file it commits an editor set to mode
 * 1 for every existing preference store. From a file of version 2 or higher it then writes each
 * Table element's children as typed values into the named store. On completion it dismisses the
 * dialog and either shows the exception message or clears the contact image cache and reloads the
 * app.
 */
package com.valnelin.sms.activity.core;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import lib.common.collect.Collections;
import lib.common.xml.XmlElement;
import lib.common.xml.XmlNode;

import com.valnelin.sms.settings.Preferences;
import com.valnelin.app.ActivityFragment;
import com.valnelin.app.DialogBuilder;
import com.valnelin.io.BackupFiles;
import com.valnelin.sms.free.R;
import com.valnelin.utils.AppUtils;
import com.valnelin.sms.util.ContactImageLoader;

import java.io.File;

final class ImportSettingsTask extends AsyncTask<File, Object, Object> {

    ProgressDialog progressDialog;
    final BackupRestoreActivity activity;
    final ActivityFragment fragment;

    ImportSettingsTask(final BackupRestoreActivity activity, final ActivityFragment fragment) {
        super();
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final File... params) {
        return importSettings(params);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancelable, shown on the fragment's activity; onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(fragment.getActivity(), null,
                activity.getString(R.string.please_wait),
                true, false);
    }

    private Object importSettings(final File... params) {
        try {
            Preferences settings = this.activity.prefs;
            for (Preferences.PreferenceStore table : settings.getTables()) {
                Preferences.Editor editor = table.edit();
                editor.mode = 1;
                editor.commit();
            }

            // The first content node of the file is taken as the Preferences root.
            XmlElement prefs = (XmlElement) Collections.of(BackupFiles.read(params[0]).content).first();

            // A file without a version reads as 0, so no table is imported, though the existing
            // stores were already committed above.
            int version = prefs.getOrDefault("version", int.class, 0);
            if (version >= 2) {
                for (XmlElement element : prefs.children().filter(XmlNode.byName("Table"))) {
                    String name = element.getString("name");
                    Preferences.PreferenceStore table;
                    // A Table with a kindName is looked up together with its kind name and value;
                    // otherwise by name alone.
                    if (element.findAttribute("kindName") != null) {
                        table = settings.getStore(name, element.getString("kindName"), element.getString("kindValue"));
                    } else {
                        table = settings.getStore(name);
                    }

                    Preferences.Editor editor = table.openEditor();
                    for (XmlElement child : element.children()) {
                        // Text nodes are skipped; each element child needs a key, and its text is
                        // parsed by its numeric type.
                        if (child.isElement()) {
                            String key = child.requireString("key");
                            int type = child.get("type", Integer.class);
                            Object value = Preferences.parseValue(child.text, type);
                            editor.values.put(key, value);
                        }
                    }
                    editor.commit();
                }
            }
            // The file is returned as the success value; any exception is returned instead, and
            // onPostExecute tells them apart with instanceof.
            return params[0];
        } catch (Exception exception) {
            return exception;
        }
    }

    @Override
    protected final void onPostExecute(final Object o) {
        this.progressDialog.dismiss();
        if (o instanceof Exception) {
            Exception exception = (Exception) o;
            DialogBuilder.createWarning(this.fragment.getActivity())
                    .setMessage(exception.getMessage())
                    .show();
        } else {
            ContactImageLoader.clearCache();
            AppUtils.reload();
        }
    }
}
