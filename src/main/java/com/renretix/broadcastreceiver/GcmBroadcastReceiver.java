package com.renretix.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renretix.services.GcmIntentService;

/**
 * Receives the GCM push broadcast and hands it, with its action and extras, to GcmIntentService,
 * which shows the notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The copy keeps the action and extras. The explicit component makes only GcmIntentService
		// receive it.
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
		context.startService(service);
		// A result code means something only for an ordered broadcast.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}

	/**
	 * The hand-on holds no wake lock while the service works, so there is nothing to release;
	 * always false.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		return false;
	}
}
