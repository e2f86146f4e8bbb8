package cn.selnevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's custom messages (declared in the manifest) and hands the push's
 * type on to JPushReceiverService, which posts the notification.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, JPushReceiverService.class);
		service.putExtra("type", intent.getStringExtra("type"));
		context.startService(service);
	}
}
