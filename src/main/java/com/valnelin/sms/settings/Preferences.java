package com.valnelin.sms.settings;

import android.content.Context;
import android.content.SharedPreferences;

import lib.common.xml.XmlNode;

import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings, kept in SharedPreferences. The object itself is the main store ("Preferences");
 * other tables are named stores: "_default" (conversation look), "_popup", notification settings
 * ("Notifications", "_error", "_delivered"), "Signatures" (address to text) and per-contact stores
 * ("Notifications_" or "Appearances_" + address) that carry their section and address as kind.
 */
public class Preferences extends BaseStore
{
    /** Defaults of the keys that callers read without one. */
    static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();
    static {
        for (String key : new String[] { "trashEnabled", "askConfirmOnDeletion", "showUndobarOnDelete",
                "composeFloatingButton", "keepAndroidMessagesUpdated", "showClearOnEditText", "quickReplyInPopup",
                "closePopupWhenSending", "hyperlinkInPopup", "hideTimeWhenCloseToEachOther" }) {
            DEFAULTS.put(key, true);
        }
        DEFAULTS.put("message_style", 2);
        DEFAULTS.put("message_inboxTextSize", 16);
        DEFAULTS.put("message_outboxTextSize", 16);
        DEFAULTS.put("message_dateTextSize", 12);
        DEFAULTS.put("editBox_textSize", 16);
        DEFAULTS.put("popup_textSize", 16);
        DEFAULTS.put("popup_titleSize", 18);
        DEFAULTS.put("message_linkTextColor", 0xFF33B5E5);
        DEFAULTS.put("popup_linkTextColor", 0xFF33B5E5);
        DEFAULTS.put("globalNotificationType", 2);
        DEFAULTS.put("privacyMode", 3);
        DEFAULTS.put("fontPackServer", "http://fonts.example/packs/");
    }

    /** Suffix of the flag that marks a string written by putStringAlias. */
    static final String ALIAS = ":alias";

    private static final String NOTIFICATIONS = "Notifications";
    private static final String APPEARANCES = "Appearances";
    private static final String SIGNATURES = "Signatures";

    private static Preferences instance;

    final Context context;
    /** Every table ever opened: name to "kindName\nkindValue" ("" for a plain table). */
    private final SharedPreferences index;
    private final Map<String, PreferenceStore> tables = new HashMap<String, PreferenceStore>();

    /** The private conversations stay locked until the password is entered in this run. */
    public boolean privateLocked = true;
    /** A private-folder PIN is stored. */
    public boolean privacyEnabled;

    private Preferences(Context context)
    {
        super(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
        this.context = context;
        this.index = context.getSharedPreferences("_tables", Context.MODE_PRIVATE);
        reload();
    }

    /** Reads the tables again from their files, which were deleted or replaced under the app (e.g. by Manage space). */
    public synchronized void reload()
    {
        Set<String> names = new HashSet<String>(tables.keySet());
        names.addAll(Arrays.asList("Preferences", "_tables"));
        for (String name : names) {
            context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        }
        privacyEnabled = prefs.contains("encryptedPrivatePassword");
    }

    public static synchronized Preferences getInstance()
    {
        final Context context = SmartSMSApplication.getInstance();
        if (instance == null || instance.context != context) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public synchronized PreferenceStore getStore(String name)
    {
        return table(name, null, null, false);
    }

    /** A table that belongs to a kind, e.g. the per-contact stores (kind name = section, value = address). */
    public synchronized PreferenceStore getStore(String name, String kindName, String kindValue)
    {
        return table(name, kindName, kindValue, false);
    }

    private PreferenceStore table(String name, String kindName, String kindValue, boolean notification)
    {
        PreferenceStore store = tables.get(name);
        if (store == null || (notification && !(store instanceof NotificationSetting))) {
            if (kindName == null && index.contains(name)) {
                String[] kind = index.getString(name, "").split("\n", -1);
                if (kind.length == 2) {
                    kindName = kind[0];
                    kindValue = kind[1];
                }
            }
            SharedPreferences prefs = "Preferences".equals(name) ? this.prefs
                    : context.getSharedPreferences(name, Context.MODE_PRIVATE);
            store = notification ? new NotificationSetting(prefs, name, kindName, kindValue)
                    : new PreferenceStore(prefs, name, kindName, kindValue);
            tables.put(name, store);
        }
        if (!index.contains(name)) {
            index.edit().putString(name, kindName == null ? "" : kindName + "\n" + kindValue).apply();
        }
        return store;
    }

    /** Every table of the settings, the main store first. */
    public synchronized List<PreferenceStore> getTables()
    {
        Set<String> names = new HashSet<String>(index.getAll().keySet());
        names.addAll(Arrays.asList("Preferences", "_default", "_popup", NOTIFICATIONS, SIGNATURES));
        List<PreferenceStore> list = new ArrayList<PreferenceStore>();
        list.add(getStore("Preferences"));
        names.remove("Preferences");
        for (String name : names) {
            list.add(getStore(name));
        }
        return list;
    }

    /** A notification section, e.g. "_error" or "_delivered". */
    public synchronized NotificationSetting getSetting(String name)
    {
        return (NotificationSetting) table(name, null, null, true);
    }

    /** The contact's own notification settings, else the common ones. */
    public synchronized NotificationSetting getNotificationSetting(String address)
    {
        String name = NOTIFICATIONS + "_" + address;
        return (NotificationSetting) (isOverride(name) ? table(name, NOTIFICATIONS, address, true)
                : table(NOTIFICATIONS, null, null, true));
    }

    /** The contact's own conversation look, else the common one ("_default"). */
    public synchronized PreferenceStore getConversationSettings(Contact contact)
    {
        String name = APPEARANCES + "_" + contact.address;
        return isOverride(name) ? getStore(name, APPEARANCES, contact.address) : getStore("_default");
    }

    private boolean isOverride(String name)
    {
        return index.contains(name) && !table(name, null, null, false).getAll().isEmpty();
    }

    public synchronized Map<Contact, NotificationSetting> getNotificationOverrides()
    {
        Map<Contact, NotificationSetting> map = new LinkedHashMap<Contact, NotificationSetting>();
        for (Map.Entry<Contact, PreferenceStore> e : overrides(NOTIFICATIONS).entrySet()) {
            map.put(e.getKey(), getNotificationSetting(e.getKey().address));
        }
        return map;
    }

    public synchronized Map<Contact, PreferenceStore> getAppearanceOverrides()
    {
        return overrides(APPEARANCES);
    }

    private Map<Contact, PreferenceStore> overrides(String section)
    {
        Map<Contact, PreferenceStore> map = new LinkedHashMap<Contact, PreferenceStore>();
        for (Map.Entry<String, ?> e : index.getAll().entrySet()) {
            String[] kind = String.valueOf(e.getValue()).split("\n", -1);
            if (kind.length == 2 && section.equals(kind[0]) && isOverride(e.getKey())) {
                Contact contact = ContactLookup.getInstance().getContact(kind[1]);
                if (contact != null) map.put(contact, getStore(e.getKey()));
            }
        }
        return map;
    }

    /** Clears the contact's own settings of a section ("Notifications" or "Appearances"). */
    public synchronized void removeContactSettings(String section, String address)
    {
        String name = section + "_" + address;
        if (index.contains(name)) {
            Editor editor = getStore(name).openEditor();
            editor.mode = 1;
            editor.commit();
        }
    }

    public synchronized Map<Contact, String> getSignatureOverrides()
    {
        Map<Contact, String> map = new LinkedHashMap<Contact, String>();
        for (Map.Entry<String, ?> e : getStore(SIGNATURES).getAll().entrySet()) {
            Contact contact = ContactLookup.getInstance().getContact(e.getKey());
            if (contact != null) map.put(contact, String.valueOf(e.getValue()));
        }
        return map;
    }

    /** The contact's own signature, else the common one (key "signature"). */
    public String getSignature(Contact contact)
    {
        return getStore(SIGNATURES).getString(contact.address, getString("signature"));
    }

    /** Sets the contact's own signature; null removes it. */
    public void setSignature(Contact contact, String signature)
    {
        getStore(SIGNATURES).openEditor().putString(contact.address, signature).commit();
    }

    /** Drops the font choices (keys ending in "TextFamily" or "textFamily") whose font file is no longer in the store. */
    public synchronized void applyFonts(com.valnelin.sms.font.FontStore fonts)
    {
        for (PreferenceStore table : getTables()) {
            Editor editor = table.openEditor();
            for (Map.Entry<String, ?> e : table.getAll().entrySet()) {
                if (e.getKey().toLowerCase().endsWith("textfamily") && e.getValue() instanceof String
                        && new java.io.File((String) e.getValue()).isAbsolute() && !fonts.contains((String) e.getValue())) {
                    editor.remove(e.getKey());
                }
            }
            if (!editor.values.isEmpty()) editor.commit();
        }
    }

    /** True once for each version of the item id (tutorial, changelog, ...). */
    public synchronized boolean shouldShowOnce(int id, int version)
    {
        if (prefs.getInt("showOnce_" + id, 0) >= version) return false;
        openEditor().writeInt("showOnce_" + id, version).commit();
        return true;
    }

    public void setViewState(int state)
    {
        openEditor().writeInt("viewState", state).apply();
    }

    /** The activity theme chosen in the "_default" store (key "theme": odd values are light). */
    public int getThemeId()
    {
        return (getStore("_default").getInt("theme") & 1) == 1 ? R.style.Theme_Lighttheme : R.style.Theme_Darktheme;
    }

    /** Id of a resource of this app named in the settings, e.g. ("anim", "slide_out"); 0 when there is none. */
    public int getResourceId(String type, String name)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Parses a value written by PreferenceStore.write: type 0 String, 1 int, 2 long, 3 float, 4 boolean, 5 string set. */
    public static Object parseValue(String text, int type)
    {
        switch (type) {
            case 1: return Integer.valueOf(text.trim());
            case 2: return Long.valueOf(text.trim());
            case 3: return Float.valueOf(text.trim());
            case 4: return Boolean.valueOf(text.trim());
            case 5: return new HashSet<String>(text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n")));
            default: return text;
        }
    }

    static int typeOf(Object value)
    {
        return value instanceof Integer ? 1 : value instanceof Long ? 2 : value instanceof Float ? 3
                : value instanceof Boolean ? 4 : value instanceof Set ? 5 : 0;
    }

    /** A named table of the settings. */
    public static class PreferenceStore extends BaseStore
    {
        public final String name;
        final String kindName;
        final String kindValue;

        PreferenceStore(SharedPreferences prefs, String name, String kindName, String kindValue)
        {
            super(prefs);
            this.name = name;
            this.kindName = kindName;
            this.kindValue = kindValue;
        }

        public float getTextSize(String key)
        {
            return getInt(key);
        }

        /** Writes the table (name, kind, and one Value element per key with its type) for the settings backup. */
        public void write(XmlNode node)
        {
            node.set("name", name);
            if (kindName != null) {
                node.set("kindName", kindName).set("kindValue", kindValue);
            }
            for (Map.Entry<String, ?> e : getAll().entrySet()) {
                Object value = e.getValue();
                node.addChild("Value").set("key", e.getKey()).set("type", typeOf(value))
                        .setText(value instanceof Set ? String.join("\n", (Set<String>) value) : String.valueOf(value));
            }
        }
    }

    /** A notification section: the common one, "_error", "_delivered", or a contact's own. */
    public static class NotificationSetting extends PreferenceStore
    {
        NotificationSetting(SharedPreferences prefs, String name, String kindName, String kindValue)
        {
            super(prefs, name, kindName, kindValue);
        }
    }

    /**
     * Collects changes in values (null removes a key) and writes them on commit or apply. With mode 1 the
     * table is emptied first.
     */
    public static class Editor implements com.valnelin.PreferenceStore.Editor
    {
        final BaseStore store;
        public int mode;
        public final Map<String, Object> values = new LinkedHashMap<String, Object>();

        Editor(BaseStore store)
        {
            this.store = store;
        }

        public Editor writeString(String key, String value) { return putString(key, value); }
        public Editor writeInt(String key, int value) { return putInt(key, value); }
        public Editor writeLong(String key, long value) { return putLong(key, value); }
        public Editor writeBoolean(String key, boolean value) { return putBoolean(key, value); }
        public Editor removeKey(String key) { return remove(key); }
        public Editor clearAll() { return clear(); }

        /** Stores the name of another key, whose string readString returns for this key. */
        public Editor putStringAlias(String key, String value)
        {
            values.put(key, value);
            values.put(key + ALIAS, true);
            return this;
        }

        public Editor putString(String key, String value)
        {
            values.put(key, value);
            if (store.prefs.contains(key + ALIAS)) values.put(key + ALIAS, null);
            return this;
        }

        public Editor putStringSet(String key, Set<String> value) { values.put(key, value); return this; }
        public Editor putInt(String key, int value) { values.put(key, value); return this; }
        public Editor putLong(String key, long value) { values.put(key, value); return this; }
        public Editor putFloat(String key, float value) { values.put(key, value); return this; }
        public Editor putBoolean(String key, boolean value) { values.put(key, value); return this; }
        public Editor remove(String key) { values.put(key, null); return this; }
        public Editor clear() { mode = 1; return this; }

        @SuppressWarnings("unchecked")
        private SharedPreferences.Editor prepare()
        {
            SharedPreferences.Editor editor = store.prefs.edit();
            if (mode == 1) editor.clear();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object value = e.getValue();
                String key = e.getKey();
                if (value == null) editor.remove(key);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else if (value instanceof Float) editor.putFloat(key, (Float) value);
                else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
                else editor.putString(key, value.toString());
            }
            return editor;
        }

        public boolean commit() { return prepare().commit(); }
        public void apply() { prepare().apply(); }
    }
}
