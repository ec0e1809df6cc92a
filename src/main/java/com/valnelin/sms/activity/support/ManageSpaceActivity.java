/*
 * Lets the user free storage in four groups: preference files, message files, font files and
 * cache. onCreate collects each group's files into a Fluent, shows each group's total size beside
 * its clear button, and wires the buttons. Preferences, messages and fonts ask first through a
 * question dialog, while the cache is deleted at once. Sizes and deletions walk directories
 * recursively through measureSize and deleteRecursively.
 */
package com.valnelin.sms.activity.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import common.utils.format.SizeFormatter;
import lib.common.io.FileUtils;
import lib.util.collect.Fluent;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.sms.free.R;
import com.valnelin.utils.AppUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.function.Consumer;
import java.util.function.Function;

public final class ManageSpaceActivity extends BaseActivity {

    /**
     * Preference files gathered in onCreate and used again by onPreferencesCleared. The list is
     * fixed at creation, so files that appear later are not deleted.
     */
    Fluent<File> prefFiles;

    @Override
    protected final void onCreate(
        final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout picks
        // it up.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_manage_space);
        setupActionBar();
        final File filesDir = this.getFilesDir();
        // The parent of the files directory, searched further down for "app_" directories that
        // count toward the cache group.
        final File directory = filesDir.getParentFile();
        final LinkedList<File> deviceFilesList = new LinkedList<File>();
        final File deviceFilesDir = StorageUtils.getDataDir(this);
        // The preference group holds the data directory entries accepted by PreferenceFilesFilter,
        // plus every entry listed in the preferences directory.
        Collections.addAll(deviceFilesList, FileUtils.listMatching(deviceFilesDir, PreferenceFilesFilter.getInstance()));
        Collections.addAll(deviceFilesList, FileUtils.listFiles(StorageUtils.getPreferencesDir(this)));
        this.prefFiles = Fluent.from(deviceFilesList);
        final LinkedList<File> messagesList = new LinkedList<File>();
        final File devicePrivateFilesDir = StorageUtils.getDataDir(this);
        // The message group holds the data directory entries accepted by MessageFilesFilter, plus
        // the messages directory entries accepted by StoredMessageFilesFilter.
        Collections.addAll(messagesList, FileUtils.listMatching(devicePrivateFilesDir, MessageFilesFilter.getInstance()));
        final File deviceFilesPersistentDir = StorageUtils.getMessagesDir( this );
        Collections.addAll(messagesList, FileUtils.listMatching(deviceFilesPersistentDir, StoredMessageFilesFilter.getInstance()));
        final Fluent<File> messagesFiles = Fluent.from(messagesList);
        final LinkedList<File> fontsList = new LinkedList<File>();
        final File deviceFilesCacheDir = StorageUtils.getFontsDir( this );
        Collections.addAll(fontsList, FileUtils.listMatching(deviceFilesCacheDir, FontFilesFilter.getInstance()));
        final Fluent<File> fontsFiles = Fluent.from(fontsList);
        final Collection<File> cacheList = new LinkedList<File>();
        final File cacheDir = this.getCacheDir();
        // The cache directory is added as a whole, and only when it exists. deleteRecursively then
        // removes the directory itself along with its contents.
        if (cacheDir.exists()) {
            cacheList.add(cacheDir);
        }
        // Directories under the app's data root that pass AppDirectoryFilter are also counted and
        // cleared as cache.
        Collections.addAll(cacheList, FileUtils.listMatching(directory, AppDirectoryFilter.getInstance()));
        final Fluent<File> cacheFiles= Fluent.from(cacheList);
        final Preferences prefs = Preferences.getInstance();
        // Inside the anonymous listeners "this" means the listener, so the activity is captured
        // under this name.
        final ManageSpaceActivity manageSpace = this;
        final View clearPref = this.findViewById(R.id.clearPref);
        clearPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // The privacy prompt is used only when privacy is enabled and the "Preferences"
                // store contains "encryptedPrivatePassword"; if either is false the plain question
                // is shown. The same flag is passed to ClearPreferencesListener.
                boolean encrypted = false;
                if (prefs.privacyEnabled) {
                    if (prefs.getStore("Preferences").contains(
                        "encryptedPrivatePassword")) {
                        encrypted = true;
                    }

                }

                DialogBuilder.createQuestion(manageSpace)
                   .setMessage(encrypted? R.string.ask_clear_pref_privacy: R.string.ask_clear_pref)
                   .setPositiveListener(new ClearPreferencesListener(manageSpace, encrypted, manageSpace))
                   .show();
                return;
            }
        });

        final View clearMessages = this.findViewById(R.id.clearMessages);
        clearMessages.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                DialogBuilder.createQuestion(manageSpace)
                    .setMessage(R.string.ask_clear_messages)
                    .setPositiveListener(new ClearMessagesListener(manageSpace, messagesFiles))
                    .show();
                return;
            }
        });
        final View clearFonts = this.findViewById(R.id.clearFonts);
        clearFonts.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                DialogBuilder.createQuestion(manageSpace)
                    .setMessage(R.string.ask_clear_fonts)
                    .setPositiveListener(new ClearFontsListener(manageSpace, fontsFiles))
                    .show();
                return;
            }
        });
        final View clearCache = this.findViewById(R.id.clearCache);
        clearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // The cache is cleared without confirmation. The display is then set to 0 instead
                // of being measured again, which also disables the button.
                manageSpace.deleteFiles(cacheFiles);
                updateUsedSpace(R.id.clearCache, R.id.cacheUsedSpace, 0l);
                return;
            }
        });
        // Initial totals: any group that sums to 0 bytes starts with its clear button disabled.
        this.updateUsedSpace(R.id.clearPref,
            R.id.prefUsedSpace,
            this.sumSize(this.prefFiles));
        this.updateUsedSpace(R.id.clearMessages,
            R.id.messagesUsedSpace,
            this.sumSize(messagesFiles));
        this.updateUsedSpace(R.id.clearFonts,
            R.id.fontsUsedSpace,
            this.sumSize(fontsFiles));
        this.updateUsedSpace(R.id.clearCache,
            R.id.cacheUsedSpace,
            this.sumSize(cacheFiles));
        return;
    }

    public final int getThemeResId() {
        // The dark theme is used unless AppUtils.lightTheme is true.
        return !AppUtils.lightTheme
            ? R.style.Theme_Darktheme
            : R.style.Theme_Lighttheme;
    }

    protected final void setupActionBar() {
        final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.show();
        return;
    }

    @Override
    protected final void onActivityResult(final int requestCode,
        final int resultCode, final Intent data) {
        // Only request code 7 returning RESULT_OK clears preferences; every result is still passed
        // on to super.
        if ((requestCode == 7) && (resultCode == RESULT_OK)) {
            this.onPreferencesCleared();
        }
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }

    final void onPreferencesCleared() {
        // The files are deleted first, then the display shows zero and the button is disabled, and
        // only then does AppUtils.reload run.
        this.deleteFiles(this.prefFiles);
        this.updateUsedSpace(R.id.clearPref, R.id.prefUsedSpace, 0l);
        AppUtils.reload();
        return;
    }

    final void updateUsedSpace(final int clearResId,
        final int usedResId, final long size) {
        // Example: a size of 0 disables the clear button and a size of 1 enables it. The text is
        // R.string.used_space filled with SizeFormatter's rendering of the size.
        this.findViewById(clearResId).setEnabled(size > 0l);
        final TextView usedSpace = (TextView)this.findViewById(usedResId);
        usedSpace.setText(this.getString(R.string.used_space,
            SizeFormatter.format(size)));
        return;
    }

    final void deleteFiles(final Fluent<File> files) {
        final Consumer<File> consumer = this::deleteRecursively;

        files.forEach(consumer);
        return;
    }

    private long sumSize(final Fluent<File> files) {
        // Each file is measured to a Long, and Fluent.sum adds the results; directories contribute
        // the total of everything inside them.
        final long totalSize = files.transform((Function<File, Long>) this::measureSize)
            .sum()
            .longValue();
        return totalSize;
    }

    final void deleteRecursively(final File file) {
        // Children are deleted before their parent because File.delete does not remove a non-empty
        // directory. A failed delete leaves that file in place, and the walk carries on.
        if (file.isDirectory()) {
            for (final File f: FileUtils.listFiles(file)) {
                this.deleteRecursively(f);
            }

        }

        file.delete();
        return;
    }

    final long measureSize(final File file) {
        long size = 0l;
        // A regular file contributes its length; anything else is treated as a container and
        // summed over FileUtils.listFiles. Example: a directory with files of 100 and 250 bytes
        // and a subdirectory holding 50 bytes measures 400.
        if (file.isFile()) {
            size = file.length();
        } else {
            for (final File f : FileUtils.listFiles(file)) {
                size += this.measureSize(f);
            }

        }

        return size;
    }

    // Name checks used by the filters that collect the files to clear
    static boolean isContentDbFile(String s) {
        // A prefix test, so companion files that share the name with an added suffix, such as a
        // "-journal" file, also match.
        return s.startsWith("content.db");
    }

    static boolean isMmsPartFile(String s) {
        return s.startsWith("PART_");
    }

    static boolean isMessageDbFile(String s) {
        // Like isContentDbFile, this matches the database name and any file that begins with it.
        return s.startsWith("smartsms.db");
    }

    static boolean isAppDirectory(File file) {
        // Both conditions must hold, so a plain file whose name starts with "app_" is rejected.
        return file.isDirectory() && file.getName().startsWith("app_");
    }

}
