/*
 * Compile-only stand-in for the platform's hidden Phone, with the one member PersoLock calls.
 * At run time the SDK's own class of this name is loaded instead; tests and the start map it to
 * the radio stand-in radio.RadioPhone.
 */
package com.android.internal.telephony;

import android.os.Message;

public abstract class Phone {
    public abstract void invokeOemRilRequestRaw(byte[] data, Message response);
}
