package com.nornera.android.ads.tracking;

import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.internal.ErrorCallback;

/**
 * Class responsible for handling errors.
 */
public class LogErrorHandler implements ErrorCallback {

    private ErrorReporter logger;
    private AdSdk.AdErrorType errorOrigin;
    private String tag;

    /**
     * Class constructor.
     * Sets the error handler values.
     *
     * @param logger      ErrorReporter
     * @param errorOrigin AdErrorType
     * @param tag         String
     */
    public LogErrorHandler(ErrorReporter logger, AdSdk.AdErrorType errorOrigin, String tag) {
        this.logger = logger;
        this.errorOrigin = errorOrigin;
        this.tag = tag;
    }

    @Override
    public void onError(Throwable throwable) {
        // With no logger the error is dropped without any exception.
        if (logger != null) {
            // Tag and origin are fixed at construction, so every error from this handler is
            // reported the same way.
            logger.reportError(tag, throwable, errorOrigin, false);
        }
    }

}
