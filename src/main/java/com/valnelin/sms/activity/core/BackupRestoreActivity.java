/*
 * Backs up the phone's text messages to a time-stamped XML file in the backup folder, restores
 * them from one, and saves or restores app preferences through the options menu. onCreate wires
 * the controls and asks for the storage permission, and the permission result fills the file
 * spinner. A backup runs ExportBackupTask, which streams message rows into XML. A restore runs
 * ParseBackupTask, which groups the parsed messages by address into BackupData and offers them in
 * a contact selection dialog; RestoreMessagesTask writes such entries back into the database in
 * one transaction. Message jobs go through taskHelper, and the action button cancels any running
 * job before it starts a new one.
 */
package com.valnelin.sms.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.LruCache;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.collect.ArrayView;
import lib.common.collect.Collections;
import lib.common.collect.ArrayItemList;
import lib.collection.ItemList;
import lib.util.base.StringArrays;
import lib.common.text.IndentedTextBlock;
import lib.common.text.Strings;
import lib.common.text.TextBlock;
import lib.common.xml.XmlDocument;
import lib.common.xml.XmlNode;

import com.valnelin.sms.settings.Preferences;
import com.valnelin.adapter.ContactHolder;
import com.valnelin.list.Recycling;
import com.valnelin.adapter.SourceAdapter;
import com.valnelin.adapter.holder.TextHolder;
import com.valnelin.app.DialogBuilder;
import com.valnelin.app.list.ActionMenuBuilder;
import com.valnelin.io.BackupFiles;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.sms.util.ContactImageLoader;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.BackgroundJob;
import com.valnelin.utils.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BackupRestoreActivity extends BaseActivity implements ChangeListener {

    /**
     * Backup file names shown in the spinner, newest first. This stays null until the storage
     * permission is granted, and ExportBackupTask holds the same list object and adds new names to
     * it.
     */
    ArrayItemList<String> backupFiles;
    Spinner fileSpinner;
    Button actionButton;
    CheckBox keepLastBox;
    CheckBox privateBox;
    RadioGroup modeGroup;
    /**
     * Read once in onCreate; RestoreMessagesTask copies it to decide whether to sync after a
     * restore.
     */
    boolean updaterEnabled;

    /**
     * Starts true unless AppUtils.isLite, and is overwritten by the permission result. It enables
     * the action button and decides whether the options menu is inflated.
     */
    boolean storageGranted = !AppUtils.isLite;

    /**
     * Both folders are resolved once per activity instance; settingsDir holds the settings.xml
     * that the options menu writes and restores.
     */
    final File backupDir = StorageUtils.getBackupDir();
    final File settingsDir = StorageUtils.getSettingsDir();

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI
        setTitle(R.string.backup_tite_backup_sms);

        // data
        updaterEnabled = AndroidUpdaterService.isKeepUpdatedEnabled(this);

        // UI
        setContentView(R.layout.activity_backup);
        // The caller sees a cancel unless RestoreMessagesTask.onResult later sets RESULT_OK after
        // a restore.
        setResult(RESULT_CANCELED);

        // find controllers
        fileSpinner = (Spinner) findViewById(R.id.spinner);
        actionButton = (Button) findViewById(R.id.button);
        actionButton.setEnabled(storageGranted);

        final CheckBox appendBox = (CheckBox) findViewById(R.id.append);
        final Checkable backupRadio = (Checkable) findViewById(R.id.radioButtonBackup);
        final ImageButton button = (ImageButton) findViewById(R.id.delete);
        keepLastBox = (CheckBox) findViewById(R.id.keepLast);
        privateBox = (CheckBox) findViewById(R.id.privatebox);

        // listeners
        privateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box only shows the license error, and unchecking it again fires
                    // this listener with false, which does nothing.
                    DialogBuilder.createLicenseError(BackupRestoreActivity.this, null).show();
                    buttonView.setChecked(false);
                }
            }
        });

        // initial state
        fileSpinner.setEnabled(false);
        appendBox.setEnabled(false);
        // Hidden at start; the mode listener shows it only in restore mode with files listed.
        button.setVisibility(View.INVISIBLE);

        // listeners
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only one message job runs at a time, so a running export or parse is cancelled
                // first.
                if (taskHelper.currentTask != null) {
                    taskHelper.currentTask.cancel();
                }
                if (backupRadio.isChecked()) {
                    // The name has year, month, day, hour and minute, so two backups made in the
                    // same minute get the same file name.
                    final String fileName = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.getDefault())
                            .format(Calendar.getInstance().getTime()) + ".xml";
                    final File file = new File(backupDir, fileName);
                    taskHelper.execute(new ExportBackupTask(BackupRestoreActivity.this, file));
                } else {
                    // A name with no matching file in the backup folder falls through the exists
                    // check and nothing happens.
                    final String fileName = (String) fileSpinner.getSelectedItem();
                    final boolean replace = appendBox.isChecked() == false;
                    final File file = new File(backupDir, fileName);
                    if (file.exists()) {
                        // Replacing asks for confirmation first; appending parses the file at once
                        // with replace set to false.
                        if (replace) {
                            // replace
                            DialogBuilder.createQuestion(BackupRestoreActivity.this)
                                    .setMessage(R.string.backup_ask_restore)
                                    .setPositiveListener(new RestoreListener(BackupRestoreActivity.this, file))
                                    .show();
                        } else {
                            readBackup(file, false);
                        }
                    }
                }
            }
        });

        modeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // The mode is read from the group rather than checkedId, and decides which
                // controls are usable.
                final boolean restore = group.getCheckedRadioButtonId() == R.id.radioButtonRestore;
                fileSpinner.setEnabled(restore);
                appendBox.setEnabled(restore);

                // The delete button is shown only in restore mode and only when at least one
                // backup file is listed; without the storage permission nothing is listed.
                final boolean showDelete = restore && backupFiles != null && backupFiles.hasMoreThan(0);
                button.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);

                // Keep-last and private options only apply to a backup, so they are disabled in
                // restore mode.
                keepLastBox.setEnabled(restore == false);
                privateBox.setEnabled(restore == false);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogBuilder.createQuestion(BackupRestoreActivity.this)
                        .setMessage(R.string.backup_ask_delete)
                        .setPositiveListener(new DeleteBackupListener(BackupRestoreActivity.this, button))
                        .show();
            }
        });

        // The cap of 3 shown here matches the hasMoreThan(3) check in ExportBackupTask.onResult.
        keepLastBox.setText(getString(R.string.backup_keep_last, 3));
        keepLastBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Any change shows the license error with the same cap and forces the box back to
                // checked.
                DialogBuilder.createLicenseError(BackupRestoreActivity.this,
                        getString(R.string.pro_backup, 3)).show();
                keepLastBox.setChecked(true);
            }
        });

        // load
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 2) {
            // An empty result array, as when the request is interrupted, counts as denied.
            storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            actionButton.setEnabled(storageGranted);
            // The menu is rebuilt because onCreateOptionsMenu inflates it only when storage access
            // is granted.
            supportInvalidateOptionsMenu();

            if (storageGranted) {
                // read files
                FilenameFilter filter = (dir, name) -> isBackupFile(name);
                File directory = backupDir;
                String[] names;
                // A backup path that is a file or cannot be read gives null names and so an empty
                // list; list() returning null on an I/O error also becomes an empty array.
                if (!directory.isFile() && directory.canRead()) {
                    if (filter == null) {
                        names = directory.list();
                    } else {
                        names = directory.list(filter);
                    }
                    if (names == null) {
                        names = Strings.EMPTY_ARRAY;
                    }
                    // newest first, so the keep-last cap removes the oldest
                    Arrays.sort(names, Comparator.reverseOrder());
                } else {
                    names = null;
                }
                ArrayView files = Collections.of(names == null ? Strings.EMPTY_ARRAY : names).toArrayView();
                backupFiles = new ArrayItemList<>(files);
                // The spinner is only filled once a permission result has set backupFiles.
                updateFileSpinner();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result other than RESULT_OK for request code 7 unchecks the private box.
        if (requestCode == 7) {
            if (resultCode != RESULT_OK) {
                privateBox.setChecked(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // check if restore is enabled
        RadioButton button = (RadioButton) findViewById(R.id.radioButtonRestore);
        // Checked on every resume, so the restore option follows the current state each time the
        // screen returns.
        final boolean canRestore = MessageUtils.canRestore(this);
        button.setEnabled(canRestore);
        if (!canRestore) {
            Toast.makeText(this, R.string.backup_cannot_restore, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Without the permission no menu is inflated, so neither settings item is shown.
        if (storageGranted) {
            getMenuInflater().inflate(R.menu.menu_backup, menu);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem restore = menu.findItem(R.id.menu_restore);
        if (restore != null) {
            // Settings restore is offered only when settings.xml exists; after a settings backup
            // onPostExecute invalidates the menu so this check runs again.
            restore.setEnabled(new File(settingsDir, "settings.xml").exists());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_backup) {
            // The settings backup returns null on success or the IOException itself, and
            // onPostExecute tells them apart with instanceof.
            new AsyncTask<File, Object, Object>() {
                @Override
                protected Object doInBackground(final File... params) {
                    try {
                        Preferences settings = BackupRestoreActivity.this.prefs;
                        File file = params[0];

                        XmlDocument document = new XmlDocument();
                        // The version 2 written here is what ImportSettingsTask requires before it
                        // reads any Table children.
                        XmlNode xml = document.root("Preferences")
                                .set("savedOn", System.currentTimeMillis())
                                .set("version", 2);

                        for (Preferences.PreferenceStore table : settings.getTables()) {
                            // One Table child per preference store; ImportSettingsTask reads these
                            // children back by that name.
                            table.write(xml.addChild("Table"));
                        }

                        BackupFiles.write(document, file);
                        return null;
                    } catch (IOException exception) {
                        return exception;
                    }
                }

                @Override
                protected void onPostExecute(final Object o) {
                    if (o instanceof Exception) {
                        Exception exception = (Exception) o;
                        DialogBuilder.createWarning(BackupRestoreActivity.this)
                                .setMessage(exception.getMessage())
                                .show();
                    } else {
                        Toast.makeText(BackupRestoreActivity.this, R.string.backup_settings_done, Toast.LENGTH_SHORT).show();
                        BackupRestoreActivity.this.supportInvalidateOptionsMenu();
                    }
                }
            }.execute(new File(settingsDir, "settings.xml"));
        } else if (id == R.id.menu_restore) {
            DialogBuilder.createQuestion(this).setMessage(R.string.backup_ask_restore_settings)
                    .setPositiveListener(new RestoreSettingsListener(this)).show();
        }

        // Both menu items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter on each call from the current backupFiles; it runs after the permission
     * listing and again when an export completes.
     */
    final void updateFileSpinner() {
        final Recycling<TextHolder> adapter = new SourceAdapter<String, TextHolder>() {
            @Override
            protected TextHolder createViewHolder(final ViewGroup parent) {
                View view = BackupRestoreActivity.this.getLayoutInflater()
                        .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                return new TextHolder(view);
            }

            @Override
            protected TextHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                View view = BackupRestoreActivity.this.getLayoutInflater()
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
                return new TextHolder(view);
            }

            @Override
            protected void bindItem(final TextHolder holder, final String item, final int position) {
                // The text comes from getItem(position) rather than the item argument.
                holder.text.setText((CharSequence) getItem(position));
            }

            @Override
            public ItemList<String> createSource() {
                // An empty list shows a single placeholder string, so the spinner always has one
                // row to select.
                return backupFiles.hasMoreThan(0) ? backupFiles
                        : Collections.of(new String[]{getString(R.string.backup_nofile)});
            }
        };

        fileSpinner.setAdapter((android.widget.SpinnerAdapter) adapter.toAdapter());
    }

    // backup files are the ".xml" files of the backup folder
    private static boolean isBackupFile(final String name) {
        // Matching is case-sensitive, so a name ending in ".XML" is not listed.
        return name.endsWith(".xml");
    }

    final void readBackup(final File file, final boolean replace) {
        // The parse job goes through taskHelper, so the action button can cancel it like the
        // export.
        taskHelper.execute(new ParseBackupTask(file, replace));
    }

    /**
     * Result of parsing a backup file: messages grouped by address, kept in the order each address
     * first appears in the file.
     */
    static final class BackupData {

        final Map<String, ConversationBackup> conversations = new LinkedHashMap<>();

        final static class ConversationBackup {

            /**
             * Folder value of the last message parsed for this address, applied to the
             * conversation after the restore.
             */
            int folder;
            final Collection<TextMessage> messages = new LinkedList<>();
        }
    }

    static final class RestoreMessagesTask extends BackgroundJob {

        private final boolean notifyUpdater;
        /**
         * Entries to insert; each one holds messages of a single address, as ParseBackupTask
         * groups them.
         */
        private final Collection<BackupData.ConversationBackup> entries;
        /**
         * When true, every stored message is deleted before the entries are inserted.
         */
        private final boolean deleteFirst;

        RestoreMessagesTask(final BackupRestoreActivity activity,
                            final Collection<BackupData.ConversationBackup> entries,
                            final boolean deleteFirst) {
            super(39);
            this.notifyUpdater = activity.updaterEnabled;
            this.entries = entries;

            this.deleteFirst = deleteFirst;
        }

        @Override
        public Object doInBackground() {
            // Without an attached BackupRestoreActivity nothing is written and the result is null.
            final FragmentActivity activity = taskHost.getActivity();
            if (activity instanceof BackupRestoreActivity) {
                BackupRestoreActivity backupActivity = (BackupRestoreActivity) activity;

                try {
                    // count messages
                    int count = 0;
                    // The total message count is the maximum for every progress update below.
                    for (BackupData.ConversationBackup entry : entries) {
                        count += entry.messages.size();
                    }

                    setProgress(0, count);

                    if (deleteFirst) {
                        setStatus(R.string.backup_delete);
                        DatabaseManager dm = DatabaseManager.getInstance();
                        try {
                            DatabaseHelper helper = dm.acquire();
                            // The database is acquired only for the delete and released in
                            // finally, even if deleteAll throws.
                            helper.deleteAll();
                        } finally {
                            dm.release();
                        }
                    }

                    // A destroyed activity after the delete skips all writing, leaving only the
                    // change notice from onFinished.
                    if (!taskHost.activity.destroyed) {
                        setStatus(R.string.backup_writing);

                        DatabaseManager dm = DatabaseManager.getInstance();
                        DatabaseHelper helper = dm.acquire();

                        // write
                        SQLiteDatabase db = helper.getDatabase();
                        // Maps each conversation id to its backed-up folder, applied only after
                        // all inserts so the thread rows already exist.
                        LongSparseArray<Integer> folderMap = new LongSparseArray<>();
                        try {
                            // start
                            int n = 1;

                            // All inserts share one transaction. A break on destroy still reaches
                            // setTransactionSuccessful, so the messages inserted up to then are
                            // committed.
                            db.beginTransaction();
                            ContactLookup lookup = ContactLookup.getInstance();
                            for (BackupData.ConversationBackup entry : entries) {
                                if (taskHost.activity.destroyed) break; // done

                                long conversationId = -1;
                                Contact c = null;
                                for (TextMessage message : entry.messages) {
                                    // The thread id and contact are looked up once per entry, from
                                    // its first message, since every message in an entry has the
                                    // same address.
                                    if (conversationId < 0) {
                                        conversationId = helper.getThreadId(message.address, 1);

                                        // remember folder
                                        folderMap.put(conversationId, entry.folder);

                                        c = lookup.getContact(message.address);
                                    }

                                    if (taskHost.activity.destroyed) break; // done

                                    // Each message is moved into the looked-up thread before it is
                                    // inserted.
                                    message.threadId = conversationId;
                                    helper.insertMessage(message, 0);

                                    // update progress
                                    n++;
                                    // n starts at 1 and is raised after each insert, so the first
                                    // update comes after the 9th message; with 25 messages updates
                                    // fire at n = 10 and n = 20.
                                    if (n % 10 == 0) {
                                        setProgress(n, count);
                                    }
                                }

                                // update thread
                                if (c != null) {
                                    // Only threads whose address resolved to a contact get a
                                    // display name; an entry with no messages leaves c null and is
                                    // skipped.
                                    helper.updateThreadName(conversationId, c.getDisplayName());
                                }
                            }

                            // Progress is reset before the closing steps of id reset and folder
                            // restore.
                            setProgress(0, count);
                            helper.resetIds();

                            // restore folders
                            for (int i = 0; i < folderMap.size(); i++) {
                                // Folders are set inside the same transaction as the inserts, so
                                // they commit together.
                                helper.setConversationMode(folderMap.keyAt(i), folderMap.valueAt(i));
                            }

                            // commit
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            dm.release();
                        }

                        // Tells the lists that everything changed (32). onFinished tells them again, so
                        // this also happens when this block is skipped.
                        MessageUtils.notifyChange(taskHost.activity, 32, 0L);
                        // The sync runs only if keep-updated was enabled when the task was
                        // created.
                        if (notifyUpdater) AndroidUpdaterService.syncAll(taskHost.activity);
                    }
                } catch (final Exception exception) {
                    // Any failure in the restore is shown on the UI thread. Nothing is rethrown; the
                    // exception is the result, so onResult does not report success.
                    backupActivity.runOnUiThread(ErrorRunnable.create(backupActivity, exception));
                    return exception;
                }
            }
            return null;
        }

        @Override
        public void onResult(final Object result) {
            // Sets RESULT_OK and closes only while the task is still attached to an activity and
            // the restore did not fail.
            if (isActive() && !(result instanceof Exception)) {
                taskHost.getActivity().setResult(RESULT_OK);
                taskHost.getActivity().finish();
            }
            // The superclass handler runs for every result, after the close decision.
            super.onResult(result);
        }

        @Override
        public void onFinished(final Object result) {
            // Runs after any outcome, so the lists are told to reload even after a failure or an
            // early stop.
            MessageUtils.notifyChange(taskHost.activity, 32, 0L);
            super.onFinished(result);
        }
    }

    static final class ParseBackupTask extends BackgroundJob {

        /**
         * File to parse; its contents become a BackupData result for onResult.
         */
        private final File backupFile;
        /**
         * Kept for the restore that follows the contact dialog; the parse itself does not use it.
         */
        final boolean replaceExisting;

        ParseBackupTask(final File backupFile, final boolean replace) {
            super(7);

            this.backupFile = backupFile;
            replaceExisting = replace;
        }

        @Override
        public Object doInBackground() {
            // The UTF-8 reader is closed by try-with-resources; any parse or number error goes to
            // setError and the result is null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(backupFile), "UTF-8"))) {
                XmlPullParser xml = Xml.newPullParser();
                xml.setInput(reader);

                // parse
                return parseMessages(xml);
            } catch (Exception exception) {
                setError(exception);
            }
            return null;
        }

        private BackupData parseMessages(final XmlPullParser xml) throws IOException, XmlPullParserException {
            BackupData data = new BackupData();

            setStatus(R.string.backup_reading);

            ContactLookup.getInstance();

            int inboxSize = 0;
            TextMessage message = null;
            String content;
            String name;
            int n = 0;
            int etype;
            int folder = 0;
            // Events are read until the document ends, or until the activity is destroyed, which
            // returns the messages read so far.
            for (etype = xml.getEventType(); etype != XmlPullParser.END_DOCUMENT; etype = xml.next()) {
                if (taskHost.activity.destroyed) break; // done

                switch (etype) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = xml.getName();
                        if ("inbox".equals(name)) {
                            // The count is read from the first attribute, which is the only one
                            // ExportBackupTask writes on inbox, and becomes the progress maximum.
                            inboxSize = Integer.parseInt(xml.getAttributeValue(0));
                            setProgress(0, inboxSize);
                        } else if ("message".equals(name)) {
                            message = new TextMessage();
                            // Folder defaults to 0 when a message element has no folder attribute.
                            folder = 0;

                            // Every parsed message is marked inbox, whatever its type attribute
                            // holds.
                            message.inbox = true;
                            for (int i = 0; i < xml.getAttributeCount(); i++) {
                                final String attr = xml.getAttributeName(i);
                                final String value = xml.getAttributeValue(i);

                                // Unknown attribute names are ignored; a non-numeric date, type,
                                // flags or folder throws NumberFormatException, which ends the
                                // parse through setError.
                                if ("address".equals(attr)) {
                                    message.address = value;
                                } else if ("date".equals(attr)) {
                                    message.date = Long.parseLong(value);
                                } else if ("locked".equals(attr)) {
                                    message.locked = "1".equals(value);
                                } else if ("read".equals(attr)) {
                                    message.read = "1".equals(value);
                                } else if ("type".equals(attr)) {
                                    message.type = Integer.parseInt(value);
                                } else if ("flags".equals(attr)) {
                                    message.flags = Integer.parseInt(value);
                                } else if ("delivered".equals(attr)) {
                                    message.delivered = "1".equals(value);
                                } else if ("folder".equals(attr)) {
                                    folder = Integer.parseInt(value);
                                }
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Text outside a message, such as whitespace between elements, is skipped
                        // because message is null there and after each message's body.
                        if (message != null) {
                            // next() joins the newline, the CDATA body and the closing newline
                            // into one text event; newlines become spaces and trim drops the outer
                            // ones, so "\nhi\nthere\n" is stored as "hi there".
                            content = xml.getText().replace('\n', ' ');
                            message.setBody(content.trim());

                            // add
                            BackupData.ConversationBackup entry = data.conversations.get(message.address);
                            // A later message with an address already seen joins that earlier
                            // entry.
                            if (entry == null) {
                                data.conversations.put(message.address, entry = new BackupData.ConversationBackup());
                            }

                            // set folder
                            entry.folder = folder;

                            entry.messages.add(message);
                            message = null;

                            // update progress
                            n++;
                            if (n % 10 == 0) {
                                setProgress(n, inboxSize);
                            }
                        }
                        break;
                }
            }

            return data;
        }

        @Override
        public void onResult(final Object result) {
            // The dialog is built only while the job is attached to an activity.
            if (isActive()) {
                final BackupData data = (BackupData) result;

                final Activity activity = taskHost.getActivity();
                final ContactLookup contacts = ContactLookup.getInstance();
                // Addresses are sorted by comparing their looked-up contacts; the sorted array
                // fixes the adapter positions used below.
                final String[] addresses = data.conversations.keySet().toArray(new String[data.conversations.size()]);
                Arrays.sort(addresses, new Comparator() {
                    @Override
                    public int compare(final Object lhs, final Object rhs) {
                        final String a1 = (String) lhs;
                        final String a2 = (String) rhs;
                        final Contact c1 = contacts.getContact(a1);
                        final Contact c2 = contacts.getContact(a2);
                        return c1.compareWith(c2);
                    }
                });

                // data adapter
                Recycling<ContactHolder> adapter = new Recycling<ContactHolder>() {

                    private final Bitmap defaultAvatar = ContactLookup.getDefaultAvatar(activity);
                    private final boolean showAvatars = true;

                    @Override
                    protected ContactHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                        View view = activity.getLayoutInflater().inflate(R.layout.view_contact_single, parent, false);
                        view.findViewById(android.R.id.checkbox).setVisibility(View.VISIBLE);
                        return new ContactHolder(view);
                    }

                    @Override
                    protected void onBindViewHolder(final ContactHolder holder, final int position) {
                        final Contact contact = getContact(position);

                        ImageView avatar = (ImageView) holder.findView(android.R.id.icon);
                        TextView name = (TextView) holder.findView(android.R.id.text1);
                        TextView number = (TextView) holder.findView(android.R.id.text2);
                        number.setVisibility(contact.hasAddress() ? View.VISIBLE : View.GONE);
                        Checkable checkBox = (Checkable) holder.findView(android.R.id.checkbox);

                        // load avatar
                        ContactImageLoader loader = ContactImageLoader.getInstance();
                        // A contact without an avatar gets the shared default bitmap; others are
                        // loaded by ContactImageLoader.
                        if (showAvatars && loader.hasAvatar(contact) == false) {
                            avatar.setImageBitmap(defaultAvatar);
                        } else {
                            loader.loadAvatar(avatar, contact);
                        }

                        // update name
                        name.setText(contact.name + (contact.starred ? "*" : ""));

                        // update address
                        number.setText(addresses[position]);

                        // update checkbox
                        checkBox.setChecked(isSelected(position));
                    }

                    private Contact getContact(final int position) {
                        final String address = addresses[position];
                        return contacts.getContact(address);
                    }

                    @Override
                    public Object getItem(final int position) {
                        return getContact(position);
                    }

                    @Override
                    public int getItemCount() {
                        return addresses.length;
                    }

                    @Override
                    protected void onItemClick(final View v, final int position) {
                        // A tap toggles that position in the selection and redraws the row.
                        getSelection().toggle(position);
                        notifyItemChanged(position);
                    }
                };

                // select all
                Recycling.Selection selection = adapter.getSelection();
                // Every contact starts selected, so confirming at once keeps all conversations.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (!selection.selected.get(i, false)) {
                        selection.selected.put(i, true);
                        adapter.notifyItemChanged(i);
                    }
                }

                // dialog
                final DialogBuilder dialog = DialogBuilder.createListView(activity, ActionMenuBuilder.create(adapter), null)
                        .setMessage(SelectContactsMessage.get());
                // The listener gets the same sorted addresses array, so selection positions map
                // back to BackupData keys.
                dialog.setPositiveListener(new SelectContactsListener(BackupRestoreActivity.ParseBackupTask.this, adapter, data, addresses));

                dialog.show();
                super.onResult(result);
            }
        }
    }

    static final class ExportBackupTask extends BackgroundJob {

        /**
         * Same list object as the activity's backupFiles, so names added in onResult show up in
         * the activity.
         */
        private final ArrayItemList<String> backupFiles;
        private final boolean keepLast;
        private final boolean privateOnly;
        private final File file;
        /**
         * Columns asked for by the private-only query; the loop below finds each one by name.
         */
        private static final String[] messageColumns = {"address", "date", "locked", "read", "type", "flags", "body", "delivered", "conversationId"};

        ExportBackupTask(final BackupRestoreActivity activity,
                         final File file) {

            super(39);
            keepLast = activity.keepLastBox.isChecked();
            privateOnly = activity.privateBox.isChecked();
            backupFiles = activity.backupFiles;
            this.file = file;
        }

        @Override
        public Object doInBackground() {
            DatabaseManager dm = DatabaseManager.getInstance();
            final DatabaseHelper helper = dm.acquire();
            Cursor cursor;
            // Private-only export keeps rows whose folder is not -1, ordered by _id; otherwise
            // every message comes from queryAll.
            if (privateOnly) {
                cursor = helper.getDatabase().query("Message",
                        messageColumns, "folder!= ?", StringArrays.of(-1), null, null, "_id");
            } else {
                cursor = helper.queryAll();
            }

            // The row count is both the progress maximum and the inbox count attribute that
            // ParseBackupTask uses as its progress maximum.
            int size = cursor.getCount();
            setProgress(0, size);

            Writer writer = null;
            try {
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

                    TextBlock xml = new IndentedTextBlock();
                    xml.header("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
                    xml.append("<inbox count=\"" + size + "\">").indent(false);

                    // columns
                    int n = 0;
                    final int addrCol = cursor.getColumnIndex("address");
                    final int dateCol = cursor.getColumnIndex("date");
                    final int lockedCol = cursor.getColumnIndex("locked");
                    final int readCol = cursor.getColumnIndex("read");
                    final int typeCol = cursor.getColumnIndex("type");
                    final int flagsCol = cursor.getColumnIndex("flags");
                    final int bodyCol = cursor.getColumnIndex("body");
                    final int deliveredCol = cursor.getColumnIndex("delivered");
                    final int threadCol = cursor.getColumnIndex("conversationId");

                    // cache
                    LruCache<Long, Conversation> cache = new LruCache<Long, Conversation>(20) {
                        @Override
                        protected Conversation create(final Long key) {
                            return helper.getConversation(key);
                        }
                    };

                    while (cursor.moveToNext()) {
                        // A destroyed activity stops the loop; the rows written so far are still
                        // closed with the end tag and written out.
                        if (taskHost.activity.destroyed) break; // done

                        setProgress(n++, size); // update

                        // get conversation - to save the folder
                        Conversation c = cache.get(cursor.getLong(threadCol));
                        xml.newLine();
                        xml.append("<message");
                        xml.append(" address=\"", escapeAttribute(cursor.getString(addrCol)), "\"");
                        xml.append(" date=\"", cursor.getString(dateCol), "\"");
                        xml.append(" locked=\"", cursor.getString(lockedCol), "\"");
                        xml.append(" read=\"", cursor.getString(readCol), "\"");
                        xml.append(" type=\"", cursor.getString(typeCol), "\"");
                        xml.append(" flags=\"", cursor.getString(flagsCol), "\"");
                        xml.append(" delivered=\"", cursor.getString(deliveredCol), "\"");
                        // The conversation mode is saved as the folder attribute, which the
                        // restore applies through setConversationMode.
                        xml.append(" folder=\"", c.mode, "\"");
                        xml.append(">").newLine()
                                // content
                                .append("<![CDATA[", escapeCdata(cursor.getString(bodyCol)), "]]>");
                        xml.newLine().append("</message>");
                    }
                    xml.endBlock().append("</inbox>");

                    // The whole document is built in memory and then written to the file in one
                    // step.
                    xml.writeTo(writer);
                } catch (Exception exception) {
                    setError(exception);
                }
            } finally {
                // The database, writer and cursor are released whether the export succeeded,
                // failed or stopped early.
                dm.release();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                cursor.close();
            }
            // The file name is the result even after an error, and onResult adds it to the list.
            return file.getName();
        }

        // keeps an attribute value from breaking out of its quotes
        private static String escapeAttribute(final String value) {
            // Ampersands are escaped first so the entities added after them are not escaped again;
            // null stays null.
            return value == null ? null : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        }

        // keeps a body from closing its CDATA section
        private static String escapeCdata(final String value) {
            // "a]]>b" becomes "a]]]]><![CDATA[>b": two CDATA sections that the parser joins back
            // into "a]]>b".
            return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
        }

        @Override
        public void onFinished(final Object result) {
            super.onFinished(result);

            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void onResult(final Object result) {
            if (isActive()) {
                final String fileName = (String) result;

                // add
                backupFiles.add(0, fileName);

                // remove last, if necessary
                if (backupFiles.hasMoreThan(3)) {
                    if (keepLast) {
                        String fName = backupFiles.remove(backupFiles.count() - 1);
                        File f = new File(StorageUtils.getBackupDir(), fName);
                        f.delete();
                    }
                }

                super.onResult(result);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();

            // The spinner is refreshed from the updated list before the activity closes.
            final FragmentActivity activity = taskHost.getActivity();
            if (activity instanceof BackupRestoreActivity) {
                BackupRestoreActivity backupActivity = (BackupRestoreActivity) activity;
                backupActivity.updateFileSpinner();
                backupActivity.finish();
            }
        }
    }
}
