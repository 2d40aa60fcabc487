package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * This class extends a 'Jsonable' object that has a simple mapping method implemented using
 * reflection.
 *
 * <p>
 * To use this class the developer must annotate all the fields that will be serialized and
 * specify the key used to map them from/to the JSON object. Primitives and collections are
 * supported.
 * </p>
 * <p>
 * You also need to add a constructor with the same signature of
 * {@link #JsonableModel(JSONObject)} otherwise the JSON object won't be automatically applied and
 * you'll have the parse it manually. Remember that all the classes that are nested inside this
 * object should also extend this class.
 * <p>
 *
 */
public abstract class JsonableModel implements Jsonable {

    /**
     * Runtime retention is needed so that getAnnotation can see the annotation through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonField {

        /**
         * The JSON key used for both reading and writing the field.
         */
        String key();

        /**
         * When true, a missing or mistyped key makes parseFromJSON throw InvalidMappingException.
         */
        boolean required() default false;

    }

    public JsonableModel() {

    }

    /**
     * Parses the JSON here in the superclass constructor, so field initializers in a subclass run
     * afterwards and can overwrite the values just parsed.
     */
    public JsonableModel(JSONObject jsonObject) throws InvalidMappingException {
        parseFromJSON(jsonObject);
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        JsonReflector.populateFromJson(jsonObject, this);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return JsonReflector.objectToJson(this);
    }

}
