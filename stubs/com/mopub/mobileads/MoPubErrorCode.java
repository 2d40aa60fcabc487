// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (ad SDK, not rebuilt): the errors
// a stand-in banner reports when it is asked with no ad unit id or with no network connection.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ad for an empty ad unit id."),
    NO_CONNECTION("No network connection.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
