/*
 * Simulates dialling a secret code and prints what comes up. It builds a URI from the system
 * properties scheme and code, and broadcasts SECRET_CODE to every receiver the manifest resolves
 * for it. It then launches whatever activity a receiver started and prints the visible texts of
 * the latest dialog. The receiver tests reuse deliver to count matching receivers.
 */
package com.sec.android.app.personalization;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: dials a secret code into the app, as the dialer and the system do, and prints what
 * the panel shows.
 * mvn -q test -Dtest=Dial -Dcode='7465625*638*' -Dscheme=android_perso_lock_code
 */
@RunWith(RadioTestRunner.class)
public class Dial {
    /** Hands the broadcast to each receiver that the manifest resolves for it; returns how many. */
    static int deliver(Context context, Intent intent) throws Exception {
        // Matching is done by the manifest's intent filters, so a code or scheme that no filter
        // lists gives an empty list and 0 deliveries. Each receiver is a fresh instance made
        // through its no-argument constructor and called synchronously, so any activity it starts
        // is recorded before this returns.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(context, intent);
        }
        return receivers.size();
    }

    @Test
    public void dial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse(System.getProperty("scheme", "android_secret_code") + "://"
                + System.getProperty("code", "7465625"));
        deliver(app, new Intent("android.provider.Telephony.SECRET_CODE", uri));

        // This takes the intent a receiver started; it is null when no receiver matched or the
        // receiver started nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            System.out.println("Dialled " + uri + ": nothing started.");
            return;
        }
        // Passing the started intent hands its extras, such as keyString and scheme, to the
        // activity; setup() runs it through create, start and resume.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup();
        // Runs work the activity posted, so the dialog is in place before it is read.
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        System.out.println("Dialled " + uri + ":");
        print(panel.findViewById(android.R.id.content));
    }

    /**
     * Hidden views and everything under them are skipped. EditText and Button extend TextView, so
     * they must be tested first or they would print as plain text; for example, a field prints as
     * "hint: [text]" and a button as "<OK>".
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println("  " + ((EditText) view).getHint() + ": [" + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println("  <" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
