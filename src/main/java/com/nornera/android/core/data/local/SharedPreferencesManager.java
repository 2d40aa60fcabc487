package com.nornera.android.core.data.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every entry as one encoded string in a single shared preferences file, and moves entries
 * stored in the older one-file-per-key layout into it.
 */
public class SharedPreferencesManager
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = Logger.makeTag(SharedPreferencesManager.class);

    private static SharedPreferencesManager instance;

    SharedPreferences preferences;
    private Context context;
    private ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    /**
     * The application context is kept so the singleton does not hold on to an activity.
     */
    private SharedPreferencesManager(Context context)
    {
        this.context = context.getApplicationContext();

        preferences = context.getSharedPreferences(
                "SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public synchronized static SharedPreferencesManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SharedPreferencesManager(context);
        }

        return instance;
    }

    /**
     * Replaces the map instead of clearing it; callers still holding old Entry objects keep their
     * values.
     */
    void clearCache()
    {
        entries = new ConcurrentHashMap<String, Entry>();
    }

    @SuppressLint("CommitPrefEdits")
    public Entry getEntry(String key)
    {
        // A null key yields a null entry, not an empty one.
        if (key == null) { return null; }

        Entry entry = entries.get(key);

        if (entry == null)
        {
            String rawValues = preferences.getString(key, null);

            if (rawValues != null)
            {
                // Undecodable data leaves entry null; nothing is cached, and null is returned.
                ConcurrentHashMap<String, Object> values = ValueSerializer.deserialize(rawValues);

                if (values != null)
                {
                    entry = new Entry(key, preferences.edit(), values);
                    entries.put(key, entry);
                }
            }
            else if (sharedPreferencesFileExists(key, context.getPackageName()))
            {
                SharedPreferences old = context.getSharedPreferences(key, Context.MODE_PRIVATE);
                entry = readEntry(old, key);
                entries.put(key, entry);
                if (entry.commit())
                {
                    commitEditor(old.edit().clear());
                    deleteSharedPreferencesFile(key, context.getPackageName());
                }
            }
            else
            {
                // Unknown key: an empty entry is cached but nothing is written until commit.
                entry = new Entry(key, preferences.edit());
                entries.put(key, entry);
            }
        }
        else
        {
            // A cached entry means migration already ran; any old file still left over is deleted.
            deleteSharedPreferencesFile(key, context.getPackageName());
        }

        return entry;
    }

    @SuppressLint("CommitPrefEdits")
    Entry readEntry(SharedPreferences old, String key)
    {
        ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();
        // Values keep their original types here, except sets, which take their string form, unlike
        // entries decoded from the string form, which hold strings.
        Map<String, ?> allContent = old.getAll();

        // Transfer all non-null values.
        for (Map.Entry<String, ?> entry : allContent.entrySet())
        {
            String entryKey = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Set)
            {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) value;
                value = ValueSerializer.serializeSet(set);
            }
            if (entryKey != null && value != null)
            {
                values.put(entryKey, value);
            }
        }

        Entry entry = new Entry(key, preferences.edit(), values);

        return entry;
    }

    static boolean sharedPreferencesFileExists(String preferencesFileName, String packageName)
    {
        // The path is built by hand from the package name, assuming the usual shared preferences
        // folder.
        String path = String.format("/data/data/%s/shared_prefs/%s.xml", packageName, preferencesFileName);
        File file = new File(path);
        return file.exists();
    }

    private static void deleteSharedPreferencesFile(String preferencesFileName, String packageName)
    {
        String path = String.format("/data/data/%s/shared_prefs/%s.xml", packageName, preferencesFileName);
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * On the main thread apply is used so disk writes are not blocking; it always reports success
     * even if the write later fails.
     */
    private static boolean commitEditor(SharedPreferences.Editor editor)
    {
        boolean result;

        if(Validator.isMainThread())
        {
            editor.apply();
            result = true;
        }
        else
        {
            result = editor.commit();
        }

        return result;
    }

    /**
     * Drops the cache, wipes the stored file and the singleton; Entry objects handed out before
     * still point at the old editor.
     */
    @SuppressLint("CommitPrefEdits")
    public static void reset(Context context)
    {
        if (instance != null)
        {
            instance.clearCache();
            SharedPreferences.Editor editor = instance.preferences.edit();
            editor.clear();
            commitEditor(editor);
            deleteSharedPreferencesFile("SDK_SHARED_PREFERENCES", context.getPackageName());
            instance = null;
        }
    }

    /**
     * Format is key:value; pairs, with keys and strings URL encoded and strings quoted, e.g.
     * {"a":"x y", "n":5} becomes a:"x+y";n:5;.
     */
    static class ValueSerializer
    {
        private static final String LOG_TAG = Logger.makeTag(ValueSerializer.class);

        static String serialize(ConcurrentHashMap<String, Object> values)
        {
            StringBuilder result = new StringBuilder();

            for (Map.Entry<String, Object> entry : values.entrySet())
            {
                Object value = entry.getValue();

                try
                {
                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(":");
                    // Non strings are written with toString; reading back returns them as strings
                    // and the getters parse them.
                    if (value != null && value instanceof String)
                    {
                        result.append('"').append(URLEncoder.encode(value.toString(), "UTF-8")).append('"');
                    }
                    else
                    {
                        result.append(value);
                    }
                    result.append(";");
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }

            return result.toString();
        }

        static ConcurrentHashMap<String, Object> deserialize(String rawValues)
        {
            ConcurrentHashMap<String, Object> result = new ConcurrentHashMap<String, Object>();

            // URL encoding turns ; and : inside keys and strings into escapes, so splitting on
            // them is safe for those parts.
            String[] rawTuples = rawValues.split(";");
            for (String rawTuple : rawTuples)
            {
                String[] tuple = rawTuple.split(":");

                try
                {
                    // Tuples that do not split into exactly two parts are skipped.
                    if (tuple.length == 2)
                    {
                        // Quoted String value
                        if (tuple[1].length() >= 2 && tuple[1].charAt(0) == '"')
                        {
                            String str = tuple[1].substring(1, tuple[1].length() - 1);
                            result.put(URLDecoder.decode(tuple[0], "UTF-8"), URLDecoder.decode(str, "UTF-8"));
                        }
                        // Other than String
                        else
                        {
                            result.put(URLDecoder.decode(tuple[0], "UTF-8"), URLDecoder.decode(tuple[1], "UTF-8"));
                        }
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }

            // Cast is done in Entry.
            return result;
        }

        /**
         * Format is {"a","b",} with a trailing comma, and null entries written as null; null input
         * gives null.
         */
        static String serializeSet(Set<String> values)
        {
            if (values == null)
            {
                return null;
            }

            StringBuilder result = new StringBuilder();
            result.append("{");
            for (String entry : values)
            {
                try
                {
                    if (entry == null)
                    {
                        result.append((String) null).append(",");
                    }
                    else
                    {
                        result.append('"').append(URLEncoder.encode(entry, "UTF-8")).append('"').append(",");
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    // Entries that cannot be encoded are skipped.
                }
            }
            result.append("}");

            return result.toString();
        }

        static Set<String> deserializeSet(String rawValues)
        {
            Set<String> result = null;
            if (rawValues != null)
            {
                result = new HashSet<String>();
                if (rawValues.startsWith("{") && rawValues.endsWith("}"))
                {
                    if (rawValues.length() == 2)
                    {
                        // Empty set.
                    }
                    else
                    {
                        // The trailing comma gives no empty last item, since split drops trailing
                        // empty strings.
                        String[] rawEntries = rawValues.substring(1, rawValues.length() - 1).split(",");
                        for (String item : rawEntries)
                        {
                            try
                            {
                                if (item.equals("null"))
                                {
                                    result.add(null);
                                }
                                // String has length of at least 2 to contain two quotation marks.
                                else if (item.length() >= 2 && item.charAt(0) == '"' && item.charAt(item.length() - 1) == '"')
                                {
                                    String decoded = URLDecoder.decode(item.substring(1, item.length() - 1), "UTF-8");
                                    result.add(decoded);
                                }
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                return null;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * One key's value map, written to preferences as a single string on commit; put alone changes
     * only memory.
     */
    public static class Entry
    {
        private String key;
        private SharedPreferences.Editor editor;
        private ConcurrentHashMap<String, Object> values;

        public Entry(String key, SharedPreferences.Editor editor)
        {
            this.key = key;
            this.editor = editor;
            this.values = new ConcurrentHashMap<String, Object>();
        }

        public Entry(String key, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> values)
        {
            this.key = key;
            this.editor = editor;
            this.values = values;
        }

        public String getKey()
        {
            return key;
        }

        public boolean isEmpty()
        {
            return values.size() == 0;
        }

        /**
         * Values may be strings after decoding, so they are parsed; a missing key throws, because
         * null cannot be unboxed.
         */
        public int getInt(String key)
        {
            if (key == null) { return 0; }

            Object value = values.get(key);

            if (value instanceof String)
            {
                return Integer.parseInt((String) value);
            }
            else
            {
                return (Integer) value;
            }
        }

        public int getInt(String key, int defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            if (value != null)
            {
                if (value instanceof String)
                {
                    return Integer.parseInt((String) value);
                }
                else
                {
                    return (Integer) value;
                }
            }
            else
            {
                return defValue;
            }
        }

        public Entry put(String key, int value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        public boolean getBoolean(String key)
        {
            if (key == null) { return false; }

            Object value = values.get(key);

            if (value instanceof String)
            {
                return Boolean.parseBoolean((String) value);
            }
            else
            {
                return (Boolean) value;
            }
        }

        public boolean getBoolean(String key, boolean defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            if (value != null)
            {
                if (value instanceof String)
                {
                    return Boolean.parseBoolean((String) value);
                }
                else
                {
                    return (Boolean) value;
                }
            }
            else
            {
                return defValue;
            }
        }

        public Entry put(String key, boolean value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        public double getDouble(String key)
        {
            if (key == null) { return 0; }

            Object value = values.get(key);

            double result;

            if (value instanceof String)
            {
                result = Double.parseDouble((String) values.get(key));
            }
            else
            {
                result = (Double) value;
            }

            return result;
        }

        public double getDouble(String key, double defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            if (value != null)
            {
                if (value instanceof String)
                {
                    return Double.parseDouble((String) value);
                }
                else
                {
                    return (Double) value;
                }
            }
            else
            {
                return defValue;
            }
        }

        public Entry put(String key, double value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        public float getFloat(String key, float defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            if (value != null)
            {
                if (value instanceof String)
                {
                    return Float.parseFloat((String) value);
                }
                else
                {
                    return (Float) value;
                }
            }
            else
            {
                return defValue;
            }
        }

        public Entry put(String key, float value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        public long getLong(String key)
        {
            if (key == null) { return 0; }

            Object value = values.get(key);

            if (value instanceof String)
            {
                return Long.parseLong((String) value);
            }
            else
            {
                return (Long) value;
            }
        }

        public long getLong(String key, long defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            if (value != null)
            {
                if (value instanceof String)
                {
                    return Long.parseLong((String) value);
                }
                else
                {
                    return (Long) value;
                }
            }
            else
            {
                return defValue;
            }
        }

        public Entry put(String key, long value)
        {
            if (key != null)
            {
                values.put(key, value);
            }

            return this;
        }

        public String getString(String key)
        {
            return (key != null ? (String) values.get(key) : null);
        }

        public String getString(String key, String defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            return (String) (value != null ? value : defValue);
        }

        /**
         * A null value is ignored, not treated as removal; use remove for that.
         */
        public Entry put(String key, String value)
        {
            if (key != null && value != null)
            {
                values.put(key, value);
            }

            return this;
        }

        Set<String> parseStringSet(String key)
        {
            return (key != null ? ValueSerializer.deserializeSet((String) values.get(key)) : null);
        }

        public Set<String> getStringSet(String key, Set<String> defValue)
        {
            if (key == null) { return defValue; }

            Object value = values.get(key);

            // Sets are stored as strings, so any other stored type returns the default.
            return (value != null && value instanceof String) ? parseStringSet(key) : defValue;
        }

        public Entry put(String key, Set<String> value)
        {
            if (key != null && value != null)
            {
                String serialized = ValueSerializer.serializeSet(value);
                values.put(key, serialized);
            }
            return this;
        }

        public Entry remove(String key)
        {
            if (key != null)
            {
                values.remove(key);
            }

            return this;
        }

        /**
         * Returns false, writing nothing, when encoding fails.
         */
        public boolean commit()
        {
            String rawValues = ValueSerializer.serialize(values);
            boolean result;
            if (rawValues != null)
            {
                editor.putString(this.key, rawValues);
                result = SharedPreferencesManager.commitEditor(editor);
            }
            else
            {
                result = false;
            }

            return result;
        }

        /**
         * The in-memory values are cleared even when no editor is present and false is returned.
         */
        public boolean clear()
        {
            values.clear();
            boolean result;
            if (this.editor != null)
            {
                editor.remove(key);
                result = SharedPreferencesManager.commitEditor(editor);
            }
            else
            {
                result = false;
            }

            return result;
        }

        public boolean contains(String key)
        {
            return (values != null && values.containsKey(key));
        }
    }
}
