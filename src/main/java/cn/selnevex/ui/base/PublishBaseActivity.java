package cn.selnevex.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base for the publish screens. Every live instance finishes itself when a "PUBLISH_END_ACTION"
 * broadcast arrives (publish done or cancelled). The back key is left to the subclasses.
 */
public class PublishBaseActivity extends Activity {
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PublishBaseActivity.this.finish();
			}
		};
		registerReceiver(receiver, new IntentFilter("PUBLISH_END_ACTION"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
