package cn.selnevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom messages (declared in the manifest) and hands the push's
 * type, sent in the message's key-values (JPushInterface.EXTRA_EXTRA, a JSON text), on to
 * JPushReceiverService, which posts the notification.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			return;
		Intent service = new Intent(context, JPushReceiverService.class);
		try {
			service.putExtra("type", new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("type"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		context.startService(service);
	}
}
