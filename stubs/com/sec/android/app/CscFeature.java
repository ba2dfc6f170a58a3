/*
 * Stand-in for the device's CSC customer-feature store, which only exists on the device.
 * A feature is on when the Java system property of its name is "true", so a run can pass
 * -DCscFeature_RIL_SupportRemoteSIMunlock=true.
 */
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String feature) {
        return Boolean.getBoolean(feature);
    }
}
