/*
 * Wraps one SharedPreferences file and answers typed reads with the default registered for the key
 * in Preferences.DEFAULTS. The two-argument SharedPreferences methods pass the caller's default
 * straight through. readString follows alias keys and getUri builds on it. exportTo writes every
 * table of the Preferences instance, not only this store.
 */
package com.valnelin.sms.settings;

import android.content.SharedPreferences;
import android.net.Uri;

import lib.common.xml.XmlDocument;
import lib.common.xml.XmlNode;

import com.valnelin.io.BackupFiles;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * One settings store over a SharedPreferences file. Reads without a default take the default of the
 * key from Preferences.DEFAULTS; edits go through Preferences.Editor.
 */
abstract class BaseStore implements com.valnelin.PreferenceStore
{
    final SharedPreferences prefs;

    BaseStore(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    static Object defaultOf(String key)
    {
        return Preferences.DEFAULTS.get(key);
    }

    public boolean getBoolean(String key)
    {
        Object d = defaultOf(key);
        // A missing or non-Boolean default reads as false.
        return prefs.getBoolean(key, d instanceof Boolean && (Boolean) d);
    }

    public int getInt(String key)
    {
        Object d = defaultOf(key);
        // A default of any Number type is converted with intValue, so a Long default of 30 reads
        // as 30; no default, or a non-number one, gives 0.
        return prefs.getInt(key, d instanceof Number ? ((Number) d).intValue() : 0);
    }

    public long getLong(String key)
    {
        Object d = defaultOf(key);
        return prefs.getLong(key, d instanceof Number ? ((Number) d).longValue() : 0L);
    }

    public String getString(String key)
    {
        Object d = defaultOf(key);
        // A non-String default, or none, reads as null.
        return prefs.getString(key, d instanceof String ? (String) d : null);
    }

    // com.valnelin.PreferenceStore

    @Override public Preferences.Editor openEditor() { return new Preferences.Editor(this); }
    @Override public Preferences.Editor edit() { return openEditor(); }

    /** A string written with putStringAlias names another key, whose string is returned. */
    @Override public String readString(String key)
    {
        String value = getString(key);
        // The alias flag is stored under key + Preferences.ALIAS. When it is true, the value is
        // read again as a key: if "tone" holds "baseTone" with the flag set, the result is
        // readString("baseTone"), and chains of aliases are followed the same way.
        return (value != null && prefs.getBoolean(key + Preferences.ALIAS, false)) ? readString(value) : value;
    }

    @Override public String readRawString(String key) { return getString(key); }
    @Override public int readInt(String key) { return getInt(key); }
    @Override public long readLong(String key) { return getLong(key); }
    @Override public boolean readBoolean(String key) { return getBoolean(key); }

    @Override public float readFloat(String key)
    {
        Object d = defaultOf(key);
        return prefs.getFloat(key, d instanceof Number ? ((Number) d).floatValue() : 0f);
    }

    @Override public Uri getUri(String key)
    {
        // This goes through readString, so an aliased key yields the target's URI; an absent value
        // gives null rather than a Uri.
        String value = readString(key);
        return value == null ? null : Uri.parse(value);
    }

    /** Writes the whole settings (every table) in the format the settings restore reads. */
    @Override public void exportTo(File file) throws IOException
    {
        XmlDocument document = new XmlDocument();
        // The root records the save time in milliseconds and format version 2, and each table
        // writes itself into its own Table child.
        XmlNode xml = document.root("Preferences").set("savedOn", System.currentTimeMillis()).set("version", 2);
        for (Preferences.PreferenceStore table : Preferences.getInstance().getTables()) {
            table.write(xml.addChild("Table"));
        }
        BackupFiles.write(document, file);
    }

    // SharedPreferences

    @Override public Map<String, ?> getAll() { return prefs.getAll(); }
    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return prefs.contains(key); }

    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
