// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode (ad SDK, not rebuilt): the
// failure codes the app's native-ad listener tells apart.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE("The server returned no ad."),
    SERVER_ERROR_RESPONSE_CODE("The server returned an error."),
    NETWORK_TIMEOUT("No network connection."),
    NETWORK_INVALID_REQUEST("The request has no ad unit id."),
    NETWORK_NO_FILL("No ad to fill the request."),
    UNSPECIFIED("No renderer is registered for the ad.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
