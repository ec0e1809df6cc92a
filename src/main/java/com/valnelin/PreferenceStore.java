/*
 * Declares a preference store that extends SharedPreferences with typed reads by key, a Uri read
 * and an export to a file that may throw IOException. Its Editor subtype returns the Editor from
 * each write, remove and clear method, so calls can be chained before apply or commit.
 */
package com.valnelin;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public interface PreferenceStore extends SharedPreferences
{
    interface Editor extends SharedPreferences.Editor
    {
        Editor writeString(String key, String value);
        Editor writeInt(String key, int value);
        Editor writeLong(String key, long value);
        Editor removeKey(String key);
        Editor clearAll();
        Editor writeBoolean(String key, boolean value);
        @Override void apply();
        @Override boolean commit();
        Editor putStringAlias(String key, String value);
    }
    
    Editor openEditor();
    String readString(String key);
    String readRawString(String key);
    int readInt(String key);
    long readLong(String key);
    boolean readBoolean(String key);
    float readFloat(String key);
    Uri getUri(String key);
    void exportTo(File file) throws IOException;
}
