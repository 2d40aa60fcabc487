package com.nornera.android.core.serialization.json;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model that can be saved to and restored from the shared preferences, optionally encrypted.
 *
 * @see JsonableModel
 */
public abstract class PersistentJsonableModel extends JsonableModel {

  private static final String logTag = Logger.makeTag(PersistentJsonableModel.class);

  /**
   * The model current version
   */
  private int version = 0;

  /**
   * The flag that defines if this model will be encrypted when saved
   */
  private boolean cryptEnabled = false;

  /**
   * Returning 0 turns off expiry in clearIfExpired. Subclasses can override this with a maximum
   * age in milliseconds, measured from the last save.
   */
  @Override public long getValidateTime() {
    return 0;
  }

  /**
   * Models built with this constructor are saved unencrypted.
   */
  public PersistentJsonableModel(int version) {
    this(version, false);
  }

  public PersistentJsonableModel(int version, boolean cryptEnabled) {
    this.version = version;
    this.cryptEnabled = cryptEnabled;
  }

  /**
   * Saves this model object so it can be restored later
   * @param context
   * @return true if the save process was successful
   */
  protected synchronized boolean save(Context context) {
    return save(context, "object");
  }

  /**
   * A mapping failure while serializing is swallowed, and false is returned.
   */
  protected synchronized boolean save(Context context, String key) {
    boolean success = false;
    try {
      success = writeModel(getEntry2(context), this, this.version, this.cryptEnabled, key);
    } catch (InvalidMappingException e) {
    }
    return success;
  }

  /**
   * Restore the current model if it has already executed the {@link PersistentJsonableModel#save(Context)} method.
   * When the persisted version differs from the current one, {@link PersistentJsonableModel#onDowngrade(int, String)}
   * or {@link PersistentJsonableModel#onUpgrade(int, String)} is called and the model is saved again.
   *
   * ATTENTION: You must call this method before doing something with the object.
   *
   * @see JsonableModel
   * @param context
   * @return true if the model was restored
   */
  protected synchronized boolean restore(Context context) {
    return restore(context, "object");
  }

  /**
   * Returns false if the context is null, or if the entry lacks "version" or the given key. Any
   * Throwable during reading or migration is also turned into false.
   */
  protected synchronized boolean restore(Context context, String key) {
    boolean success = false;
    if (context != null) {
      SharedPreferencesManager.Entry entry = getEntry2(context);
      if (entry.contains("version") && entry.contains(key)) {
        try {
          int lastVersion = entry.getInt("version", 0);

          // Downgrade or upgrade or restore
          if (version == lastVersion) {
            if (!readModel(entry, this, version, getValidateTime(), key)) {
              return false;
            }
          } else {
            // Getting the saved value
            String json = entry.getString(key, null);
            // Decoding follows the flag stored with the entry, not this instance's flag, so a
            // model saved encrypted can still be migrated by one that is not.
            boolean cryptEnabled = entry.getBoolean("crypt", false);
            if (cryptEnabled) {
              json = decodeValue(entry, json);
            }
            //Downgrade or upgrade
            if (version > lastVersion) {
              onUpgrade(lastVersion, json);
            } else {
              onDowngrade(lastVersion, json);
            }
            // Rewriting stores the current version, so the next restore takes the same-version
            // path.
            writeModel(entry, this, version, this.cryptEnabled, key);
          }
          success = true;
        } catch (Throwable e) {
        }
      }
    }
    return success;
  }

  /**
   * It clears all the data persisted via the {@link PersistentJsonableModel#save(Context)}.
   * @param context
   * @return true if the data was cleared
   */
  protected synchronized boolean clear(Context context) {
    // Removes every key in this model's entry, not just "object".
    return getEntry2(context).clear();
  }

  /**
   * Called when the persisted model has an older version than the current one.
   * The model is saved again with the current version after this call.
   *
   * @param oldVersion the oldVersion number.
   * @param json the persisted json retrieved from the disk.
   */
  protected abstract void onUpgrade(int oldVersion, String json);

  /**
   * Same as {@link PersistentJsonableModel#onUpgrade(int, String)} but in a contrary way, i.e. the persisted
   * model has a newer version than the current one.
   *
   * @param oldVersion the oldVersion number.
   * @param json the persisted json retrieved from the disk.
   */
  protected abstract void onDowngrade(int oldVersion, String json);

  /**
   * Gives the name of the persisted model.
   *
   * @return the unique name of the model
   */
  public abstract String getUniqueName();

  /**
   * Gets the specific {@link SharedPreferencesManager.Entry} to store this model
   * @param context
   * @return the entry of this model
   */
  private SharedPreferencesManager.Entry getEntry2(Context context) {
    // The entry depends only on getUniqueName, so models with the same unique name share
    // "version", "crypt" and "encoding_type".
    String key = PersistentJsonableManager.buildStorageKey(this.getUniqueName());
    SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
    return manager.getEntry(key);
  }

  /**
   * Writes the json model to the preferences entry.
   *
   * @param model the model to be written
   * @throws InvalidMappingException
   */
  private static boolean writeModel(SharedPreferencesManager.Entry entry, JsonableModel model, int version,
                                    boolean cryptEnabled, String key) throws InvalidMappingException {
    boolean success;
    String json = model.parseToJSON().toString();
    // 0 means plain text, 1 means encrypted, 2 means Base64 after encryption threw. "crypt" stays
    // true for 2, so decodeValue relies on "encoding_type" to reverse it.
    int encodingType = 0;
    if (cryptEnabled) {
      try {
        json = CryptographyUtils.encrypt(json);
        encodingType = 1;
      } catch (Exception e) {
        json = Base64Utils.encode(json);
        encodingType = 2;
      }
    }
    // "version", "crypt" and "encoding_type" are shared by all keys in the entry, so saving under
    // another key overwrites them. Only the timestamp is stored per key.
    success = entry
        .put(key, json)
        .put(concatKey(key, "save_timestamp"), System.currentTimeMillis())
        .put("version", version)
        .put("crypt", cryptEnabled)
        .put("encoding_type", encodingType)
        .commit();
    return success;
  }

  /**
   * For example, "object" and "save_timestamp" give "objectsave_timestamp", with no separator.
   */
  private static String concatKey(String original, String suffix) {
    return original + suffix;
  }

  /**
   * Reads the model
   *
   * @return true if success, false otherwise
   * @throws GeneralSecurityException
   * @throws JSONException
   * @throws InvalidMappingException
   */
  private static boolean readModel(SharedPreferencesManager.Entry entry, JsonableModel model, int version,
                                   long validateTime, String key)
      throws GeneralSecurityException, JSONException,
      InvalidMappingException {
    boolean success = false;

    if (!entry.contains(key) || !entry.contains("version") || !entry.contains("crypt")) {
      throw new InvalidMappingException("The saved model must contain \"version\", \"cryptography_enabled\" and the json \"object\"");
    }

    int persistedVersion = entry.getInt("version", 0);
    if (version != persistedVersion)
      throw new InvalidMappingException("The saved model and the current model has different versions.");
    String json;
    // Check for validity
    clearIfExpired(entry, key, validateTime);

    json = entry.getString(key, null);
    if (json == null) {
      success = false;
    } else {
      if (entry.getBoolean("crypt", false)) {
        json = decodeValue(entry, json);
      }

      model.parseFromJSON(new JSONObject(json));

      success = true;
    }
    return success;
  }

  private static String decodeValue(SharedPreferencesManager.Entry entry, String json) throws GeneralSecurityException {
    // A missing "encoding_type" defaults to 1, so such entries are treated as encrypted. Any value
    // other than 1 or 2 returns the text unchanged.
    int encodingType = entry.getInt("encoding_type", 1);
    switch (encodingType) {
      case 1:
        json = CryptographyUtils.decrypt(json);
        break;
      case 2:
        json = Base64Utils.decode(json);
        break;
    }
    return json;
  }

  /**
   * If caching is enabled (timeLimit != 0), it verifies if the cache has expired and if so, clears the entry
   * @param timeLimit Max time, in millis, for the cache to be valid
   */
  private static void clearIfExpired(SharedPreferencesManager.Entry entry, String key, long timeLimit){
    // A missing timestamp reads as 0, so with a nonzero limit the entry counts as expired. Expiry
    // clears the whole entry, not only this key.
    long timestamp = entry.getLong(concatKey(key, "save_timestamp"), 0);
    if(timeLimit != 0 && (System.currentTimeMillis() - timestamp > timeLimit)){
      entry.clear();
    }
  }
}
