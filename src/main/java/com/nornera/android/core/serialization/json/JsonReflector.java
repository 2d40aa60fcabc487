/*
 * Maps objects to and from org.json values by reflection over fields carrying the
 * JsonableModel.JsonField annotation, inherited ones included. Writing runs objectToJson, then
 * fieldToJson, which chooses a primitive copy, HashMap to JSONObject, Iterable to JSONArray or a
 * recursive nested-object conversion from each field's declared type. Reading runs
 * populateFromJson, which picks a reader for List, Set, other Collection, HashMap or single values
 * and decodes elements from the field's generic type arguments. Jsonable values use their own
 * parseToJSON or parseFromJSON in most paths. Many per-field failures are swallowed, so an
 * unmappable field is omitted on write or left unchanged on read.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.ReflectionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class gives access to methods to map JSON objects into Jsonable objects or vice-versa.
 */
public final class JsonReflector {

    private JsonReflector() {

    }

    /**
     * Returns null for a null object; otherwise returns a new JSONObject with one key per
     * annotated field whose converted value is non-null. Keys come from JsonField.key, so two
     * fields sharing a key overwrite each other. The superclass field wins, because getAllFields
     * lists subclass fields first.
     */
    static JSONObject objectToJson(Object object) throws InvalidMappingException {
        if (object == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        // getAllFields makes every field accessible, so private and inherited fields are read too.
        for (Field field : ReflectionHelper.getAllFields(object.getClass())) {
            JsonableModel.JsonField jField = field.getAnnotation(JsonableModel.JsonField.class);
            if (jField != null) {
                String fieldName = jField.key();
                // Access, JSON and argument errors for a field are ignored and just drop that key;
                // InvalidMappingException from nested conversion still propagates.
                try {
                    Object jsonField = fieldToJson(object, field);

                    if (jsonField != null) {
                        jsonObject.put(fieldName, jsonField);
                    }
                } catch (IllegalAccessException | JSONException | IllegalArgumentException ignored) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * The branch follows the declared field type, not the runtime value. Primitives, String and
     * the boxed types in isJsonPrimitiveType are copied as is; HashMap or a subclass becomes a
     * JSONObject; any other Iterable becomes a JSONArray. Everything else is converted as a nested
     * object, including a field declared as Map or TreeMap, which is not a HashMap.
     */
    private static Object fieldToJson(Object object, Field field)
            throws IllegalArgumentException, IllegalAccessException, InvalidMappingException {
        Class<?> objectType = field.getType();

        Object jsonValue;
        if (isJsonPrimitiveType(objectType)) {
            jsonValue = getFieldValue(object, field);
        } else if (HashMap.class.isAssignableFrom(objectType)) {
            jsonValue = hashMapFieldToJson(object, field);
        } else if (Iterable.class.isAssignableFrom(objectType)) {
            jsonValue = iterableFieldToJson(object, field);
        } else {
            jsonValue = objectFieldToJson(object, field);
        }
        return jsonValue;
    }

    private static Object getFieldValue(Object object, Field field)
            throws IllegalArgumentException, IllegalAccessException {
        return field.get(object);
    }

    /**
     * Jsonable values serialize themselves; anything else goes through objectToJson, which returns
     * null for a null value so the caller omits the key.
     */
    private static Object objectFieldToJson(Object object, Field field)
            throws IllegalArgumentException, IllegalAccessException, InvalidMappingException {
        Object value = field.get(object);

        if (value instanceof Jsonable) {
            return ((Jsonable) value).parseToJSON();
        }
        return objectToJson(value);
    }

    /**
     * Converts a HashMap field of an object into a JSONObject.
     */
    private static JSONObject hashMapFieldToJson(Object object, Field field)
            throws IllegalArgumentException, IllegalAccessException, InvalidMappingException {
        JSONObject jsonObject;
        HashMap<?, ?> map = (HashMap<?, ?>) field.get(object);

        if (map != null) {
            // The generic arguments come from the field declaration and must be plain classes, as
            // in HashMap<String, Item>; a raw HashMap or a parameterized argument such as
            // List<String> fails these casts.
            ParameterizedType type = ((ParameterizedType) field.getGenericType());

            Class<?> keyClass = (Class<?>) type.getActualTypeArguments()[0];
            Class<?> valueClass = (Class<?>) type.getActualTypeArguments()[1];

            // Any other key type throws IllegalArgumentException, which objectToJson catches, so
            // the whole map field is left out of the output.
            if (keyClass != String.class) {
                throw new IllegalArgumentException("The keys of the hashmap must be " +
                        "of the type String.");
            }

            jsonObject = new JSONObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();

                try {
                    // Values follow the declared value type: primitive-like values go in directly,
                    // and others go through objectToJson, which maps their annotated fields and
                    // does not call a Jsonable value's own parseToJSON. A null value leaves its
                    // key out, because JSONObject.put with null removes the name.
                    if (isJsonPrimitiveType(valueClass)) {
                        jsonObject.put((String) entry.getKey(), value);
                    } else {
                        JSONObject objJsonObject = objectToJson(value);
                        jsonObject.put((String) entry.getKey(), objJsonObject);
                    }

                } catch (JSONException e) {
                    // Unlike most per-field errors this one is rethrown, and objectToJson does not
                    // catch InvalidMappingException, so it aborts the whole conversion.
                    throw new InvalidMappingException("Invalid key or child values to put " +
                            "in HashMap.", e);
                }
            }
        } else {
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Converts an Iterable field of an object into a JSONArray.
     */
    private static JSONArray iterableFieldToJson(Object object, Field field)
            throws IllegalArgumentException, IllegalAccessException, InvalidMappingException {
        JSONArray jsonArray;
        Iterable<?> iterable = (Iterable<?>) field.get(object);

        if (iterable != null) {
            jsonArray = new JSONArray();
            // The element type is the first generic argument, so a raw Iterable field cannot be
            // mapped. Primitive-typed items go in as is, Jsonable items use parseToJSON and other
            // items use objectToJson.
            ParameterizedType type = ((ParameterizedType) field.getGenericType());
            Class<?> valuesClass = (Class<?>) type.getActualTypeArguments()[0];

            for (Object item : iterable) {
                if (isJsonPrimitiveType(valuesClass)) {
                    jsonArray.put(item);
                } else if (item instanceof Jsonable) {
                    jsonArray.put(((Jsonable) item).parseToJSON());
                } else {
                    jsonArray.put(objectToJson(item));
                }
            }
        } else {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Both arguments must be non-null. For each annotated field the reader is chosen from the
     * declared type: exactly List, exactly Set, any other Collection, exactly HashMap, or else a
     * single value, so a field declared as Map takes the single-value path. A missing or wrongly
     * typed value for a required key throws InvalidMappingException naming the Java field; for an
     * optional key the field keeps its current value.
     */
    static void populateFromJson(JSONObject jsonObject, Object object) throws InvalidMappingException {
        for (Field field : ReflectionHelper.getAllFields(object.getClass())) {
            JsonableModel.JsonField jField = field.getAnnotation(JsonableModel.JsonField.class);
            if (jField != null) {

                String fieldName = jField.key();
                // Only JSONException reaches the required check. Reflection errors and
                // IllegalArgumentException, such as a non-Jsonable nested type, are ignored even
                // for required fields, while InvalidMappingException from nested parsing
                // propagates.
                try {
                    try {
                        if (field.getType() == List.class) {
                            setListFieldFromJson(object, field, jsonObject.getJSONArray(fieldName));
                        } else if (field.getType() == Set.class) {
                            setSetFieldFromJson(object, field, jsonObject.getJSONArray(fieldName));
                        } else if (Collection.class.isAssignableFrom(field.getType())) {
                            setCollectionFieldFromJson(object, field, jsonObject.getJSONArray(fieldName));
                        } else if (field.getType() == HashMap.class) {
                            setHashMapFieldFromJson(object, field, jsonObject.getJSONObject(fieldName));
                        } else {
                            setValueFromJson(object, field, jsonObject, fieldName);
                        }
                    } catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
                    }
                } catch (IllegalArgumentException ignored) {
                } catch (JSONException e) {
                    if (jField.required()) {
                        throw new InvalidMappingException(field.getName() + " is required.",
                                e);
                    }
                    if (!e.getMessage().contains("No value for")) {
                    }
                }
            }
        }
    }

    private static void setValueFromJson(Object object,
            Field field,
            JSONObject jsonObject,
            String key)
            throws IllegalArgumentException, IllegalAccessException,
            InstantiationException, JSONException, InvalidMappingException,
            InvocationTargetException {
        Object value = readValueFromJson(jsonObject, field.getType(), key);
        field.set(object, value);
    }

    /**
     * Reads the value under key as the given declared type. Boolean and number types use org.json
     * coercion, so "12" read as int gives 12 and 12.7 gives 12; they throw JSONException for JSON
     * null or unconvertible text. Float is read as a double and narrowed. String and object types
     * return null for JSON null.
     */
    private static Object readValueFromJson(JSONObject jsonObject, Class<?> type, String key)
            throws InstantiationException,
            JSONException,
            InvalidMappingException,
            IllegalArgumentException, InvocationTargetException {
        Object value = null;
        if (type == String.class) {
            // get throws JSONException for a missing key before the null test, so a missing key is
            // still reported rather than read as null.
            if (!JSONObject.NULL.equals(jsonObject.get(key))) {
                value = jsonObject.getString(key);
            }
        } else if (type == boolean.class || type == Boolean.class) {
            value = jsonObject.getBoolean(key);
        } else if (type == int.class || type == Integer.class) {
            value = jsonObject.getInt(key);
        } else if (type == double.class || type == Double.class) {
            value = jsonObject.getDouble(key);
        } else if (type == float.class || type == Float.class) {
            value = (float) jsonObject.getDouble(key);
        } else if (type == long.class || type == Long.class) {
            value = jsonObject.getLong(key);
        } else {
            if (!JSONObject.NULL.equals(jsonObject.get(key))) {
                try {
                    value = instantiateWithEmptyConstructor(type);
                } catch (IllegalAccessException e) {
                    // Reached when there is no no-argument constructor, or when one exists that
                    // this class may not access, since it is invoked without setAccessible. Null
                    // is returned, and setValueFromJson assigns null to the field.
                    return value;
                }

                if (value instanceof Jsonable) {
                    JSONObject objectJson = jsonObject.getJSONObject(key);
                    ((Jsonable) value).parseFromJSON(objectJson);
                } else {
                    throw new IllegalArgumentException(
                            "The field named " + key + " must be Jsonable");
                }
            }
        }
        return value;
    }

    private static void setListFieldFromJson(Object object, Field field, JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException,
            JSONException, InvalidMappingException {
        ParameterizedType type = ((ParameterizedType) field.getGenericType());
        Class<?> valuesClass = (Class<?>) type.getActualTypeArguments()[0];
        List<?> list = readList(jsonArray, valuesClass);
        field.set(object, list);
    }

    private static List<?> readList(JSONArray jsonArray, Class<?> type)
            throws IllegalAccessException,
            InstantiationException, JSONException, InvalidMappingException {
        // List fields always receive a new Vector sized to the array, replacing whatever list the
        // field held.
        List<Object> list = new Vector<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = readArrayElement(type, jsonArray, i);
            list.add(value);
        }
        return list;
    }

    private static void setSetFieldFromJson(Object object, Field field, JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException,
            JSONException, InvalidMappingException {
        ParameterizedType type = ((ParameterizedType) field.getGenericType());
        Class<?> valuesClass = (Class<?>) type.getActualTypeArguments()[0];
        Set<?> set = readSet(jsonArray, valuesClass);
        field.set(object, set);
    }

    private static Set<?> readSet(JSONArray jsonArray, Class<?> type)
            throws IllegalAccessException,
            InstantiationException, JSONException, InvalidMappingException {
        // Equal elements collapse and order is not kept, so [1, 1, 2] read as Integer yields the
        // set {1, 2}.
        Set<Object> set = new HashSet<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = readArrayElement(type, jsonArray, i);
            set.add(value);
        }
        return set;
    }

    @SuppressWarnings("unchecked")
    private static void setCollectionFieldFromJson(Object object,
            Field field,
            JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException,
            JSONException, InvalidMappingException {
        // Used for Collection types other than exactly List or Set. The decoded Vector is assigned
        // when the field type accepts it, as for Collection or Vector; otherwise the declared
        // class, such as ArrayList or HashSet, is created with its no-arg constructor and filled.
        // An interface Vector does not implement, such as Queue, cannot be created, and
        // populateFromJson ignores the InstantiationException.
        ParameterizedType type = ((ParameterizedType) field.getGenericType());
        Class<?> valuesClass = (Class<?>) type.getActualTypeArguments()[0];
        List<?> list = readList(jsonArray, valuesClass);
        if (field.getType().isInstance(list)) {
            field.set(object, list);
        } else {
            Collection<Object> collection = (Collection<Object>) field.getType().newInstance();
            collection.addAll(list);
            field.set(object, collection);
        }
    }

    private static void setHashMapFieldFromJson(Object object,
            Field field,
            JSONObject jsonObject)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException,
            JSONException, InvalidMappingException {
        ParameterizedType type = ((ParameterizedType) field.getGenericType());
        // Only the value type argument is used; keys are always the JSON object's names.
        Class<?> valuesClass = (Class<?>) type.getActualTypeArguments()[1];
        HashMap<?, ?> hashMap = readHashMap(jsonObject, valuesClass);
        field.set(object, hashMap);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<?, ?> readHashMap(JSONObject jsonObject, Class<?> type)
            throws IllegalAccessException,
            InstantiationException, JSONException, InvalidMappingException {
        // Decodes each name by the declared value type. For List values the element type passed on
        // is List itself, so each element is read as a nested array, and {"k": [1, 2]} throws
        // JSONException at its first element. Any other type is created with Class.newInstance and
        // filled by populateFromJson rather than by its own parseFromJSON.
        HashMap hashMap = new HashMap<>(jsonObject.length());
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value;
            if (type == String.class) {
                value = jsonObject.getString(key);
            } else if (type == int.class || type == Integer.class) {
                value = jsonObject.getInt(key);
            } else if (type == boolean.class || type == Boolean.class) {
                value = jsonObject.getBoolean(key);
            } else if (type == double.class || type == Double.class) {
                value = jsonObject.getDouble(key);
            } else if (type == float.class || type == Float.class) {
                value = (float) jsonObject.getDouble(key);
            } else if (type == long.class || type == Long.class) {
                value = jsonObject.getLong(key);
            } else if (type == List.class) {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                value = readList(jsonArray, type);
            } else {
                value = type.newInstance();
                populateFromJson(jsonObject.getJSONObject(key), value);
            }
            hashMap.put(key, value);
        }
        return hashMap;
    }

    /**
     * JSON null gives a null element whatever the type. List and Set elements recurse with List or
     * Set as their own element type, so nesting is read as arrays all the way down. Strings use
     * getString, which turns a number such as 5 into "5". Other types are created with
     * Class.newInstance and must be Jsonable, or IllegalArgumentException is thrown after
     * creation.
     */
    private static Object readArrayElement(Class<?> type, JSONArray jsonArray, int i)
            throws IllegalAccessException,
            InstantiationException, JSONException, InvalidMappingException {
        Object value;

        if (jsonArray.isNull(i)) {
            value = null;
        } else if (type == List.class) {
            value = readList(jsonArray.getJSONArray(i), type);
        } else if (type == Set.class) {
            value = readSet(jsonArray.getJSONArray(i), type);
        } else if (type == String.class) {
            value = jsonArray.getString(i);
        } else if (type == boolean.class || type == Boolean.class) {
            value = jsonArray.getBoolean(i);
        } else if (type == int.class || type == Integer.class) {
            value = jsonArray.getInt(i);
        } else if (type == double.class || type == Double.class) {
            value = jsonArray.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            value = (float) jsonArray.getDouble(i);
        } else if (type == long.class || type == Long.class) {
            value = jsonArray.getLong(i);
        } else {
            value = type.newInstance();
            if (value instanceof Jsonable) {
                JSONObject json = jsonArray.getJSONObject(i);
                ((Jsonable) value).parseFromJSON(json);
            } else {
                throw new IllegalArgumentException(
                        "The field type " + value + " must be Jsonable");
            }
            populateFromJson(jsonArray.getJSONObject(i), value);
        }

        return value;
    }

    /**
     * True for every primitive type and for String, Long, Double, Float, Integer and Boolean;
     * boxed Short, Byte and Character are absent and take the nested-object paths instead.
     */
    private static boolean isJsonPrimitiveType(Class<?> type) {
        return type.isPrimitive()
                || type == String.class
                || type == Long.class
                || type == Double.class
                || type == Float.class
                || type == Integer.class
                || type == Boolean.class;
    }

    /**
     * Appends one new tClass instance per array element to output and returns that same
     * collection. Jsonable elements parse themselves; others are filled by populateFromJson. A
     * missing key, a non-object element or a failed instantiation stops the loop silently: if
     * element 2 fails, elements 0 and 1 stay in output and the rest are skipped, while
     * InvalidMappingException still propagates.
     */
    public static <T> Collection<T> parseCollectionFromJSON(JSONObject json,
            Class<T> tClass,
            String fieldName,
            Collection<T> output)
            throws InvalidMappingException {
        try {
            JSONArray jsonArray = json.getJSONArray(fieldName);
            for (int i = 0; i < jsonArray.length(); i++) {
                T element = tClass.newInstance();

                if (element instanceof Jsonable) {
                    ((Jsonable) element).parseFromJSON(jsonArray.getJSONObject(i));
                } else {
                    populateFromJson(jsonArray.getJSONObject(i), element);
                }

                output.add(element);
            }
        } catch (InstantiationException | JSONException | IllegalAccessException ignored) {
        }
        return output;
    }

    /**
     * Returns an object holding the converted array under field, so input [1, 2] with field "ids"
     * gives {"ids":[1,2]}. Elements must be non-null, since non-Jsonable items are classified by
     * getClass. A JSONException, such as one for a null field name, becomes
     * InvalidMappingException.
     */
    public static JSONObject parseCollectionToJSON(Collection<?> input, String field)
            throws InvalidMappingException {
        JSONObject json = new JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            for (Object element : input) {
                if (element instanceof Jsonable) {
                    jArray.put(((Jsonable) element).parseToJSON());
                } else if (isJsonPrimitiveType(element.getClass())) {
                    jArray.put(element);
                } else {
                    JSONObject object = objectToJson(element);
                    jArray.put(object);
                }
            }
            json.put(field, jArray);
        } catch (JSONException e) {
            throw new InvalidMappingException(
                    JsonableModel.class.getSimpleName() + " " + e.getMessage(), e);
        }
        if (!json.has(field)) {
            throw new InvalidMappingException(
                    JsonableModel.class.getSimpleName() + " json mapping has failed");
        }
        return json;
    }

    /**
     * Uses the same element handling and silent early stop as parseCollectionFromJSON, starting
     * from an array the caller has already extracted.
     */
    public static <T> Collection<T> parseCollectionFromJSONArray(JSONArray jsonArray,
            Class<T> tClass,
            Collection<T> output)
            throws InvalidMappingException {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                T element = tClass.newInstance();

                if (element instanceof Jsonable) {
                    ((Jsonable) element).parseFromJSON(jsonArray.getJSONObject(i));
                } else {
                    populateFromJson(jsonArray.getJSONObject(i), element);
                }

                output.add(element);
            }
        } catch (InstantiationException | JSONException | IllegalAccessException ignored) {
        }
        return output;
    }

    /**
     * Builds the bare array with the same per-element rules as parseCollectionToJSON, without the
     * wrapping object; elements must be non-null.
     */
    public static JSONArray parseCollectionToJSONArray(Collection<?> input)
            throws InvalidMappingException {
        JSONArray jArray = new JSONArray();
        for (Object element : input) {
            if (element instanceof Jsonable) {
                jArray.put(((Jsonable) element).parseToJSON());
            } else if (isJsonPrimitiveType(element.getClass())) {
                jArray.put(element);
            } else {
                JSONObject object = objectToJson(element);
                jArray.put(object);
            }
        }
        return jArray;
    }

    /**
     * Scans all declared constructors, non-public ones included, and invokes a no-argument one
     * without changing its accessibility. A type with none, such as an interface, gets
     * IllegalAccessException, which readValueFromJson turns into a null result; an abstract class
     * fails with InstantiationException instead.
     */
    private static Object instantiateWithEmptyConstructor(Class<?> type)
            throws InstantiationException,
            IllegalArgumentException,
            InvocationTargetException,
            IllegalAccessException {
        Object object = null;

        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0) {
                object = constructor.newInstance();
            }
        }

        if (null == object) {
            throw new IllegalAccessException(
                    "Missing empty constructor for class " + type);
        }

        return object;
    }

    /**
     * Null input gives null. Every value is read with getString, so non-string values are
     * converted to text, and {"a": 1} yields a map from "a" to "1".
     */
    public static HashMap<String, String> parseStringHashFromJSON(JSONObject json)
            throws JSONException {
        HashMap<String, String> returningValue;

        if (json == null) {
            returningValue = null;
        } else {
            returningValue = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                returningValue.put(key, value);
            }
        }

        return returningValue;
    }

    /**
     * Copies each entry into a new JSONObject; stringMap must be non-null. A null value leaves its
     * key out, because JSONObject.put with null removes the name, and a null key throws
     * JSONException.
     */
    public static JSONObject parseStringHashToJSON(HashMap<String, String> stringMap)
            throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

}
