/*
 * Handles secret-code dial broadcasts: when the data URI host exactly matches one of the fixed key
 * strings, it starts the Personalization activity and passes that key string and the URI scheme as
 * extras. Builds with the remote SIM unlock feature enabled skip all handling, and the unlock
 * action is only logged.
 */
package com.sec.android.app.personalization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.CscFeature;

public class PersoKeyStringBroadcastReceiver extends BroadcastReceiver {


    /**
     * Matching is by exact string, so each suffixed code needs its own entry.
     */
    private static String[] PersoKeystring = {
        "7465625",
        "7465625*638*",
        "7465625*782*",
        "7465625*77*",
        "7465625*27*"
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // A PERSO_UNLOCK broadcast may carry no data URI, so the host is logged as null then.
        Log.i("Personalization", "onReceive:" + (intent.getData() == null ? null : intent.getData().getHost()));
        CscFeature cscFeature = CscFeature.getInstance();
        // When this feature is enabled, both actions are ignored and only an error is logged.
        if (cscFeature.getEnableStatus("CscFeature_RIL_SupportRemoteSIMunlock")) {
            Log.e("Personalization", "It doesn't support for RSU projects");
        } else {
            if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
                Intent intentPerso = new Intent(Intent.ACTION_MAIN);
                boolean isKeyString = false;
                String keyString = intent.getData().getHost();
                String scheme = intent.getScheme();

                Log.i("Personalization", "scheme is ::" + scheme);
                Log.i("Personalization", "HOST is ::" + keyString);

                // The scan stops at the first equal entry; a host such as "7465625*99*" matches
                // nothing, so no activity starts.
                for (int i = 0 ; i < PersoKeystring.length ; i++) {
                    if (keyString.equals(PersoKeystring[i])) {
                        isKeyString = true;
                        break;
                    }
                }

                if (isKeyString) {
                    intentPerso.setClass(context, Personalization.class);
                    intentPerso.putExtra("keyString", keyString);
                    intentPerso.putExtra("scheme", scheme);
                    // A receiver's context is not an activity, so startActivity needs a new task.
                    intentPerso.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentPerso);
                }
            } else if (intent.getAction().equals("com.samsung.intent.action.PERSO_UNLOCK")) {
                Log.i("Personalization", "Wow Wow Wow Wow Wow Wow Wow Wow Wow Wow ");
            }
        }
    }
}
