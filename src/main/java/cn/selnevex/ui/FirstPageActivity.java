package cn.selnevex.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.fragment.HomeFragment;
import cn.selnevex.fragment.MessageFragment;
import cn.selnevex.fragment.MineFragment;
import cn.selnevex.fragment.RecordFragment;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.utils.T;
import cn.selnevex.views.VisitorDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面 activity_first_page: four pages behind a bottom tab bar, 0 RecordFragment, 1 HomeFragment,
 * 2 MessageFragment, 3 MineFragment. All four are added at once and switched with show/hide, so
 * their receivers are registered from the start. Results of requests started by the fragments
 * reach them through FragmentActivity.
 */
public class FirstPageActivity extends FragmentActivity implements View.OnClickListener {

	/** Unread praise/comment notices and unread private messages, from the server. */
	public static int unReadPraise, unReadEmail;

	private Context context;
	private Fragment[] fragments = { new RecordFragment(), new HomeFragment(),
			new MessageFragment(), new MineFragment() };
	private int[] tabIds = { R.id.tv_first_tab_record, R.id.tv_first_tab_home,
			R.id.tv_first_tab_mes, R.id.tv_first_tab_mine };
	private int curIndex = -1;
	private View homeTip, mesTip;
	private TextView tvMineNum;
	private OnUnReadCountChanged unReadListener;
	/** Set when the message page is shown: the next unread count makes it reload its current list. */
	private boolean mesShown;
	private BroadcastReceiver receiver;
	private long exitTime;

	public interface OnUnReadCountChanged {
		void onUnreadChanged(boolean hasUnread);
	}

	public void setOnUnReadCountChangedListener(OnUnReadCountChanged l) {
		unReadListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: the four pages are always added anew below.
		super.onCreate(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		StatusBarUtil.setStatusBarTrans(this);
		setContentView(R.layout.activity_first_page);
		context = this;

		homeTip = findViewById(R.id.iv_first_home_tip);
		mesTip = findViewById(R.id.iv_first_mes_tip);
		tvMineNum = (TextView) findViewById(R.id.tv_first_mine_num);
		for (int id : tabIds)
			findViewById(id).setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment fm : fragments)
			ft.add(R.id.fl_first_container, fm).hide(fm);
		ft.commit();
		setCurIndex(0);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("EXIT_BUTTON_CLICKED"))
					finish();
				else
					getUnRead();
			}
		};
		IntentFilter filter = new IntentFilter("HAS_NEW_NOTIFY_RECEIVER");
		filter.addAction("EXIT_BUTTON_CLICKED");
		registerReceiver(receiver, filter);

		initAPP();
		// The counts may still be those of an account signed out in this process.
		unReadPraise = unReadEmail = 0;
		getUnRead();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++)
			if (v.getId() == tabIds[i])
				setCurIndex(i);
	}

	/** Shows page i and highlights its tab. */
	public void setCurIndex(int i) {
		if (i == curIndex)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (curIndex >= 0) {
			ft.hide(fragments[curIndex]);
			findViewById(tabIds[curIndex]).setSelected(false);
		}
		ft.show(fragments[i]).commit();
		findViewById(tabIds[i]).setSelected(true);
		curIndex = i;
		if (i == 2) {
			// Its pages are made on the page's first layout, so the counts are read after it.
			final View container = findViewById(R.id.fl_first_container);
			container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mesShown = true;
					getUnRead();
				}
			});
		}
	}

	/** Shows or hides the "new shares" dot on the home tab. */
	public void setShareUpdate(boolean b) {
		homeTip.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/** Number of missing profile fields on the mine tab; "0" hides it. */
	public void setNotifyMine(String number) {
		tvMineNum.setText(number);
		tvMineNum.setVisibility("0".equals(number) ? View.GONE : View.VISIBLE);
	}

	/** 发布菜单: share pictures or start a topic (in the interest stored as publis_fun_id, if any). */
	public void openPubMeun() {
		if (MApplication.isVisitorLogin) {
			VisitorDialog.showDialog(context);
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.update_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_first_publish, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// Leaving the menu without a choice drops the interest the caller stored.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				SPUtils.remove(context, "publis_fun_id");
			}
		});
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_first_pub_share:
					dialog.dismiss();
					PublishUtil.pubShare(context);
					break;
				case R.id.tv_first_pub_topic:
					dialog.dismiss();
					PublishUtil.pubTopic(context, SPUtils.get(context, "publis_fun_id", "").toString());
					break;
				default:
					dialog.cancel();
					break;
				}
			}
		};
		view.findViewById(R.id.tv_first_pub_share).setOnClickListener(l);
		view.findViewById(R.id.tv_first_pub_topic).setOnClickListener(l);
		view.findViewById(R.id.tv_first_pub_cancel).setOnClickListener(l);
		dialog.show();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(lp);
	}

	/**
	 * Share addresses and OSS settings, as RegWriteInfoActivity.initAPP does during registration,
	 * for users who signed in without registering in this run.
	 */
	private void initAPP() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", SPUtils.get(context, "access_token", "").toString());
		Fun.postStrRequest("/share/init", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("code").equals("A0000")) {
						JSONObject data = new JSONObject(json.getString("data"));
						SPUtils.put(context, "shareActivitUrl", data.getString("shareActivitUrl"));
						SPUtils.put(context, "shareUrl", data.getString("shareUrl"));
						SPUtils.put(context, "shareTopicUrl", data.getString("shareTopicUrl"));
						MApplication.bucketName = data.getString("bucketName");
						MApplication.endPoint = data.getString("endpoint");
						MApplication.accessKeyId = data.getString("accessKeyId");
						MApplication.accessKeySecret = data.getString("accessKeySecret");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				L.i("Error", error);
			}
		});
	}

	/**
	 * Unread counts: notReadList of the first notice page (as MesFirstFm reads it) and the sum of
	 * unread_sum over the conversations (as MesThirdFm lists them).
	 */
	private void getUnRead() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", SPUtils.get(context, "access_token", "").toString());
		params.put("lastId", "-1");
		Fun.postStrRequest("/user/getCommentAndPraise_18", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
					int n = new JSONObject(response).getJSONArray("data").getJSONObject(0)
							.getJSONArray("notReadList").length();
					boolean more = n > unReadPraise;
					unReadPraise = n;
					unReadChanged(more);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
			}
		});
		HashMap<String, String> smsParams = new HashMap<String, String>();
		smsParams.put("userToken", SPUtils.get(context, "access_token", "").toString());
		Fun.postStrRequest("/user/getSmsList", smsParams, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray array = new JSONArray(new JSONObject(response).getString("data"));
					int n = 0;
					for (int i = 0; i < array.length(); i++)
						n += Integer.parseInt(array.getJSONObject(i).getString("unread_sum"));
					boolean more = n > unReadEmail;
					unReadEmail = n;
					unReadChanged(more);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	/**
	 * Updates the message tab dot. The listener is told "true" only when a count grew or the
	 * message page was just shown (its pages load only then), since MessageFragment then reloads
	 * its list, which sends HAS_NEW_NOTIFY_RECEIVER again.
	 */
	private void unReadChanged(boolean more) {
		mesTip.setVisibility(unReadPraise + unReadEmail > 0 ? View.VISIBLE : View.GONE);
		if (unReadListener != null)
			unReadListener.onUnreadChanged(more || mesShown);
		mesShown = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The sign-in screens may still lie below, so a second back within 2 s closes the whole task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				exitTime = System.currentTimeMillis();
				T.showShort(context, "再次点击退出", 1);
			} else
				finishAffinity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
