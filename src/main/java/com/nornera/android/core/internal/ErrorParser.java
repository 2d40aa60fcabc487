package com.nornera.android.core.internal;

import android.util.Log;

import com.nornera.android.core.DebugMode;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that defines the various handlers for the different error codes that can be received in
 * response body.
 */
public final class ErrorParser
{
  private static final String TAG = "bs";

  private final List<ErrorHandler> handlers = new ArrayList<>();

  public void addHandler(ErrorHandler handler)
  {
    handlers.add(handler);
  }

  /**
   * Check if the given JSONObject contains any errors and then dispatch to the respective handlers.
   *
   * @param response The JSONObject to be checked.
   * @return The respective {@link DataException} if any, null otherwise.
   */
  public DataException parseErrors(JSONObject response)
      throws JSONException
  {
    // Check if the response contains any errors
    if(response.has("errors"))
    {
      final JSONArray errors = response.getJSONArray("errors");

      if (DebugMode.isEnabled())
        Log.d(TAG, "Response errors: " + errors);

      if(errors.length() > 0)
      {
        // Dispatch each error; the first one raised by a handler is returned

        for(int i = 0; i < errors.length(); i++)
        {
          try
          {
            // An error string with no text before "#" has no token, and nextToken then throws
            // NoSuchElementException out of this method.
            dispatchError(errors.getString(i));
          }
          catch(DataException e)
          {
            e.setResponse(response);
            return e;
          }
        }

        // Fall back to the first error when no handler raised one
        return new DataException("Request error: " + errors.getString(0));
      }
    }

    // No errors found
    return null;
  }

  private void dispatchError(String errString)
      throws DataException
  {
    // Drops everything after the first "#", then uses the text before the first "." as the handler
    // key. For "auth.expired#12" the key is "auth".
    errString = errString.split("#", 2)[0];

    // Obtain the first token
    final String key = new StringTokenizer(errString, ".").nextToken();

    // Every accepting handler is called in the order it was added, until one throws.
    for(ErrorHandler handler : handlers)
    {
      if(handler.accepts(key))
      {
        handler.handle(errString);
      }
    }
  }
}
