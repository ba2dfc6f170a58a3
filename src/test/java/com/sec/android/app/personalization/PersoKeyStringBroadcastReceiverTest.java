/*
 * Uses Dial.deliver to check which secret-code intents the manifest routes to a receiver, and what
 * that receiver does. A listed code starts Personalization with its keyString and scheme. Unlisted
 * codes and other schemes reach no receiver. With the remote SIM unlock feature on, nothing is
 * started, and PERSO_UNLOCK is only logged. The feature is read from a system property, which is
 * cleared after every test.
 */
package com.sec.android.app.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersoKeyStringBroadcastReceiverTest {
    private static final String SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearFeature() {
        // The property lives in the JVM, so a test that sets it would otherwise leak into the
        // tests that follow it.
        System.clearProperty("CscFeature_RIL_SupportRemoteSIMunlock");
    }

    private int deliver(String action, String uri) throws Exception {
        return Dial.deliver(app, new Intent(action, Uri.parse(uri)));
    }

    @Test
    public void listedCodeStartsPersonalizationWithKeyStringAndScheme() throws Exception {
        // Exactly one receiver in the manifest matches this lock code under the lock scheme.
        assertEquals(1, deliver(SECRET_CODE, "android_perso_lock_code://7465625*782*"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Personalization.class.getName(), started.getComponent().getClassName());
        assertEquals("7465625*782*", started.getStringExtra("keyString"));
        assertEquals("android_perso_lock_code", started.getStringExtra("scheme"));
        // The activity is started from the Application, not from an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unlistedCodeOrOtherSchemeReachesNoReceiver() throws Exception {
        // Near misses fail at the filter: one digit off, a lock code without its trailing star
        // under the unlock scheme, and the tel scheme.
        assertEquals(0, deliver(SECRET_CODE, "android_secret_code://7465626"));
        assertEquals(0, deliver(SECRET_CODE, "android_secret_code://7465625*638"));
        assertEquals(0, deliver(SECRET_CODE, "tel://7465625"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void remoteSimUnlockFeatureStartsNothing() throws Exception {
        System.setProperty("CscFeature_RIL_SupportRemoteSIMunlock", "true");
        // The receiver still gets the intent, so the feature check is made inside the receiver and
        // not in the manifest filter.
        assertEquals(1, deliver(SECRET_CODE, "android_secret_code://7465625"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void persoUnlockIsReceivedAndLogged() throws Exception {
        // PERSO_UNLOCK matches with or without data; each delivery logs one message starting
        // "Wow", hence the count of 2.
        assertEquals(1, deliver("com.samsung.intent.action.PERSO_UNLOCK", "android_secret_code://7465625"));
        assertEquals(1, Dial.deliver(app, new Intent("com.samsung.intent.action.PERSO_UNLOCK")));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("Personalization").stream()
                .filter(log -> log.msg.startsWith("Wow")).count());
    }
}
