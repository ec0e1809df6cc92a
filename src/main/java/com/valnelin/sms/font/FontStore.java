package com.valnelin.sms.font;

import android.content.Context;

import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.free.R;
import com.valnelin.sms.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The fonts the appearance screens offer: those found by the font scanner and those of downloaded
 * font packs, kept in the file "fonts.txt" (one "package\tpath\tname" line each). The packs that can
 * be downloaded are named in R.array.prefs_font_packs.
 */
public final class FontStore {

    private static FontStore instance;

    private final Context context;
    private final List<FontEntry> fonts = new ArrayList<>();

    /** A font: a file (packageName null) or an asset of an installed package. */
    public static final class FontEntry {
        public final String packageName;
        public final String path;
        public final String name;

        public FontEntry(String path, String name) {
            this(null, path, name);
        }

        public FontEntry(String packageName, String path, String name) {
            this.packageName = packageName;
            this.path = path;
            this.name = name;
        }
    }

    /** A pack of fonts on the font server, installed into the fonts folder as folderName. */
    public static final class FontPack {
        public final String language;
        public final String name;
        public final String folderName;
        public boolean installed;

        FontPack(String language, String name, String folderName) {
            this.language = language;
            this.name = name;
            this.folderName = folderName;
        }
    }

    private FontStore(Context context) {
        this.context = context;
        File file = getFile();
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split("\t", -1);
                    if (parts.length == 3) fonts.add(new FontEntry(parts[0].isEmpty() ? null : parts[0], parts[1], parts[2]));
                }
            } catch (IOException e) {
                fonts.clear();
            }
        }
    }

    /** The store of the running app (a service asks from its field initializer, before it has a context). */
    public static synchronized FontStore getInstance(Context context) {
        if (instance == null || instance.context != SmartSMSApplication.getInstance()) instance = new FontStore(SmartSMSApplication.getInstance());
        return instance;
    }

    private File getFile() {
        return new File(context.getFilesDir(), "fonts.txt");
    }

    public synchronized List<FontEntry> getFonts() {
        return new ArrayList<>(fonts);
    }

    /** Adds the fonts (one entry per path) and stores the list. */
    public synchronized void addFonts(Collection<FontEntry> entries) {
        for (FontEntry entry : entries) {
            if (!contains(entry.path)) fonts.add(entry);
        }
        save(context);
    }

    public synchronized boolean contains(String path) {
        for (FontEntry font : fonts) if (font.path.equals(path)) return true;
        return false;
    }

    public synchronized void clear() {
        fonts.clear();
    }

    public synchronized void save(Context context) {
        try (Writer writer = new FileWriter(getFile())) {
            for (FontEntry font : fonts) {
                writer.write((font.packageName == null ? "" : font.packageName) + "\t" + font.path + "\t" + font.name + "\n");
            }
        } catch (IOException e) {
            getFile().delete();
        }
    }

    public List<FontPack> getFontPacks() {
        String[] packs = context.getResources().getStringArray(R.array.prefs_font_packs);
        List<FontPack> list = new ArrayList<>();
        for (String language : packs) list.add(getFontPack(language));
        return list;
    }

    /** The pack of a language (e.g. "latin"); installed when its folder exists. */
    public FontPack getFontPack(String language) {
        FontPack pack = new FontPack(language, language, "fontpack_" + language);
        pack.installed = new File(StorageUtils.getFontsDir(context), pack.folderName).isDirectory();
        return pack;
    }
}
