/*
 * Drives the Personalization dialog through RadioTestRunner, so lock requests reach the in-memory
 * radio. open starts the activity with the same extras the receiver sets and keeps the latest
 * dialog as panel. The other helpers read and type fields, click OK and advance the main looper's
 * clock. Each helper acts on the most recent panel, so any helper that opens a panel, including
 * status(), replaces the panel and activity that earlier steps used.
 */
package com.sec.android.app.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RadioTestRunner.class)
public class PersoLockTest {
    private static final String LOCK = "android_perso_lock_code";
    private static final String UNLOCK = "android_secret_code";

    private Personalization activity;
    private Dialog panel;

    /** Starts the activity as the receiver does for this code and scheme. */
    private void open(String code, String scheme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Personalization.class)
                .putExtra("keyString", code).putExtra("scheme", scheme);
        // setup() brings the activity to resumed; the panel is taken as the latest dialog, and
        // idling then runs the work posted while opening.
        activity = Robolectric.buildActivity(Personalization.class, intent).setup().get();
        panel = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) panel.findViewById(id)).setText(text);
    }

    private boolean shown(int id) {
        return panel.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Opens the plain unlock panel for code 7465625 and joins its four status fields in the order
     * np, nsp, sp, cp. For example, after a network lock this gives "[ON][OFF][OFF][OFF]".
     */
    private String status() {
        open("7465625", UNLOCK);
        return text(R.id.np_status) + text(R.id.nsp_status) + text(R.id.sp_status) + text(R.id.cp_status);
    }

    /** Clicks OK on the lock panel: the request is under way until the reply comes. */
    private void clickLock() {
        // The radio's reply is posted as a message, so until the looper runs, the panel must show
        // the requesting text.
        panel.findViewById(R.id.perso_lock_button).performClick();
        assertEquals(string(R.string.requesting_lock), text(R.id.perso_lock_status_text));
        ShadowLooper.idleMainLooper();
    }

    private void clickUnlock() {
        panel.findViewById(R.id.perso_unlock_button).performClick();
        assertEquals(string(R.string.requesting_unlock), text(R.id.perso_unlock_status_text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Code *638* under the lock scheme gives the panel with a single MCC/MNC field.
     */
    private void lockNetwork(String mccMnc, String key) {
        open("7465625*638*", LOCK);
        type(R.id.perso_lock_first_entry, mccMnc);
        type(R.id.perso_lock_control_key_input, key);
        clickLock();
    }

    private void unlock(String code, String key) {
        open(code, UNLOCK);
        type(R.id.perso_unlock_control_key_entry, key);
        clickUnlock();
    }

    /**
     * Advances the main looper's clock, running every delayed post that falls due within millis.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks that the panel closes exactly at millis. For 2000, it is still showing after 1999 ms,
     * then gone after one more ms, with the activity finishing.
     */
    private void assertClosedAfter(int millis) {
        idle(millis - 1);
        assertTrue(panel.isShowing());
        idle(1);
        assertFalse(panel.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeAndSchemePickThePanel() {
        open("7465625", UNLOCK);
        assertTrue(panel.findViewById(R.id.perso_done_button) != null);

        open("7465625*638*", LOCK);
        assertTrue(shown(R.id.perso_lock_first_entry));
        assertFalse(shown(R.id.perso_lock_sp_nsp_input));
        assertFalse(shown(R.id.perso_lock_cp_input));
        open("7465625*782*", LOCK);
        assertEquals(string(R.string.label_nsp), text(R.id.perso_lock_sp_nsp_label));
        assertFalse(shown(R.id.perso_lock_cp_input));
        open("7465625*27*", LOCK);
        assertTrue(shown(R.id.perso_lock_sp_nsp_input));
        assertTrue(shown(R.id.perso_lock_cp_input));

        open("7465625*77*", UNLOCK);
        assertEquals(string(R.string.label_unlock_sp), text(R.id.perso_unlock_title));
        assertEquals(string(R.string.label_controlkey_sp), text(R.id.perso_unlock_label));
    }

    @Test
    public void lockShowsInStatusAndCannotBeRepeated() {
        assertEquals("[OFF][OFF][OFF][OFF]", status());

        lockNetwork("45005", "12345678");
        assertEquals(string(R.string.lock_success), text(R.id.perso_lock_status_text));
        // A successful lock closes the panel after 2000 ms.
        assertClosedAfter(2000);
        assertEquals("[ON][OFF][OFF][OFF]", status());

        // The radio refuses a type that is already locked, so a second lock fails even with a new
        // key. After 2000 ms the panel stays open and is back on the entry panel with both fields
        // cleared.
        lockNetwork("45005", "87654321");
        assertEquals(string(R.string.lock_failed), text(R.id.perso_lock_status_text));
        idle(2000);
        assertTrue(panel.isShowing());
        assertTrue(shown(R.id.perso_lock_entry_panel));
        assertFalse(shown(R.id.perso_lock_status_panel));
        assertEquals("", text(R.id.perso_lock_first_entry));
        assertEquals("", text(R.id.perso_lock_control_key_input));

        // Only the key used to lock, 12345678, clears the lock.
        unlock("7465625*638*", "12345678");
        assertEquals("[OFF][OFF][OFF][OFF]", status());
    }

    @Test
    public void unlockNeedsTheKeyThatLocked() {
        lockNetwork("45005", "12345678");
        assertClosedAfter(2000);

        open("7465625*638*", UNLOCK);
        type(R.id.perso_unlock_control_key_entry, "11111111");
        clickUnlock();
        assertEquals(string(R.string.unlock_failed), text(R.id.perso_unlock_status_text));
        // After a failed unlock, the panel waits 3000 ms, where a lock waits 2000, then returns to
        // entry with the key cleared.
        idle(3000);
        assertTrue(shown(R.id.perso_unlock_entry_panel));
        assertEquals("", text(R.id.perso_unlock_control_key_entry));

        type(R.id.perso_unlock_control_key_entry, "12345678");
        clickUnlock();
        assertEquals(string(R.string.unlock_success), text(R.id.perso_unlock_status_text));
        assertClosedAfter(3000);
        assertEquals("[OFF][OFF][OFF][OFF]", status());
    }

    @Test
    public void onlyOkWithEveryRequiredFieldSends() {
        open("7465625*638*", LOCK);
        type(R.id.perso_lock_control_key_input, "12345678");
        panel.findViewById(R.id.perso_lock_button).performClick();
        type(R.id.perso_lock_first_entry, "45005");
        panel.findViewById(R.id.perso_lock_first_entry).performClick();
        type(R.id.perso_lock_control_key_input, "");
        panel.findViewById(R.id.perso_lock_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(R.id.perso_lock_entry_panel));
        assertFalse(shown(R.id.perso_lock_status_panel));

        open("7465625*638*", UNLOCK);
        panel.findViewById(R.id.perso_unlock_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shown(R.id.perso_unlock_status_panel));
        // The all-OFF status confirms that the empty unlock sent nothing and set no lock.
        assertEquals("[OFF][OFF][OFF][OFF]", status());
    }

    @Test
    public void eachTypeLocksWithItsOwnFieldsAndUnlocksWithItsOwnKey() {
        // Each code needs MCC/MNC plus 0, 1, 1 and 2 more fields, which the radio skips before
        // reading the key. The key is "1000000" plus the index, for example "10000002" for *77*.
        // Exactly one status turns ON, for example "[OFF][OFF][ON][OFF]" when i is 2. Each round
        // ends with an unlock, so the next round starts all OFF.
        String[] codes = {"7465625*638*", "7465625*782*", "7465625*77*", "7465625*27*"};
        String[][] fields = {{"45005", "", ""}, {"45005", "12", ""}, {"45005", "34", ""}, {"45005", "56", "7890"}};
        for (int i = 0; i < codes.length; i++) {
            String key = "1000000" + i;
            open(codes[i], LOCK);
            type(R.id.perso_lock_first_entry, fields[i][0]);
            type(R.id.perso_lock_sp_nsp_input, fields[i][1]);
            type(R.id.perso_lock_cp_input, fields[i][2]);
            type(R.id.perso_lock_control_key_input, key);
            clickLock();
            assertEquals(codes[i], string(R.string.lock_success), text(R.id.perso_lock_status_text));

            StringBuilder expected = new StringBuilder();
            for (int j = 0; j < codes.length; j++) expected.append(j == i ? "[ON]" : "[OFF]");
            assertEquals(expected.toString(), status());

            unlock(codes[i], key);
            assertEquals(codes[i], string(R.string.unlock_success), text(R.id.perso_unlock_status_text));
        }
    }

    @Test
    public void dismissClosesAndBackIsSwallowed() {
        open("7465625*27*", UNLOCK);
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(panel.isShowing());
        assertFalse(activity.isFinishing());

        panel.findViewById(R.id.perso_unlock_button_dismiss).performClick();
        assertFalse(panel.isShowing());
        assertTrue(activity.isFinishing());

        open("7465625", UNLOCK);
        panel.findViewById(R.id.perso_done_button).performClick();
        assertFalse(panel.isShowing());
        assertTrue(activity.isFinishing());
    }
}
