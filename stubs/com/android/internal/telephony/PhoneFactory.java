/*
 * Compile-only stand-in for the platform's hidden PhoneFactory, with the one member PersoLock
 * calls. At run time the SDK's own class of this name is loaded instead; tests and the start map
 * it to the radio stand-in radio.RadioPhoneFactory.
 */
package com.android.internal.telephony;

public class PhoneFactory {
    public static Phone getDefaultPhone() {
        throw new UnsupportedOperationException("no radio");
    }
}
