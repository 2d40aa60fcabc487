/*
 * Keeps several named key/value stores inside one app-private SharedPreferences file, each store
 * saved as a single encoded string under its own name. getInstance creates a process-wide
 * singleton, and getStore returns a cached PreferenceStore for a name. That store is built from
 * the saved string, moved over from a standalone preferences file of the same name, or created
 * empty. A PreferenceStore changes only its in-memory map until save writes the whole map back
 * through its editor. CollectionSerializer turns maps, sets and queues into brace-and-quote text
 * and back, and reset wipes the cache, the file and the singleton.
 */
package com.nornera.android.core.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesManager
{

    /**
     * Created lazily by getInstance; reset sets it back to null so the next getInstance builds a
     * new manager from the context it is given.
     */
    private static SharedPreferencesManager instance;

    private static final String TAG = Logger.getTag(SharedPreferencesManager.class);
    static final String PREFERENCES_NAME = "SDK_SHARED_PREFERENCES";
    SharedPreferences preferences;
    /**
     * The first %s is the package name and the second is the preferences name; the path lets the
     * code test for and delete the XML file directly on disk.
     */
    @SuppressLint("SdCardPath") static final String SHARED_PREFS_PATH_FORMAT
            = "/data/data/%s/shared_prefs/%s.xml";

    /**
     * Holds one PreferenceStore per name so that repeated getStore calls share the same in-memory
     * values; clearCache swaps in a new map instead of emptying this one.
     */
    private ConcurrentHashMap<String, PreferenceStore> cache = new ConcurrentHashMap<>();

    private SharedPreferencesManager(Context context)
    {
        AppContext.setContext(context);
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; any context passed
     * after the first successful call is ignored.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    void clearCache()
    {
        cache = new ConcurrentHashMap<>();
    }

    @SuppressLint("CommitPrefEdits")
    public PreferenceStore getStore(String key)
    {
        if (key == null)
        {
            return null;
        }
        PreferenceStore store = cache.get(key);

        if (store == null)
        {
            // The stored value is the serializeMap text of the whole store, for example
            // n:3;s:"abc";.
            String data = preferences.getString(key, null);
            if (data != null)
            {
                try
                {
                    // deserializeMap returns null only if UTF-8 is unsupported; in that case
                    // nothing is cached and this method returns null. A malformed percent escape
                    // makes URLDecoder throw IllegalArgumentException, which is handled below.
                    ConcurrentHashMap<String, Object> entries = CollectionSerializer.deserializeMap(data);
                    if (entries != null)
                    {
                        store = new PreferenceStore(key, preferences.edit(), entries);
                        cache.put(key, store);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // The unreadable string is removed before the exception is rethrown, so the
                    // next call for this name falls through to the branches below instead of
                    // failing again.
                    commitEditor(preferences.edit().remove(key));
                    throw e;
                }
            }
            else if (sharedPrefsExists(key, AppContext.getContext().getPackageName()))
            {
                // Migrate a legacy standalone preferences file into the shared SDK preferences
                SharedPreferences preferences = AppContext.getContext()
                        .getSharedPreferences(key, Context.MODE_PRIVATE);
                // The local preferences here is the standalone file, but fromPreferences builds
                // the store on the field's editor, so save writes the moved values into the SDK
                // file.
                store = fromPreferences(preferences, key);
                cache.put(key, store);
                // The standalone file is cleared and deleted only after save reports success. Off
                // the main thread a failed commit therefore leaves the old data in place.
                if (store.save())
                {
                    commitEditor(preferences.edit().clear());
                    deleteSharedPrefs(key, AppContext.getContext().getPackageName());
                }
            }
            else
            {
                // A new name gets an empty store; nothing is written to disk until save is called.
                store = new PreferenceStore(key, preferences.edit());
                cache.put(key, store);
            }
        }
        else
        {
            // On a cache hit, any standalone preferences file named after the key is removed from
            // disk if it still exists.
            deleteSharedPrefs(key, AppContext.getContext().getPackageName());
        }

        return store;
    }

    @SuppressLint("CommitPrefEdits")
    PreferenceStore fromPreferences(SharedPreferences preferences, String key)
    {
        // Copies every entry that has a non-null key and value. String sets are converted to
        // serializeSet text so that getSetOrDefault can read them back. Other types such as
        // Integer, Long, Float, Boolean and String stay as boxed objects until the next save turns
        // them into text.
        ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();
        Set<? extends Map.Entry<String, ?>> entries = preferences.getAll().entrySet();
        for (Map.Entry<String, ?> entry : entries)
        {
            String k = entry.getKey();
            Object v = entry.getValue();
            if (v instanceof Set)
            {
                v = CollectionSerializer.serializeSet((Set<String>)v);
            }
            if (k != null && v != null)
            {
                values.put(k, v);
            }
        }
        return new PreferenceStore(key, this.preferences.edit(), values);
    }

    static boolean sharedPrefsExists(String key, String packageName)
    {
        File file = new File(String.format(SHARED_PREFS_PATH_FORMAT, packageName, key));
        return file.exists();
    }

    private static void deleteSharedPrefs(String key, String packageName)
    {
        File file = new File(String.format(SHARED_PREFS_PATH_FORMAT, packageName, key));
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * On the main thread apply() writes in the background and true is returned without knowing the
     * outcome. On other threads commit() blocks and returns the real result.
     */
    private static boolean commitEditor(SharedPreferences.Editor editor)
    {
        if (Validator.isMainThread())
        {
            editor.apply();
            return true;
        }
        else
        {
            return editor.commit();
        }
    }

    /**
     * URL-encoding keys and quoted values turns ':', ';', ',' and '"' inside the data into %XX
     * escapes, so the separators in the output can only come from the format itself.
     */
    static class CollectionSerializer
    {
        private final static String OPEN_BRACE = "{";
        private final static String CLOSE_BRACE = "}";
        private final static String KEY_VALUE_SEPARATOR = ":";
        private final static String ENTRY_SEPARATOR = ";";
        private final static String ITEM_SEPARATOR = ",";
        private final static char QUOTE = '\"';
        private final static String NULL_TOKEN = "null";

        private final static String TAG = Logger.getTag(CollectionSerializer.class);

        /**
         * Writes each entry as key:value; with the key URL-encoded. String values are quoted and
         * encoded, and other values are written through toString. For example, {"a b"="x", n=3}
         * becomes a+b:"x";n:3; with entry order following the map's iteration.
         */
        static String serializeMap(ConcurrentHashMap<String, Object> map)
        {
            StringBuilder builder = new StringBuilder();
            Set<ConcurrentHashMap.Entry<String, Object>> entries = map.entrySet();
            for (ConcurrentHashMap.Entry<String, Object> entry : entries)
            {
                Object value = entry.getValue();
                try
                {
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append(KEY_VALUE_SEPARATOR);
                    // A stored set or queue is already a String, so it is encoded again as a
                    // whole. For example, {"a",} is written as "%7B%22a%22%2C%7D".
                    if (value != null && value instanceof String)
                    {
                        builder.append(QUOTE)
                                .append(URLEncoder.encode(value.toString(), "UTF-8"))
                                .append(QUOTE);
                    }
                    else
                    {
                        builder.append(value);
                    }
                    builder.append(ENTRY_SEPARATOR);
                }
                catch (UnsupportedEncodingException e)
                {
                    // Abandons the whole map; save then sees null and returns false without
                    // writing.
                    return null;
                }
            }
            return builder.toString();
        }

        static ConcurrentHashMap<String, Object> deserializeMap(String serializedMap)
        {
            ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<>();
            // String.split drops the trailing empty piece left by the final ';'. An empty input
            // yields one empty piece, which has no ':' and is skipped, so the result is an empty
            // map.
            String[] entryStrings = serializedMap.split(ENTRY_SEPARATOR);
            for (String entryString : entryStrings)
            {
                String[] entry = entryString.split(KEY_VALUE_SEPARATOR);
                try
                {
                    // Pieces that do not split into exactly one key and one value are skipped
                    // silently.
                    if (entry.length == 2)
                    {
                        if (entry[1].length() >= 2 && entry[1].charAt(0) == QUOTE)
                        {
                            entries.put(URLDecoder.decode(entry[0], "UTF-8"),
                                    URLDecoder.decode(entry[1].substring(1, entry[1].length() - 1), "UTF-8"));
                        }
                        else
                        {
                            // Unquoted values such as 3 or true come back as the Strings "3" and
                            // "true". This is why every typed getter accepts a String and parses
                            // it.
                            entries.put(URLDecoder.decode(entry[0], "UTF-8"),
                                    URLDecoder.decode(entry[1], "UTF-8"));
                        }
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return entries;
        }

        /**
         * Produces { followed by "encoded", for each element and then }, keeping a trailing comma.
         * A null element is written as the bare word null. For example, {a, "b c"} gives
         * {"a","b+c",} and an empty set gives {}.
         */
        static String serializeSet(Set<String> map)
        {
            if (map == null)
            {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(OPEN_BRACE);

            for (String element : map)
            {
                try
                {
                    if (element == null)
                    {
                        builder.append((String)null);
                        builder.append(ITEM_SEPARATOR);
                        continue;
                    }
                    builder.append(QUOTE)
                            .append(URLEncoder.encode(element, "UTF-8"))
                            .append(QUOTE)
                            .append(ITEM_SEPARATOR);
                }
                catch (UnsupportedEncodingException e)
                {
                    // UTF-8 is always available; the element is skipped otherwise
                }
            }
            builder.append(CLOSE_BRACE);
            return builder.toString();
        }

        /**
         * Returns an empty set for text without the outer braces or for {}. The inner text is
         * split on ',' and the trailing empty piece is dropped. For example, {"a","b+c",} yields
         * "a" and "b c", the bare word null adds a null element, and any other unquoted piece is
         * ignored.
         */
        static Set<String> deserializeSet(String setString)
        {
            if (setString == null)
            {
                return null;
            }
            Set<String> set = new HashSet<>();
            if (!setString.startsWith(OPEN_BRACE) || !setString.endsWith(CLOSE_BRACE))
            {
                return set;
            }
            if (setString.length() == 2)
            {
                return set;
            }
            String[] entries = setString.substring(1, setString.length() - 1).split(ITEM_SEPARATOR);
            for (String entry : entries)
            {
                try
                {
                    if (entry.equals(NULL_TOKEN))
                    {
                        set.add(null);
                        continue;
                    }
                    if (entry.length() >= 2 && entry.charAt(0) == QUOTE &&
                            entry.charAt(entry.length() - 1) == QUOTE)
                    {
                        set.add(URLDecoder.decode(entry.substring(1, entry.length() - 1), "UTF-8"));
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return set;
        }

        /**
         * Uses the same format as serializeSet, with elements written in the queue's iteration
         * order.
         */
        static String serializeQueue(Queue<String> queue)
        {
            if (queue == null)
            {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(OPEN_BRACE);

            for (String element : queue)
            {
                try
                {
                    if (element == null)
                    {
                        builder.append((String)null);
                        builder.append(ITEM_SEPARATOR);
                        continue;
                    }
                    builder.append(QUOTE)
                            .append(URLEncoder.encode(element, "UTF-8"))
                            .append(QUOTE)
                            .append(ITEM_SEPARATOR);
                }
                catch (UnsupportedEncodingException e)
                {
                    // UTF-8 is always available; the element is skipped otherwise
                }
            }
            builder.append(CLOSE_BRACE);
            return builder.toString();
        }

        /**
         * Rebuilds a LinkedList in text order, so the first element written becomes the head of
         * the queue.
         */
        private static Queue<String> deserializeQueue(String queueString)
        {
            if (queueString == null)
            {
                return null;
            }
            Queue<String> queue = new LinkedList<>();
            if (!queueString.startsWith(OPEN_BRACE) || !queueString.endsWith(CLOSE_BRACE))
            {
                return queue;
            }
            if (queueString.length() == 2)
            {
                return queue;
            }
            String[] entries = queueString.substring(1, queueString.length() - 1)
                    .split(ITEM_SEPARATOR);

            for (String entry : entries)
            {
                try
                {
                    if (entry.equals(NULL_TOKEN))
                    {
                        queue.add(null);
                        continue;
                    }
                    if (entry.length() >= 2 && entry.charAt(0) == QUOTE &&
                            entry.charAt(entry.length() - 1) == QUOTE)
                    {
                        queue.add(URLDecoder.decode(entry.substring(1, entry.length() - 1), "UTF-8"));
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return queue;
        }
    }

    /**
     * Does nothing when no manager exists. Otherwise it empties the cache, clears and deletes the
     * SDK file, and drops the singleton; PreferenceStore objects already handed out keep their old
     * editors.
     */
    public static void reset(Context context)
    {
        if (instance != null)
        {
            instance.clearCache();
            commitEditor(instance.preferences.edit().clear());
            deleteSharedPrefs(PREFERENCES_NAME, context.getPackageName());
            instance = null;
        }
    }

    /**
     * Getters accept both boxed values, which are present before a save and reload or after a move
     * from a standalone file, and String values, which are present after loading from the saved
     * text.
     */
    public static class PreferenceStore
    {

        private SharedPreferences.Editor editor;
        /**
         * ConcurrentHashMap rejects null values, which is why putString, putSet and putQueue skip
         * a null value instead of storing it.
         */
        private ConcurrentHashMap<String, Object> values;
        private String key;

        public PreferenceStore(String key, SharedPreferences.Editor editor)
        {
            this.key = key;
            this.editor = editor;
            this.values = new ConcurrentHashMap<>();
        }

        public PreferenceStore(String key, SharedPreferences.Editor editor,
                               ConcurrentHashMap<String, Object> values)
        {
            this.key = key;
            this.editor = editor;
            this.values = values;
        }

        public String getKey()
        {
            return key;
        }

        SharedPreferences.Editor getEditor()
        {
            return editor;
        }

        public boolean isEmpty()
        {
            return values.size() == 0;
        }

        /**
         * A missing key makes the cast unbox null and throw NullPointerException. A non-numeric
         * string throws NumberFormatException, and a value of another boxed type such as Long
         * throws ClassCastException.
         */
        public int getInt(String key)
        {
            if (key == null)
            {
                return 0;
            }
            Object value = values.get(key);
            if (value instanceof String)
            {
                return Integer.parseInt((String)value);
            }
            else
            {
                return (int)value;
            }
        }

        /**
         * The default is returned only when the key is null or absent. A present value of the
         * wrong kind still throws as in getInt.
         */
        public int getIntOrDefault(String key, int defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return Integer.parseInt((String)value);
            }
            else
            {
                return (int)value;
            }
        }

        public PreferenceStore putInt(String key, int value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * parseBoolean returns true only for "true", ignoring case; any other string reads as
         * false.
         */
        public boolean getBoolean(String key)
        {
            if (key == null)
            {
                return false;
            }
            Object value = values.get(key);
            if (value instanceof String)
            {
                return Boolean.parseBoolean((String)value);
            }
            else
            {
                return (boolean)value;
            }
        }

        public boolean getBooleanOrDefault(String key, boolean defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return Boolean.parseBoolean((String)value);
            }
            else
            {
                return (boolean)value;
            }
        }

        public PreferenceStore putBoolean(String key, boolean value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * For example, putDouble("d", 1.5) is saved as d:1.5; and read back as the String "1.5",
         * which is then parsed here to 1.5.
         */
        public double getDouble(String key)
        {
            if (key == null)
            {
                return 0.0;
            }
            Object value = values.get(key);
            if (value instanceof String)
            {
                return Double.parseDouble((String)values.get(key));
            }
            else
            {
                return (double)value;
            }
        }

        public double getDoubleOrDefault(String key, double defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return Double.parseDouble((String)value);
            }
            else
            {
                return (double)value;
            }
        }

        public PreferenceStore putDouble(String key, double value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * Follows the same rules as getInt, so a Float moved from a standalone file is cast
         * directly while a reloaded value is parsed.
         */
        float getFloat(String key)
        {
            if (key == null)
            {
                return 0;
            }
            Object value = values.get(key);
            if (value instanceof String)
            {
                return Float.parseFloat((String)values.get(key));
            }
            else
            {
                return (float)value;
            }
        }

        public float getFloatOrDefault(String key, float defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return Float.parseFloat((String)value);
            }
            else
            {
                return (float)value;
            }
        }

        public PreferenceStore putFloat(String key, float value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * A value put with putInt is an Integer until save and reload, so reading it here before
         * then throws ClassCastException; after reload "42" parses to 42L.
         */
        public long getLong(String key)
        {
            if (key == null)
            {
                return 0L;
            }
            Object value = values.get(key);
            if (value instanceof String)
            {
                return Long.parseLong((String)value);
            }
            else
            {
                return (long)value;
            }
        }

        public long getLongOrDefault(String key, long defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return Long.parseLong((String)value);
            }
            else
            {
                return (long)value;
            }
        }

        public PreferenceStore putLong(String key, long value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * Only String values can be read. A value put with putInt fails the cast until it has been
         * saved and reloaded as text.
         */
        public String getString(String key)
        {
            if (key == null)
            {
                return null;
            }
            return (String)values.get(key);
        }

        public String getStringOrDefault(String key, String defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value != null)
            {
                return (String)value;
            }
            return defValue;
        }

        /**
         * A null value leaves any earlier value for the key unchanged; use remove to delete it.
         */
        public PreferenceStore putString(String key, String value)
        {
            if (key != null && value != null)
            {
                values.put(key, value);
            }
            return this;
        }

        /**
         * An absent key passes null to deserializeQueue, which returns null.
         */
        public Queue<String> getQueue(String key)
        {
            if (key == null)
            {
                return null;
            }
            return CollectionSerializer.deserializeQueue((String)values.get(key));
        }

        /**
         * A non-String value under the key gives the default instead of a queue.
         */
        public Queue<String> getQueueOrDefault(String key, Queue<String> defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return getQueue(key);
            }
            return defValue;
        }

        Set<String> getSet(String key)
        {
            if (key == null)
            {
                return null;
            }
            return CollectionSerializer.deserializeSet((String)values.get(key));
        }

        public Set<String> getSetOrDefault(String key, Set<String> defValue)
        {
            if (key == null)
            {
                return defValue;
            }
            Object value = values.get(key);
            if (value == null)
            {
                return defValue;
            }
            if (value instanceof String)
            {
                return getSet(key);
            }
            return defValue;
        }

        /**
         * The set is turned into text right away, so later changes to the caller's set are not
         * reflected in the store.
         */
        public PreferenceStore putSet(String key, Set<String> value)
        {
            if (key != null && value != null)
            {
                String serialization = CollectionSerializer.serializeSet(value);
                values.put(key, serialization);
            }
            return this;
        }

        public PreferenceStore putQueue(String key, Queue<String> value)
        {
            if (key != null && value != null)
            {
                String serialization = CollectionSerializer.serializeQueue(value);
                values.put(key, serialization);
            }
            return this;
        }

        public PreferenceStore remove(String key)
        {
            if (key != null)
            {
                values.remove(key);
            }
            return this;
        }

        /**
         * Replaces the whole saved string for this store's name. Changes made through put or
         * remove are kept only in memory until this is called.
         */
        public boolean save()
        {
            String serialization = CollectionSerializer.serializeMap(values);
            if (serialization != null)
            {
                editor.putString(key, serialization);
                return commitEditor(editor);
            }
            return false;
        }

        /**
         * Empties memory and removes the saved string. The store stays cached in the manager as an
         * empty store.
         */
        public boolean clear()
        {
            values.clear();
            if (editor != null)
            {
                editor.remove(key);
                return commitEditor(editor);
            }
            return false;
        }

        /**
         * A null key makes ConcurrentHashMap.containsKey throw NullPointerException rather than
         * return false.
         */
        public boolean contains(String key)
        {
            return (values != null) && (values.containsKey(key));
        }
    }
}
