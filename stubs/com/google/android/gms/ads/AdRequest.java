// Stand-in for the ad service's request (stubs/, see README): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The stand-in has no network, so every load fails with this code. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
