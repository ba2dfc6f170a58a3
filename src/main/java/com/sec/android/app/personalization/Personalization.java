/*
 * Reads the "keyString" and "scheme" extras from the launching intent, logs both, and maps the key
 * string to a personalization type and a request mode. It then builds a PersoLock panel with those
 * two values, this activity as parent, and shows it.
 */
package com.sec.android.app.personalization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Personalization extends Activity{

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		int PersoType = 0;
		int Active_Lock = 0;
		Intent intent = getIntent();
		String keyString = intent.getStringExtra("keyString");
		String scheme = intent.getStringExtra("scheme");
		log("keyString is " + keyString);
		log("scheme is " + scheme);
		// A null or unmatched keyString leaves both PersoType and Active_Lock at 0, but the panel
		// is still shown.
		if (keyString != null) {
			// The bare key sets mode 2 and keeps type 0.
			if(keyString.equals("7465625")){
				log("SEC_PRODUCT_FEATURE_RIL_USE_SECRIL_WITH_QCRIL is false");
				Active_Lock = 2;
			} else if (keyString.equals("7465625*638*")) {
				PersoType = 5;
				// Calling equals on the literal lets a null scheme fall through to mode 0 without
				// throwing.
				if ("android_perso_lock_code".equals(scheme)) {
					Active_Lock = 1;
				} else
					Active_Lock = 0;
			} else if (keyString.equals("7465625*782*")) {
				PersoType = 6;
				if ("android_perso_lock_code".equals(scheme)) {
					Active_Lock = 1;
				} else
					Active_Lock = 0;
			} else if (keyString.equals("7465625*77*")) {
				PersoType = 7;
				if ("android_perso_lock_code".equals(scheme)) {
					Active_Lock = 1;
				} else
					Active_Lock = 0;
			} else if (keyString.equals("7465625*27*")) {
				PersoType = 8;
				if ("android_perso_lock_code".equals(scheme)) {
					Active_Lock = 1;
				} else
					Active_Lock = 0;
			}
		}
		PersoLock Panel = new PersoLock(this);
		Panel.mPersoType = PersoType;
		Panel.mRequestMode = Active_Lock;
		Panel.mParentActivity = this;
		Panel.show();
	}
	
	private void log(String msg) {
		Log.i("Personalization", "[SimNetworklock] " + msg);
	}
}
