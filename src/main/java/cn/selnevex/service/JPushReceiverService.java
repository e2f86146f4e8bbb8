/*
 * Posts one system notification for an incoming push and then stops itself. onStart stores the
 * "type" extra in a field and calls createNotify. createNotify builds the notification, takes its
 * text from getTip (which maps that field) and makes a tap open FirstPageActivity. The field is
 * shared state, so it must be set before createNotify runs.
 */
package cn.selnevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.selnevex.R;
import cn.selnevex.ui.FirstPageActivity;

/**
 * 此服务用于根据推送类型弹出通知
 */
public class JPushReceiverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start requests.
		return null;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		type = intent.getStringExtra("type");
		createNotify();
	}

	private String type;
	
	public void createNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// 点击跳转
		Intent notifyIntent = new Intent(this, FirstPageActivity.class);
		// 设置不同的id
		int id = (int) (Math.random() * 10000);
		// Tapping opens FirstPageActivity through this PendingIntent, and setAutoCancel below
		// removes the notification on that tap.
		PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, id);
		builder.setContentTitle("趣也")
				.setContentText(getTip())
				.setContentIntent(intent)
				.setTicker("趣也")
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setOngoing(false)
				// 设置默认震动
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.app_icon_notify);
		// 此行代码用于调用该notify
		nm.notify(id, builder.build());
		// Stopping right after posting means each start request yields one notification and
		// nothing stays running.
		stopSelf();
	}

	private String getTip() {
		// 1.私信 2.点赞 3.讨论 4.官方号
		if (type.equals("1")) {
			return "你有一条未读私信";
		} else if (type.equals("2")) {
			return "你有一个新的点赞";
		} else if (type.equals("3")) {
			return "你有一条未读讨论";
		} else if (type.equals("4")) {
			return "你有一条来自趣也官方号的消息";
		}
		// A type other than 1 to 4 gives empty content text, and the notification is still posted.
		return "";
	}
}
