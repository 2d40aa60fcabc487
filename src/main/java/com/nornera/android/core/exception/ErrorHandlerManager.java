/*
 * Turns the "errors" array of a JSON response into an exception by passing each error string to
 * the registered handlers in turn. For each error, the tag is the text before the first '#' and
 * the prefix is the tag's text before the first '.'. Every handler whose shouldHandler accepts the
 * prefix gets the tag. The first NorneRaException a handler throws stops dispatch and is returned
 * with the whole response attached as extras.
 */
package com.nornera.android.core.exception;

import android.util.Log;

import com.nornera.android.core.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorHandlerManager
{

    private final static String logTag = ErrorHandlerManager.class.getSimpleName();
    /**
     * Handlers are asked in the order they were added, and a handler added twice is asked twice.
     */
    private final List<ErrorHandler> handlers;

    public ErrorHandlerManager()
    {
        handlers = new ArrayList<ErrorHandler>();
    }

    public void addErrorHandler(ErrorHandler handler)
    {
        handlers.add(handler);
    }

    public NorneRaException responseHandler(JSONObject response) throws JSONException {
        if(response.has("errors")) {
            
        	final JSONArray errors = response.getJSONArray("errors");
            
            if(Environment.isCommunicationDebug())
            {
            	Log.d(logTag, "Response errors: " + errors);
            }

            if(errors.length() > 0) {
            	
                try {
                    for (int i = 0; i < errors.length(); i++)
                    {
                    	dispatchError(errors.getString(i));
                    }
                } catch(NorneRaException e){
                	e.setExtras(response);
                	return e;
                }

                // No handler threw, so a generic exception is built from the first error only,
                // without extras; for errors ["a.b#x","c"] the message is "Request error: a.b#x".
                return new NorneRaException("Request error: " + errors.getString(0));
            }
        }
        // Null means the response has no "errors" key or an empty array.
        return null;
    }

    private void dispatchError(String error) throws NorneRaException
    {
    	// The error tag is the part before the first '#'
    	final String errorTag = error.split("#", 2)[0];
    	// For "auth.expired#token" the tag is "auth.expired" and the prefix is "auth"; an empty
    	// tag makes nextToken throw NoSuchElementException, which responseHandler does not catch.
    	final String errorPrefix = (new StringTokenizer(errorTag, ".")).nextToken();
    	
    	for(ErrorHandler handler : handlers)
    	{
    		if(handler.shouldHandler(errorPrefix)) {
    			handler.handle(errorTag);
    		}	
    	}
    }

}
