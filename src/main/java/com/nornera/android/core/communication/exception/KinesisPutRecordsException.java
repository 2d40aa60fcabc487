/*
 * Signals a failure putting records, carrying only a message to its base exception.
 */
package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

public class KinesisPutRecordsException extends NorneRaException
{
    public KinesisPutRecordsException( String message ) { super( message ); }
}
